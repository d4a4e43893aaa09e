/*
 * Tests the options menu and the settings list reached from HomeActivity: sharing, the feedback
 * mail, the FAQ and Help screens, and two options. One option stops PresentationActivity from
 * silencing the ringer. The other makes leaving Home or Presentation switch Bluetooth off. Entries
 * are tapped by position, so the constants must follow the order of the settings list.
 */
package fentavel.co.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;

import fentavel.co.presenter.activity.FaqActivity;
import fentavel.co.presenter.activity.HelpActivity;
import fentavel.co.presenter.activity.HomeActivity;
import fentavel.co.presenter.activity.PresentationActivity;
import fentavel.co.presenter.activity.SettingActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Positions in the settings list, counted from 0; reordering the preferences breaks these
     * taps.
     */
    private static final int SILENT = 0, BLUETOOTH = 1, FEEDBACK = 2, FAQ = 3, HELP = 4;

    private static ActivityController<SettingActivity> openSettings(HomeActivity home) {
        // The Settings menu item must start SettingActivity.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        return AppStartTest.next(home, SettingActivity.class);
    }

    private static void tap(SettingActivity settings, int position) {
        shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(position);
    }

    /**
     * Share and feedback go through a chooser, and the real intent sits in EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertShows(Activity activity, String text) {
        ArrayList<View> shown = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // "volume up" also matches "Volume Up"; exactly one view must match.
        activity.getWindow().getDecorView().findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void menuOpensSettingsAndSharesTheApp() throws Exception {
        HomeActivity home = AppStartTest.startFromLauncher().get();
        openSettings(home);
        shadowOf(home).clickMenuItem(R.id.action_share);
        Intent share = chosen(shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=fentavel.co.presenter"));
    }

    @Test
    public void settingsEntriesOpenFeedbackMailFaqAndHelp() throws Exception {
        SettingActivity settings = openSettings(AppStartTest.startFromLauncher().get()).get();
        tap(settings, FEEDBACK);
        Intent mail = chosen(shadowOf(settings).getNextStartedActivity());
        // The mail goes to a single fixed address with a fixed subject, and its body starts with
        // device information.
        assertArrayEquals(new String[] {"feedback@presenter.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Presenter feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device information : "));

        tap(settings, FAQ);
        assertShows(AppStartTest.next(settings, FaqActivity.class).get(), MyApplication.UUID);
        tap(settings, HELP);
        assertShows(AppStartTest.next(settings, HelpActivity.class).get(), "volume up");
    }

    @Test
    public void checkboxesDecideSilencingAndSwitchingBluetoothOffOnLeaving() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // With default settings, leaving Home keeps Bluetooth on.
        AppStartTest.startFromLauncher().pause().stop().destroy();
        assertTrue(adapter.isEnabled());

        ActivityController<HomeActivity> home = AppStartTest.startFromLauncher();
        // Home is paused and stopped as it would be under Settings, then restarted once Settings
        // closes.
        home.pause().stop();
        ActivityController<SettingActivity> settings = openSettings(home.get());
        // One tap on each entry flips its effect. Presentation, which silences a normal ringer by
        // default, stops doing so. Leaving Home or Presentation, which keeps Bluetooth on by
        // default, now switches it off.
        tap(settings.get(), SILENT);
        tap(settings.get(), BLUETOOTH);
        settings.pause().stop().destroy();
        // With the option on, destroying Home switches Bluetooth off.
        home.restart().resume().pause().stop().destroy();
        assertFalse(adapter.isEnabled());

        AudioManager audio = (AudioManager) home.get().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Bluetooth is turned back on so that leaving Presentation can be seen to switch it off.
        adapter.enable();
        ActivityController<PresentationActivity> presentation = Robolectric.buildActivity(PresentationActivity.class).setup();
        // With silencing turned off, a normal ringer stays normal in Presentation.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        presentation.pause().stop().destroy();
        assertFalse(adapter.isEnabled());
    }
}
