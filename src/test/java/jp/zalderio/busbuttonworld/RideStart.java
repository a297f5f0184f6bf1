/*
 * The app's start, with Robolectric as its host: builds MainActivity, runs the main looper
 * through the stop intervals and prints what the display board shows and what the announcer
 * last spoke. Run it with the README's start command; the test command leaves it out by its name.
 */
package jp.zalderio.busbuttonworld;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RideStart {
    private static final int CHIME_MILLIS = 1000;
    private static final int STOP_INTERVAL_MILLIS = 10 * 1000;

    @Test
    public void ride() {
        // Host setup: Robolectric's MediaPlayer needs each clip's length before it can play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CHIME_MILLIS, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView board = activity.findViewById(R.id.displayBoard);
        TextToSpeech announcer = ShadowTextToSpeech.getLastTextToSpeechInstance();
        for (int stop = 1; stop <= 11; stop++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CHIME_MILLIS));
            System.out.println("board: " + board.getText()
                    + " | announcer: " + shadowOf(announcer).getLastSpokenText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STOP_INTERVAL_MILLIS - CHIME_MILLIS));
        }
    }
}
