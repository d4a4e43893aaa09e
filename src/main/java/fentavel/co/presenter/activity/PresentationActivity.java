/*
 * Turns the phone into a slide remote. Volume keys, horizontal flings and long presses each write
 * a command string, with a short vibration, to the Bluetooth stream that HomeFragment stored in
 * OutputStreamSingleton. init runs from createFragment and captures the stream, the system
 * services and the current ringer mode. onStart reads the silent and Bluetooth settings and may
 * silence the phone. onDestroy closes the stream, restores the saved ringer mode and optionally
 * disables Bluetooth.
 */
package fentavel.co.presenter.activity;

import fentavel.co.presenter.MyApplication;
import fentavel.co.presenter.R;
import fentavel.co.presenter.fragment.PresentationFragment;
import fentavel.co.presenter.model.OutputStreamSingleton;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.OutputStream;

public class PresentationActivity extends SingleFragmentActivity {

    /**
     * Vibration lengths in milliseconds.
     */
    private static final int VIBRATE_TIME_CHANGE_SLIDE = 100;
    private static final int VIBRATE_TIME_PAUSE_SLIDE = 100;
    private AudioManager mAudioManager;
    private Vibrator mVibrator;
    private int mPreviousRingerMode;
    private SharedPreferences mSettingPreferences;
    private OutputStream mOutputStream;
    private GestureDetector mGestureDetector;
    private boolean mBluetoothSettingState;
    private InterstitialAd mInterstitialAd;

    private void init() {
        mOutputStream = OutputStreamSingleton.getOutputStream();
        mGestureDetector = new GestureDetector(this, new GestureListener());
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mSettingPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Captured before silentMobile can change it, so onDestroy can restore the mode the user
        // had.
        mPreviousRingerMode = mAudioManager.getRingerMode();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When the preferences have never been saved, silent mode defaults to on and Bluetooth
        // switch-off defaults to off.
        boolean silentState = mSettingPreferences.getBoolean(getResources().getString(R.string.SILENT_KEY), true);
        mBluetoothSettingState = mSettingPreferences.getBoolean(getResources().getString(R.string.BLUETOOTH_KEY), false);

        if (silentState)
            silentMobile();
    }

    /**
     * Only a phone in normal ringer mode is silenced. Vibrate and silent modes are left unchanged.
     */
    private void silentMobile() {
        if (mPreviousRingerMode == AudioManager.RINGER_MODE_NORMAL)
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    @Override
    protected Fragment createFragment() {
        // init must run before onStart, which reads mSettingPreferences and mAudioManager.
        init();
        return new PresentationFragment();
    }

    @Override
    protected void onDestroy() {
        try {
            // An IOException here is only logged, so the ringer mode and Bluetooth steps below
            // still run.
            OutputStreamSingleton.close();

            if (mOutputStream != null) {
                mOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        mAudioManager.setRingerMode(mPreviousRingerMode);

        if (mBluetoothSettingState) {
            MyApplication.switchOffBluetooth();
        }

        super.onDestroy();
    }

    /**
     * Encodes with the platform default charset and flushes at once so each command leaves
     * immediately. A write failure is only logged.
     */
    private void sendData(String data) {
        try {
            mOutputStream.write(data.getBytes());
            mOutputStream.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Volume up sends next-slide and volume down sends previous-slide. These keys are consumed, so
     * the system volume does not change. All other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyFunctioned;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            sendData(MyApplication.NEXT_SLIDE);
            mVibrator.vibrate(VIBRATE_TIME_CHANGE_SLIDE);
            isKeyFunctioned = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            sendData(MyApplication.PREV_SLIDE);
            mVibrator.vibrate(VIBRATE_TIME_CHANGE_SLIDE);
            isKeyFunctioned = true;
        } else {
            isKeyFunctioned = super.onKeyDown(keyCode, event);
        }
        return isKeyFunctioned;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector, which calls back into GestureListener for long
        // presses and flings.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        Snackbar.make(findViewById(R.id.root_presentation), getResources().getText(R.string.exit_snack_message), Snackbar.LENGTH_LONG)
                .setAction(getResources().getText(R.string.exit_snack_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setActionTextColor(getResources().getColor(android.R.color.holo_red_dark)).show();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private String data;

        /**
         * A long press vibrates first and then sends the pause command.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            mVibrator.vibrate(VIBRATE_TIME_PAUSE_SLIDE);
            sendData(MyApplication.PAUSE_SLIDE);

            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A rightward fling (positive X velocity) goes to the previous slide, and a leftward
            // fling goes to the next. A fling with no X velocity sends nothing.
            if (velocityX > 0) {
                mVibrator.vibrate(VIBRATE_TIME_CHANGE_SLIDE);
                data = MyApplication.PREV_SLIDE;
            } else if (velocityX < 0) {
                mVibrator.vibrate(VIBRATE_TIME_CHANGE_SLIDE);
                data = MyApplication.NEXT_SLIDE;
            }
            if (velocityX != 0)
                sendData(data);

            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

}
