/*
 * Robolectric tests that drive the gesture lock popup of MainActivity: turning the switch on and
 * setting a pattern, cancelling, unlocking on the next start, clearing via forgot password or
 * switching off, and the pad's colours. start() simulates a new process by dropping the two
 * singletons while the saved preference stays; popup() runs pending main-looper work and fetches
 * the latest popup window; draw() sends synthetic touches at point centres. Tests that need a
 * saved pattern call setLock() first, which stores "0125".
 */
package fenbevia.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import fenbevia.com.gesture.SGestureLockHelper;
import fenbevia.com.gesture.SharedPreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Switch switch1;

    /** A new start of the app: its singletons go with the process, the saved preferences stay. */
    private void start() {
        // Nulling the static fields makes the next getInstance calls build fresh instances; the
        // field names must match those classes.
        ReflectionHelpers.setStaticField(SGestureLockHelper.class, "sGestureLockHelper", null);
        ReflectionHelpers.setStaticField(SharedPreferencesHelper.class, "sharedPreferencesHelper", null);
        switch1 = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.switch1);
        // Advances the main looper by 100 ms so tasks posted with a delay up to that run before
        // the test looks for the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private PopupWindow popup() {
        // Returns null when no popup has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View find(int id) {
        return popup().getContentView().findViewById(id);
    }

    private String hint() {
        return ((TextView) find(R.id.multi_tv_token_time_hint)).getText().toString();
    }

    private String saved() {
        return SharedPreferencesHelper.getInstance(null).getString("password", "");
    }

    /** Drags a finger over the pad's points in this order, then lifts it. */
    private void draw(int... points) {
        View pad = find(R.id.mPassWordView);
        // Uses width for the cell, which matches the view's cell() only while the pad is not wider
        // than it is tall.
        float cell = pad.getWidth() / 3f;
        int action = MotionEvent.ACTION_DOWN;
        for (int p : points) {
            // The first point is sent as DOWN and the rest as MOVE; with a 200 cell, point 5 lands
            // at (500, 300).
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (p % 3 + .5f) * cell, (p / 3 + .5f) * cell, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // UP position is irrelevant: UP selects nothing and only triggers the check.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void setLock() {
        start();
        switch1.performClick();
        draw(0, 1, 2, 5);
        draw(0, 1, 2, 5);
    }

    @Test
    public void startsOffWithoutPopupWhenNoPatternIsSaved() {
        start();
        assertFalse(switch1.isChecked());
        assertNull(popup());
    }

    @Test
    public void switchOnSetsLockAfterTwoEqualPatterns() {
        start();
        switch1.performClick();
        assertTrue(popup().isShowing());
        assertEquals("绘制解锁图案", hint());
        assertEquals(View.VISIBLE, find(R.id.lock_return).getVisibility());
        draw(0, 1, 2);
        assertEquals("手势密码至少要有4位,请重新输入", hint());
        // Point 1 is revisited, so the selection is "0125", four points, accepted as the first
        // entry.
        draw(0, 1, 2, 1, 5);
        assertEquals("再一次绘制解锁图案", hint());
        // "0124" differs from the first entry, so nothing is saved.
        draw(0, 1, 2, 4);
        assertEquals("与上一次绘制的不一致,请重新绘制", hint());
        assertEquals("", saved());
        // Still compared with "0125", the first entry kept through the mismatch.
        draw(0, 1, 2, 5);
        assertEquals("绘制图案成功", hint());
        assertFalse(popup().isShowing());
        assertTrue(switch1.isChecked());
        assertEquals("0125", saved());
    }

    @Test
    public void returnCancelsSettingAndTurnsSwitchOff() {
        start();
        switch1.performClick();
        draw(0, 1, 2, 5);
        find(R.id.lock_return).performClick();
        assertFalse(popup().isShowing());
        assertFalse(switch1.isChecked());
        assertEquals("", saved());
    }

    @Test
    public void nextStartAsksForThePattern() {
        setLock();
        // Restart with "0125" saved, so the popup asks for the pattern instead of setting one.
        start();
        assertTrue(switch1.isChecked());
        assertEquals("输入密码解锁", hint());
        assertEquals(View.GONE, find(R.id.lock_return).getVisibility());
        draw(0, 1, 2, 4);
        assertEquals("密码错误,请重新输入", hint());
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // A back key press does not dismiss the unlock popup.
            ShadowUiAutomation.injectInputEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(popup().isShowing());
        // A new activity instance shows the popup again, now attached to its own context.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(again, popup().getContentView().getContext());
        draw(0, 1, 2, 5);
        assertEquals("密码输入正确", hint());
        assertFalse(popup().isShowing());
        assertTrue(switch1.isChecked());
    }

    @Test
    public void forgotPasswordClearsTheLock() {
        setLock();
        start();
        find(R.id.forget_passwd).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", saved());
        assertFalse(popup().isShowing());
        assertFalse(switch1.isChecked());
    }

    @Test
    public void switchOffClearsTheLock() {
        setLock();
        // Switching off without a restart clears the saved pattern at once.
        switch1.performClick();
        assertEquals("", saved());
        start();
        assertFalse(switch1.isChecked());
        assertFalse(popup().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void padShowsAnErrorUntilTheNextTouch() {
        start();
        switch1.performClick();
        View pad = find(R.id.mPassWordView);
        Bitmap bitmap = Bitmap.createBitmap(pad.getWidth(), pad.getWidth(), Bitmap.Config.ARGB_8888);
        // first is the centre of point 0 and last the centre of point 8; a 600-wide pad gives 100
        // and 500.
        int first = pad.getWidth() / 6, last = first * 5;
        draw(0, 1, 2);
        pad.draw(new Canvas(bitmap));
        // The three-point pattern fails the length check, so selected point 0 is red and
        // unselected point 8 stays grey.
        assertEquals(Color.RED, bitmap.getPixel(first, first));
        assertEquals(Color.LTGRAY, bitmap.getPixel(last, last));
        // A single DOWN on point 8 clears the error and the old selection, then selects point 8,
        // drawn blue.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, last, last, 0));
        pad.draw(new Canvas(bitmap));
        assertNotEquals(Color.RED, bitmap.getPixel(first, first));
        assertEquals(Color.rgb(25, 118, 210), bitmap.getPixel(last, last));
    }
}
