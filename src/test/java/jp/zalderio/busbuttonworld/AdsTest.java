package jp.zalderio.busbuttonworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Banner ads and the rewarded video that hides them, through MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Twelve of these, 43,200,000 ms, bound the stored deadline below.
     */
    private static final long HOUR_MILLIS = 60 * 60 * 1000L;

    private Context context;
    private SharedPreferences preferences;
    /**
     * Set by start(); each call replaces it with a newly built activity, and the helpers read
     * whichever activity is current.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Host setup: Robolectric's MediaPlayer needs each clip's length before it can play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the activity has already read
     * preferences and requested ads when this returns.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View banner() {
        return activity.findViewById(R.id.adViewBanner);
    }

    /**
     * Runs both menu callbacks on a fresh menu, so the item's enabled flag is whatever
     * onPrepareOptionsMenu sets from the current state.
     */
    private boolean removeAdsEnabled() {
        Menu menu = new RoboMenu(context);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_screen_delete_ads).isEnabled();
    }

    /**
     * Returns 0 when the key is absent, and the tests read 0 as no deadline stored.
     */
    private long deadline() {
        return preferences.getLong(context.getString(R.string.pref_key_no_ads_time), 0L);
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due by then; idle(0)
     * runs only tasks that are already due.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Fails unless the menu click leaves a dialog showing; the cast expects an androidx
     * AlertDialog.
     */
    private AlertDialog openRemoveAds() {
        shadowOf(activity).clickMenuItem(R.id.action_screen_delete_ads);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Drains work that the button's handler posted, so the assertions see its effects.
        idle(0);
    }

    @Test
    public void bannerShowsUnlessADeadlineIsAhead() {
        start();
        assertNotNull(banner().getBackground());
        assertTrue(removeAdsEnabled());

        // commit() writes synchronously, so the value is already stored when the second start()
        // builds its activity.
        preferences.edit().putLong(context.getString(R.string.pref_key_no_ads_time),
                System.currentTimeMillis() + HOUR_MILLIS).commit();
        start();
        assertNull(banner().getBackground());
        assertFalse(removeAdsEnabled());
    }

    @Test
    public void rewardedVideoHidesTheBannerForTwelveHours() {
        start();
        idle(1000);
        AlertDialog dialog = openRemoveAds();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.dialog_msg_confirm_reward_ads, 12), message.getText().toString());

        // The deadline must fall between before + 12 h and now + 12 h, so it was computed from the
        // clock during the click; for example, with before = 0 it lies in [43,200,000, now +
        // 43,200,000].
        long before = System.currentTimeMillis();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, banner().getVisibility());
        assertTrue(deadline() >= before + 12 * HOUR_MILLIS);
        assertTrue(deadline() <= System.currentTimeMillis() + 12 * HOUR_MILLIS);
    }

    @Test
    public void okBeforeTheVideoLoadsSaysSoAndALaterOkShowsIt() {
        start();
        // No idle happened yet, so the video is not loaded: the test expects a toast, a visible
        // banner and no stored deadline.
        click(openRemoveAds(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.msg_unloaded_ads), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(0L, deadline());

        idle(1000);
        click(openRemoveAds(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void cancelChangesNothing() {
        start();
        idle(1000);
        click(openRemoveAds(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(0L, deadline());
        // A null latest toast means that no toast was shown at any point in this test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
