/*
 * Robolectric tests for the small task and helper classes. Each test builds real Android objects
 * or stubs, runs PollingTask, CallbackTask or StartupTask with a case number, and checks the
 * effects. Stubs append to calls, so most assertions compare the exact order of events. JUnit
 * makes a new instance for each test, so calls starts empty in every method. Several tests write
 * package or library fields directly to set up state without going through the usual lifecycle.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.emoji2.text.EmojiCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.base.StringSearch;
import app.webview.ActivityDelegate;
import app.webview.ComponentBinder;
import app.webview.OutsideTouchFrameLayout;
import app.webview.PanelState;
import app.webview.WindowHost;
import com.syvetro.syvetro.R;
import compat.LifecycleCallbacks;
import core.FontHolder;
import drawable.AnimatedDrawable;
import menuitem.WrappableMenuItem;
import parcel.ParcelSectionWriter;
import scroll.FlingController;
import theme.ThemedContext;
import ui.FontCallback;
import ui.MenuPresenter;
import ui.TintedDrawableView;
import webview.StartupTask;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * The Robolectric application, used as a Context and as the Application that lifecycle
     * callbacks register on.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * An ordered log of what the stubs saw. List equality compares element by element, so order
     * matters.
     */
    final List<Object> calls = new ArrayList<>();

    @Test
    public void autoScrollFrameRampsScrollsAndStops() {
        // An array cell, so the anonymous list can read a value the test changes later.
        final boolean[] canScroll = {true};
        ListView list = new ListView(context) {
            // Allows scrolling down (direction 1) only, and only while canScroll[0] is true.
            public boolean canScrollList(int direction) { return canScroll[0] && direction == 1; }
            // Records each scroll amount instead of moving the list.
            public void scrollListBy(int y) { calls.add(y); }
            // Records touch actions so the test can count the cancel event.
            public boolean onTouchEvent(MotionEvent event) { calls.add("touch " + event.getAction()); return true; }
        };
        FlingController controller = new FlingController();
        controller.listView = list;
        // The target is the list itself, so the cancel event lands in the stub onTouchEvent above.
        controller.target = list;
        // All three flags are set, so the first frame resets the timing and sends a cancel.
        controller.animating = controller.needsReset = controller.needsCancel = true;
        controller.scroller.rampUpDuration = 500;
        controller.scroller.rampDownDuration = 500;
        // A positive velocity gives direction 1, which the stub list allows.
        controller.scroller.velocity = 2;
        PollingTask frame = new PollingTask(1, controller);

        // The first frame sends the cancel and scrolls 0 px. The 0.1 progress 100 ms later shows
        // that this frame set the start to the current time.
        frame.run();
        // Moves SystemClock uptime forward 100 ms; the frame uses this clock.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        frame.run();
        // 100 ms at p = 0.1: 100 x (0.4 - 0.04) x 2 = 72 px; the cancel is sent once.
        assertEquals(List.of("touch " + MotionEvent.ACTION_CANCEL, 0, 72), calls);
        // Progress 0.1 is under the ramp-up cap and the list can still scroll, so the animation
        // goes on.
        assertTrue(controller.animating);

        // Sets the stop to the current uptime, so the next getValueAt calls take the ramp-down
        // branch.
        controller.scroller.stopTime = SystemClock.uptimeMillis();
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        // 250 ms is half of the 500 ms ramp-down.
        frame.run();
        // 250 ms after the stop at p = 0.75: 250 x 0.75 x 2 = 375 px.
        assertEquals(375, calls.get(3));
        ShadowSystemClock.advanceBy(Duration.ofMillis(251));
        // 501 ms after the stop is past the ramp-down, so getValueAt returns 1 and this frame ends
        // the animation.
        frame.run();
        assertFalse(controller.animating);

        controller.animating = controller.needsReset = true;
        canScroll[0] = false;
        frame.run();
        // The list can no longer scroll down, so shouldAnimate is false and the frame stops at
        // once, with no new cancel even though needsReset was set again.
        assertFalse(controller.animating);
        // Still the four entries from before: the last two frames scrolled nothing.
        assertEquals(4, calls.size());
    }

    @Test
    public void processPauseComesBeforeStop() {
        // A new owner whose fields are set directly instead of through activity callbacks.
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        // One activity still counts as resumed, so case 4 must send neither pause nor stop.
        owner.mResumedCounter = 1;
        new PollingTask(4, owner).run();
        assertFalse(owner.mPauseSent || owner.mStopSent);
        // Nothing was sent, so the registry never left INITIALIZED.
        assertEquals(Lifecycle.State.INITIALIZED, owner.mRegistry.state);

        // No resumed activity is left, so case 4 now sends both events.
        owner.mResumedCounter = 0;
        new PollingTask(4, owner).run();
        assertTrue(owner.mPauseSent && owner.mStopSent);
        // After ON_STOP the registry sits at CREATED.
        assertEquals(Lifecycle.State.CREATED, owner.mRegistry.state);
    }

    @Test
    public void drawableViewAndToolbarTasks() {
        AnimatedDrawable drawable = new AnimatedDrawable() {
            // Records each animate call and its argument.
            public void animate(boolean advance) { calls.add("animate " + advance); }
            public void draw(Canvas canvas) { }
            public void setAlpha(int alpha) { }
            public void setColorFilter(ColorFilter filter) { }
            public int getOpacity() { return PixelFormat.OPAQUE; }
        };
        drawable.setCallback(new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) { calls.add("invalidate"); }
            public void scheduleDrawable(Drawable who, Runnable what, long when) { }
            public void unscheduleDrawable(Drawable who, Runnable what) { }
        });
        // Case 5 calls animate(true) and then invalidates the drawable, which reaches the callback
        // set above.
        new PollingTask(5, drawable).run();

        TintedDrawableView view = new TintedDrawableView(context) {
            // Records the pendingRunnable value seen during the refresh.
            public void drawableStateChanged() { calls.add("refresh " + pendingRunnable); }
        };
        view.pendingRunnable = new PollingTask(6, view);
        // The refresh null entry shows that the field was cleared before drawableStateChanged ran.
        view.pendingRunnable.run();
        assertNull(view.pendingRunnable);

        Toolbar toolbar = new Toolbar(context);
        // A new toolbar has no menu view, so case 7 does nothing.
        new PollingTask(7, toolbar).run();
        toolbar.mMenuView = new ActionMenuView(context);
        // A menu view without a presenter still gives no call.
        new PollingTask(7, toolbar).run();
        toolbar.mMenuView.mPresenter = new MenuPresenter() {
            // List.add returns true, which becomes the showOverflowMenu result.
            public boolean showOverflowMenu() { return calls.add("overflow"); }
        };
        new PollingTask(7, toolbar).run();
        // One entry per effect: no-op runs of case 7 add nothing.
        assertEquals(List.of("animate true", "invalidate", "refresh null", "overflow"), calls);
    }

    @Test
    public void callbackTaskCases() {
        FontHolder holder = new FontHolder();
        // The holder's value is still null, so case 0 has no callback to deliver to.
        new CallbackTask(holder, 0, Typeface.DEFAULT).run();
        holder.value = new FontCallback() {
            public void onFontLoaded(Typeface typeface) { calls.add(typeface); }
        };
        // Now the holder has a FontCallback, which receives Typeface.DEFAULT.
        new CallbackTask(holder, 0, Typeface.DEFAULT).run();
        // Case 1 passes its value to ActivityDelegate.accept.
        new CallbackTask(new ActivityDelegate() {
            public void accept(Object value) { calls.add(value); }
        }, 1, "delegated").run();
        assertEquals(List.of(Typeface.DEFAULT, "delegated"), calls);

        LifecycleCallbacks callbacks = new LifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { calls.add("created"); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        };
        // Case 4 stores the value as the callbacks' token.
        new CallbackTask(callbacks, 4, "token").run();
        assertEquals("token", callbacks.token);
        Application application = (Application) context;
        application.registerActivityLifecycleCallbacks(callbacks);
        // Case 5 takes the application and the callbacks.
        new CallbackTask(application, 5, callbacks).run();
        // Creating an activity would reach onActivityCreated if the callbacks were still
        // registered.
        Robolectric.buildActivity(Activity.class).create();
        // Still only the two entries from above, so case 5 had unregistered the callbacks.
        assertEquals(2, calls.size());

        // ActivityThread stops no activity for an unknown token: the error is logged, not thrown.
        new CallbackTask(RuntimeEnvironment.getActivityThread(), 9, new android.os.Binder()).run();
        // The first log entry under the ActivityRecreator tag shows that case 9 reached the
        // reflective stop call.
        assertEquals("Exception while invoking performStopActivity", ShadowLog.getLogsForTag("ActivityRecreator").get(0).msg);
    }

    @Test
    public void componentBinderRegistersReleasesAndWrapsItems() {
        WindowHost host = new TestHost();
        host.context = context;
        // Mutable, so clearing it later gives an empty filter.
        final List<String> actions = new ArrayList<>(List.of("app.RELEASE"));
        ComponentBinder binder = new ComponentBinder(host) {
            public IntentFilter createIntentFilter() {
                IntentFilter filter = new IntentFilter();
                // Built from actions on each call, so it follows later changes to the list.
                for (String action : actions) filter.addAction(action);
                return filter;
            }
            public int getRegisterMode() { return 0; }
            public void onRelease() { calls.add("released"); }
        };
        // Registers a receiver for app.RELEASE with the host's context.
        binder.register();
        context.sendBroadcast(new Intent("app.RELEASE"));
        // Robolectric delivers the broadcast only when the main looper runs.
        ShadowLooper.idleMainLooper();
        binder.unregister();
        // unregister also drops the receiver reference.
        assertNull(binder.receiver);
        context.sendBroadcast(new Intent("app.RELEASE"));
        ShadowLooper.idleMainLooper();
        // Only the broadcast sent before unregister reached onRelease.
        assertEquals(List.of("released"), calls);
        actions.clear();
        binder.register();
        // With no actions in the filter, register creates no receiver.
        assertNull(binder.receiver);

        // Built from a Context rather than a WindowHost, and used only to wrap menu items.
        ComponentBinder menus = new ComponentBinder(context) {
            public IntentFilter createIntentFilter() { return new IntentFilter(); }
            public int getRegisterMode() { return 0; }
            public void onRelease() { }
        };
        // A dynamic proxy implements WrappableMenuItem. It answers hashCode and equals by identity
        // because a null from them would fail to unbox, and every other method returns null.
        WrappableMenuItem item = (WrappableMenuItem) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WrappableMenuItem.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getTitle" -> "Reply";
                    case "hashCode" -> 1;
                    case "equals" -> proxy == args[0];
                    default -> null;
                });
        MenuItem wrapper = menus.wrapMenuItem(item);
        // The title is read through the wrapper from the proxy.
        assertEquals("Reply", wrapper.getTitle());
        // A second call for the same item returns the very same wrapper object.
        assertSame(wrapper, menus.wrapMenuItem(item));
        MenuItem plain = new android.widget.PopupMenu(context, new View(context)).getMenu().add("plain");
        // An item that is not a WrappableMenuItem comes back unwrapped.
        assertSame(plain, menus.wrapMenuItem(plain));
    }

    /**
     * A host that records the keys and closed panels it receives. Only feature id 0 has a panel.
     */
    static class TestHost extends WindowHost {
        final PanelState panel = new PanelState();
        final List<Object> seen = new ArrayList<>();
        public boolean dispatchKeyEvent(KeyEvent keyEvent) { seen.add(keyEvent); return true; }
        public void closePanel(PanelState panelState, boolean doCallback) { seen.add(panelState); }
        public PanelState getPanelState(int featureId) { return featureId == 0 ? panel : null; }
    }

    @Test
    public void outsideTouchClosesPanelAndKeysGoToTheHost() {
        TestHost host = new TestHost();
        OutsideTouchFrameLayout layout = new OutsideTouchFrameLayout(host, new ThemedContext(context, android.R.style.Theme_DeviceDefault));
        // Gives the layout bounds from 0 to 100 on both axes for the touch checks.
        layout.layout(0, 0, 100, 100);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The back key goes to host.dispatchKeyEvent, and its true result comes back.
        assertTrue(layout.dispatchKeyEvent(key));
        // x = -5 is left of the edge but is not handled as an outside touch: nothing is
        // intercepted and no panel closes.
        assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -5, 50, 0)));
        // y = 106, six pixels below the bottom, is intercepted and closes the panel for feature 0.
        assertTrue(layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 106, 0)));
        // The host saw the key first and then exactly one closePanel call.
        assertEquals(List.of(key, host.panel), host.seen);
        // The resource loads through the themed context and becomes the background.
        layout.setBackgroundResource(R.drawable.video_poster);
        assertNotNull(layout.getBackground());
    }

    @Test
    public void parcelSectionsAreFoundByKey() {
        Parcel parcel = Parcel.obtain();
        ParcelSectionWriter writer = new ParcelSectionWriter(parcel);
        // The int written next is the content of section 1.
        writer.startSection(1);
        parcel.writeInt(42);
        writer.startSection(9);
        // A nested writer starts section 7 inside section 9, in the same parcel.
        writer.nest().startSection(7);
        parcel.writeInt(43);
        // Started on the outer writer, so section 10 follows section 9 at the outer level.
        writer.startSection(10);

        // Rewinds so the same bytes can be read back.
        parcel.setDataPosition(0);
        // A new writer over the rewound parcel serves as the reader.
        ParcelSectionWriter reader = new ParcelSectionWriter(parcel);
        // containsKey leaves the position at the section's content, so readInt returns 42 next.
        assertTrue(reader.containsKey(1));
        assertEquals(42, parcel.readInt());
        assertTrue(reader.containsKey(9));
        // The nested writer's sections lie inside section 9, in the same parcel.
        assertTrue(reader.nest().containsKey(7));
        assertEquals(43, parcel.readInt());
        // After the nested read, the outer reader still finds the section that follows.
        assertTrue(reader.containsKey(10));
        // A key past the last section is reported missing.
        parcel.setDataPosition(0);
        // A new reader from position 0, so the miss does not come from an earlier read having
        // passed key 11.
        assertFalse(new ParcelSectionWriter(parcel).containsKey(11));
        // Returns the parcel to the pool after use.
        parcel.recycle();
    }

    @Test
    public void stringSearchAndEmojiStartup() {
        // Same text, character and third argument in both calls; changing the fourth argument from
        // 0 to 2 moves the result from index 3 to index 0.
        assertEquals(3, StringSearch.indexOf("abcabc", 'a', 1, 0));
        assertEquals(0, StringSearch.indexOf("abcabc", 'a', 1, 2));

        // With no EmojiCompat instance set, case 1 returns without throwing.
        EmojiCompat.sInstance = null;
        new StartupTask(1).run();
        EmojiCompat.sInstance = new EmojiCompat();
        new StartupTask(1).run();
        // get() returns the instance set just above, and case 1 has started its load.
        assertTrue(EmojiCompat.get().loadStarted);
    }
}
