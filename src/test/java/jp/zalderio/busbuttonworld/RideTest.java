/*
 * Tests MainActivity's ride timeline by idling the main looper. Each stop's name appears on the
 * board at once, is spoken after CHIME_MILLIS, and is followed by the next stop after
 * STOP_INTERVAL_MILLIS. Stop names come from ten stop-name preferences, which the tests overwrite
 * before start() where needed. The stop button fills the stopping view and speaks once per stop.
 */
package jp.zalderio.busbuttonworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

/** The ride and the stop button, through MainActivity as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * This value is also fed to the media info below, so the chime clip lasts exactly as long as
     * the wait before the announcement.
     */
    private static final int CHIME_MILLIS = 1000;
    private static final int STOP_INTERVAL_MILLIS = 10 * 1000;

    private Context context;
    /**
     * Kept so that tests can drive pause and resume on the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Host setup: Robolectric's MediaPlayer needs each clip's length before it can play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CHIME_MILLIS, 0));
        context = RuntimeEnvironment.getApplication();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String board() {
        return ((TextView) activity.findViewById(R.id.displayBoard)).getText().toString();
    }

    private String stopping() {
        return ((TextView) activity.findViewById(R.id.displayBusStopping)).getText().toString();
    }

    /**
     * Takes the most recently created TextToSpeech, which assumes the activity's announcer is the
     * latest one made.
     */
    private ShadowTextToSpeech announcer() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts);
    }

    /**
     * Writes all ten keys and pads the missing ones with "", so no default name survives;
     * setStops("Alpha", "", "Gamma") leaves stops 2 and 4 to 10 blank. The key text written here
     * must equal the values of the stop-key resources for the activity to see these names.
     */
    private void setStops(String... names) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i < 10; i++) {
            String key = "pref_key_bus_stop_" + (i + 1);
            editor.putString(key, i < names.length ? names[i] : "");
        }
        editor.commit();
    }

    private String next(String name) {
        return context.getString(R.string.display_next_stop, name);
    }

    private String announced(String name) {
        return context.getString(R.string.announce_next_stop, name);
    }

    /**
     * Trace: at 0 ms the board shows the first stop and nothing has been spoken; at 1000 ms the
     * stop is announced; at 10,000 ms the board shows the second stop; at 11,000 ms the second
     * stop is announced.
     */
    @Test
    public void rideShowsEachStopThenAnnouncesItAfterTheChime() {
        start();
        String first = context.getString(R.string.pref_default_bus_stop_1);
        assertEquals(next(first), board());
        assertNull(announcer().getLastSpokenText());
        idle(CHIME_MILLIS);
        assertEquals(announced(first), announcer().getLastSpokenText());

        idle(STOP_INTERVAL_MILLIS - CHIME_MILLIS);
        String second = context.getString(R.string.pref_default_bus_stop_2);
        assertEquals(next(second), board());
        idle(CHIME_MILLIS);
        assertEquals(announced(second), announcer().getLastSpokenText());
    }

    /**
     * Trace: Alpha at 0 s; stop 2 is blank, so Gamma follows at 10 s; stops 4 to 10 are blank, so
     * the ride wraps to Alpha at 20 s and Gamma at 30 s.
     */
    @Test
    public void blankNamesAreSkippedTheRideWrapsAndResumeStartsAtTheFirst() {
        setStops("Alpha", "", "Gamma");
        start();
        assertEquals(next("Alpha"), board());
        idle(STOP_INTERVAL_MILLIS);
        assertEquals(next("Gamma"), board());
        idle(STOP_INTERVAL_MILLIS);
        assertEquals(next("Alpha"), board());
        idle(STOP_INTERVAL_MILLIS);
        assertEquals(next("Gamma"), board());

        // Pausing and resuming restarts the ride at the first named stop, and idle(0) runs
        // whatever the resume posted.
        controller.pause().resume();
        idle(0);
        assertEquals(next("Alpha"), board());
    }

    @Test
    public void noStopsLeavesTheBoardEmptyAndSilent() {
        setStops();
        start();
        // Twenty seconds covers two full intervals, and the spoken list stays empty for the whole
        // time, not just at the end.
        idle(STOP_INTERVAL_MILLIS * 2);
        assertEquals("", board());
        assertTrue(announcer().getSpokenTextList().isEmpty());
    }

    @Test
    public void stopButtonAnnouncesOncePerStopAndTheNextStopClearsIt() {
        start();
        // Waits for the first stop's announcement, so the button's speech is queued behind it with
        // QUEUE_ADD.
        idle(CHIME_MILLIS);
        activity.findViewById(R.id.buttonStop).performClick();
        assertEquals(context.getString(R.string.display_bus_stopping), stopping());
        String willStop = context.getString(R.string.announce_will_stop);
        assertEquals(willStop, announcer().getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, announcer().getQueueMode());
        int spoken = announcer().getSpokenTextList().size();

        // A second press during the same stop must add nothing to the spoken list.
        activity.findViewById(R.id.buttonStop).performClick();
        assertEquals(spoken, announcer().getSpokenTextList().size());

        // Reaching the next stop at 10,000 ms clears the stopping view, and the button works
        // again.
        idle(STOP_INTERVAL_MILLIS - CHIME_MILLIS);
        assertEquals("", stopping());
        activity.findViewById(R.id.buttonStop).performClick();
        assertEquals(context.getString(R.string.display_bus_stopping), stopping());
    }

    @Test
    public void stopButtonVibratesOnlyWithTheSettingOn() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        start();
        activity.findViewById(R.id.buttonStop).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_key_vibration), true).commit();
        // The vibration setting is expected to take effect only after a pause and resume; the
        // expected buzz length is 200 ms.
        controller.pause().resume();
        activity.findViewById(R.id.buttonStop).performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }
}
