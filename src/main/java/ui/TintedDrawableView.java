/*
 * A view that holds a queued refresh. The test shows PollingTask case 6 clearing pendingRunnable
 * and then calling drawableStateChanged.
 */
package ui;

import android.content.Context;
import android.view.View;

/**
 * A view whose drawable state refresh can be queued; pendingRunnable is the queued refresh.
 */
public class TintedDrawableView extends View {
    public Runnable pendingRunnable;

    public TintedDrawableView(Context context) {
        super(context);
    }

    /**
     * The override only widens View's protected method to public so that code outside the view can
     * call it.
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
