/*
 * Tests the path from a tapped search result to a connected PresentationActivity, and what that
 * activity then does. The device's shadow RFCOMM socket records every command the app writes, and
 * the shadow vibrator shows the feedback. Ringer handling and the back button are checked
 * separately. tapFound chains the AppStartTest and SearchTest helpers, so each connection test
 * starts from the launcher.
 */
package fentavel.co.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import fentavel.co.presenter.activity.HomeActivity;
import fentavel.co.presenter.activity.PresentationActivity;
import fentavel.co.presenter.activity.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class PresentationTest {

    /**
     * The test fetches the socket for this UUID before the app connects and relies on the app
     * getting the same socket, so its output lands in the test's sink.
     */
    private static final UUID SERVICE = UUID.fromString(MyApplication.UUID);

    /** From the launcher: a search that finds the device, then a tap on its row. */
    private static HomeActivity tapFound(BluetoothDevice device) throws Exception {
        // Runs AsyncTask work inline on the calling thread, so the connect task's background step
        // finishes during the item click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HomeActivity home = AppStartTest.startFromLauncher().get();
        SearchTest.search(home, device);
        shadowOf((ListView) home.findViewById(R.id.deviceList)).performItemClick(0);
        // The click must open a ProgressDialog naming the device; any other dialog type fails the
        // cast.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connecting to : " + device.getName(), shadowOf(progress).getMessage().toString());
        // Runs the task's work posted to the main looper, which is expected to close the progress
        // dialog.
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        return home;
    }

    /**
     * Drains what was written so far, so each check sees only the newest command; with nothing
     * sent, available() is 0 and the result is an empty string.
     */
    private static String sent(InputStream sink) throws IOException {
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    /**
     * Metastate 0; the caller passes one shared downTime so the events form a single gesture.
     */
    private static void touch(Activity activity, long downTime, int action, float x, float y, long time) {
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /**
     * Down, a midpoint move 10 ms later, and up at 20 ms. For 600 to 100 that is 500 px in 20 ms,
     * about 25,000 px/s along x.
     */
    private static void fling(Activity activity, float fromX, float toX, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        touch(activity, now, MotionEvent.ACTION_DOWN, fromX, fromY, now);
        touch(activity, now, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, now + 10);
        touch(activity, now, MotionEvent.ACTION_UP, toX, toY, now + 20);
    }

    /**
     * The return value is whether the activity consumed the key.
     */
    private static boolean press(Activity activity, int keyCode) {
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** The command reached the socket and the phone vibrated; the vibration then ends. */
    private static void assertCommand(String command, InputStream sink, ShadowVibrator vibrator) throws IOException {
        assertEquals(command, sent(sink));
        assertTrue(vibrator.isVibrating());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void tappedDeviceConnectsAndPresentationSendsSlideCommands() throws Exception {
        BluetoothDevice laptop = SearchTest.device("00:11:22:33:44:55", "Laptop");
        // The sink receives the bytes the app writes to this device's socket.
        InputStream sink = shadowOf(laptop.createRfcommSocketToServiceRecord(SERVICE)).getOutputStreamSink();
        HomeActivity home = tapFound(laptop);
        assertEquals("connected to Laptop", ShadowToast.getTextOfLatestToast());
        // A successful connect finishes Home and starts PresentationActivity.
        assertTrue(home.isFinishing());
        ActivityController<PresentationActivity> controller = AppStartTest.next(home, PresentationActivity.class);
        PresentationActivity presentation = controller.get();
        ShadowVibrator vibrator = shadowOf((Vibrator) presentation.getSystemService(Context.VIBRATOR_SERVICE));

        // Volume up sends next-slide and volume down previous-slide, each with a vibration; other
        // keys are not consumed and write nothing.
        assertTrue(press(presentation, KeyEvent.KEYCODE_VOLUME_UP));
        assertCommand("xnextslide", sink, vibrator);
        assertTrue(press(presentation, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertCommand("xprevslide", sink, vibrator);
        assertFalse(press(presentation, KeyEvent.KEYCODE_A));
        assertEquals(0, sink.available());
        // A vertical fling has no horizontal direction and sends nothing, first or later.
        fling(presentation, 300, 300, 800, 200);
        assertEquals(0, sink.available());
        // Finger moving right to left (x 600 to 100) sends next-slide; left to right (100 to 600)
        // sends previous-slide.
        fling(presentation, 600, 100, 500, 500);
        assertCommand("xnextslide", sink, vibrator);
        fling(presentation, 100, 600, 500, 500);
        assertCommand("xprevslide", sink, vibrator);
        // A vertical fling after horizontal ones still sends nothing, so no earlier direction is
        // reused.
        fling(presentation, 300, 300, 800, 200);
        assertEquals(0, sink.available());
        long now = SystemClock.uptimeMillis();
        // Holding down without moving, past the long-press timeout plus 10 ms, sends the pause
        // command.
        touch(presentation, now, MotionEvent.ACTION_DOWN, 300, 500, now);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 10, TimeUnit.MILLISECONDS);
        assertCommand("xpauseslideW", sink, vibrator);

        // After destroy, the sink reports end of stream, so the socket's output was closed.
        controller.pause().stop().destroy();
        assertEquals(-1, sink.read());
    }

    @Test
    public void failedConnectionShowsToastAndStaysHome() throws Exception {
        BluetoothDevice laptop = SearchTest.device("00:11:22:33:44:55", "Laptop");
        // Taking the socket first lets the test close it before the app tries to connect.
        BluetoothSocket socket = laptop.createRfcommSocketToServiceRecord(SERVICE);
        // This Robolectric's socket fails to connect only once closed.
        socket.close();
        HomeActivity home = tapFound(laptop);
        assertEquals("Incorrect server selected or the server is offline", ShadowToast.getTextOfLatestToast());
        // A failed connect keeps Home open and starts no other activity.
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void presentationSilencesOnlyANormalRingerAndRestoresItOnLeaving() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ActivityController<PresentationActivity> presentation = Robolectric.buildActivity(PresentationActivity.class).setup();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        presentation.recreate();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        presentation.pause().stop().destroy();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        presentation = Robolectric.buildActivity(PresentationActivity.class).setup();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        presentation.pause().stop().destroy();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void backShowsExitSnackbarWhoseActionFinishesButSplashIgnoresBack() throws Exception {
        Activity home = AppStartTest.startFromLauncher().get();
        Activity presentation = Robolectric.buildActivity(PresentationActivity.class).setup().get();
        // Home and Presentation both answer back with a snackbar instead of finishing; only
        // tapping its action finishes the activity.
        for (Activity activity : new Activity[] {home, presentation}) {
            activity.onBackPressed();
            // Runs pending main-looper work before the snackbar's views are looked up.
            ShadowLooper.idleMainLooper();
            assertFalse(activity.isFinishing());
            TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
            assertEquals(activity.getString(R.string.exit_snack_message), message.getText().toString());
            TextView exit = activity.findViewById(android.support.design.R.id.snackbar_action);
            assertEquals(activity.getString(R.string.exit_snack_button), exit.getText().toString());
            exit.performClick();
            assertTrue(activity.isFinishing());
        }
        // Splash ignores back, so the user cannot leave before it opens Home.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }
}
