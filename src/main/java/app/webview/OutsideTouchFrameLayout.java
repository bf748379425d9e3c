/*
 * A content frame tied to a WindowHost. The host sees each key event before the default dispatch
 * does. A press that lands clearly outside the frame closes panel 0 and is consumed. Background
 * resources are loaded through ChooserState.loadDrawable rather than the framework loader.
 */
package app.webview;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

import chooser.ChooserState;
import theme.ThemedContext;

public final class OutsideTouchFrameLayout extends ContentFrameLayout {
    public final WindowHost host;

    public OutsideTouchFrameLayout(WindowHost windowHost, ThemedContext themedContext) {
        super(themedContext, null);
        this.host = windowHost;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The default dispatch runs only when the host returns false, so the host can consume keys
        // before child views see them.
        return this.host.dispatchKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Only a press more than 5 pixels outside the bounds counts. For example, x = -6 closes
        // panel 0 and consumes the touch, while x = -5 does not.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // getX and getY are relative to this view, so the inside spans 0 to getWidth() and 0
            // to getHeight(). The checks add a 5-pixel margin on each side.
            if (x < -5 || y < -5 || x > getWidth() + 5 || y > getHeight() + 5) {
                WindowHost windowHost = this.host;
                windowHost.closePanel(windowHost.getPanelState(0), true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final void setBackgroundResource(int resId) {
        setBackgroundDrawable(ChooserState.loadDrawable(getContext(), resId));
    }
}
