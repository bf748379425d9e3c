/*
 * The state of one list's auto-scroll: three flags, the FlingScroller timing, the view that gets
 * touch events and the list that scrolls.
 */
package scroll;

import android.view.View;
import android.widget.ListView;

/**
 * State of one list's auto-scroll, advanced a frame at a time by PollingTask case 1.
 */
public final class FlingController {
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public FlingScroller scroller = new FlingScroller();
    public View target;
    public ListView listView;

    /**
     * True while the list can still scroll in the sign of the velocity.
     */
    public boolean shouldAnimate() {
        // Example: velocity 2 gives direction 1, so the list is asked whether it can scroll down.
        // Velocity 0 returns false without ever touching listView.
        int direction = (int) Math.signum(scroller.velocity);
        return direction != 0 && listView.canScrollList(direction);
    }
}
