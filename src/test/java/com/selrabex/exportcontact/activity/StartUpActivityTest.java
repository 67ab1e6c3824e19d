/*
 * Robolectric tests for the start-up screen. Each test fills the app constants, grants permissions
 * through Host and builds StartUpActivity up to resumed. It then clicks a view, touches it or
 * presses back, and checks the result. That result is the intent returned by next(home), the
 * dialogs or toast shown, or whether the activity is finishing.
 */
package com.selrabex.exportcontact.activity;

import static com.selrabex.exportcontact.Host.next;
import static com.selrabex.exportcontact.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selrabex.exportcontact.Constant;
import com.selrabex.exportcontact.Host;
import com.selrabex.exportcontact.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {
    private StartUpActivity home;

    @Before
    public void openHome() {
        // Runs before the activity is built, so the constants exist when its lifecycle starts;
        // setup() drives it through create, start, resume and visible.
        Constant.getData(RuntimeEnvironment.getApplication());
        Host.grantPermissions();
        home = Robolectric.buildActivity(StartUpActivity.class).setup().get();
    }

    @Test
    public void startOpensMainWithNetworksOffAndAfterEveryAdFails() throws Exception {
        // With no interstitial ids set, the click leads straight to MainActivity.
        home.findViewById(R.id.ivStart).performClick();
        assertEquals(MainActivity.class.getName(), next(home).getComponent().getClassName());

        // Setting all three ids makes the start try each network in turn. Each ad stub answers
        // with a failure, so the chain ends in MainActivity after the third one fails.
        Constant.AMInterstitial = "am-interstitial";
        Constant.FBInterstitial = "fb-interstitial";
        Constant.ANInterstitial = "an-interstitial";
        home.findViewById(R.id.ivStart).performClick();
        assertEquals(MainActivity.class.getName(), next(home).getComponent().getClassName());
        // One progress dialog for the first try, then one for each of the three networks.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyOpensThePolicyWhichItsToolbarCloses() throws Exception {
        home.findViewById(R.id.ivPrivacy).performClick();
        Intent intent = next(home);
        // The policy screen is built from the very intent the home screen sent, so any extras it
        // carries reach PrivacyPolicyActivity as they would on a device.
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();

        assertTrue(texts(privacy.getWindow().getDecorView()).contains(privacy.getString(R.string.privacy_policy)));
        privacy.findViewById(R.id.toolbar).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLinkAndTheButtonBounces() throws Exception {
        View share = home.findViewById(R.id.ivShare);
        share.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // Lets the press animation run on the paused main looper; after ACTION_DOWN the view
        // should have shrunk to 0.9 scale, and after ACTION_UP it should be back to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0.9f, share.getScaleX(), 0.01f);
        share.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, share.getScaleX(), 0.01f);

        Intent send = next(home);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // endsWith because the share text carries a message ahead of the store link; the link uses
        // https here, while rate uses http.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.selrabex.exportcontact"));
    }

    @Test
    public void rateOpensTheStoreLink() throws Exception {
        home.findViewById(R.id.ivRate).performClick();
        Intent view = next(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.selrabex.exportcontact", view.getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // and only shows the toast; the press after it falls inside the window and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Builds an event at (10, 10) inside the view, with down time and event time both now and no
     * meta keys; the test passes the action.
     */
    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }
}
