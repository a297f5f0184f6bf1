/*
 * Opens the settings screen through MainActivity's menu and checks that the started intent names
 * BusButtonPreferenceActivity. Robolectric records started activities instead of launching them,
 * so the test pauses the main activity and builds the settings activity from that intent itself.
 * Preferences are found through key resources looked up by name. The tests then edit names, reset
 * them through a dialog, and check that a return to the main screen rides the edited names.
 */
package jp.zalderio.busbuttonworld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

/** The settings screen that MainActivity's menu opens, and its reset dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Index of the reset entry in the fragment's list view; it moves if rows are added before it.
     */
    private static final int RESET_POSITION = 11;

    private Context context;
    private ActivityController<MainActivity> main;
    private ActivityController<BusButtonPreferenceActivity> settings;
    private BusButtonPreferenceFragment fragment;

    @Before
    public void openSettings() {
        // Host setup: Robolectric's MediaPlayer needs each clip's length before it can play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        context = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_screen_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BusButtonPreferenceActivity.class.getName(), intent.getComponent().getClassName());
        main.pause();
        settings = Robolectric.buildActivity(BusButtonPreferenceActivity.class, intent).setup();
        // The cast holds because the settings activity puts this fragment under
        // android.R.id.content through the platform fragment manager.
        fragment = (BusButtonPreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /**
     * Resolves a resource by a name built at run time; an unknown name gives id 0, and getString
     * then throws Resources.NotFoundException.
     */
    private String string(String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * Gives null when no preference has that key, and callers would then fail with a
     * NullPointerException.
     */
    private Preference stop(int number) {
        return fragment.findPreference(string("pref_key_bus_stop_" + number));
    }

    private String defaultName(int number) {
        return string("pref_default_bus_stop_" + number);
    }

    @Test
    public void namesShowAsSummariesAndAnEditedNameIsRiddenAfterReturn() {
        for (int number = 1; number <= 10; number++) {
            assertEquals(defaultName(number), stop(number).getSummary());
        }
        ((EditTextPreference) stop(1)).setText("Airport");
        // setText updates the summary at once, without any looper idle.
        assertEquals("Airport", stop(1).getSummary());
        // Editing takes the user a few seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Settings is taken down before main resumes, and the resumed board shows the first stop
        // under its new name.
        settings.pause().stop().destroy();
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        TextView board = main.get().findViewById(R.id.displayBoard);
        assertEquals(context.getString(R.string.display_next_stop, "Airport"), board.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(context.getString(R.string.announce_next_stop, "Airport"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    /**
     * Changes stops 2 and 5 first, so a reset has something to restore, including an emptied name.
     */
    private AlertDialog openReset() {
        ((EditTextPreference) stop(2)).setText("Depot");
        ((EditTextPreference) stop(5)).setText("");
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Clicks by position with a null view; the dialog is the platform AlertDialog, not the
        // androidx one.
        list.performItemClick(null, RESET_POSITION, 0);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void resetOkPutsTheDefaultNamesBack() {
        openReset().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the summary and the stored text must return to the default for all ten stops, the
        // emptied stop 5 included.
        for (int number = 1; number <= 10; number++) {
            assertEquals(defaultName(number), stop(number).getSummary());
            assertEquals(defaultName(number), ((EditTextPreference) stop(number)).getText());
        }
    }

    @Test
    public void resetCancelKeepsTheNames() {
        openReset().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Depot", stop(2).getSummary());
        // An empty name keeps an empty summary; it does not fall back to the default.
        assertEquals("", stop(5).getSummary());
    }
}
