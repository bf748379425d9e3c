/*
 * An abstract drawable with one hook. The test shows PollingTask case 5 calling animate(true) and
 * then invalidating the drawable.
 */
package drawable;

import android.graphics.drawable.Drawable;

/**
 * A drawable whose frames advance on request.
 */
public abstract class AnimatedDrawable extends Drawable {
    public abstract void animate(boolean advance);
}
