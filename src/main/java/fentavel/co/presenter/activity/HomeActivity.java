/*
 * Hosts HomeFragment and, when the saved Bluetooth setting is on, turns Bluetooth off as the
 * activity is destroyed. The setting is re-read in each onStart, so a change made on the settings
 * screen takes effect once the user returns here.
 */
package fentavel.co.presenter.activity;

import fentavel.co.presenter.MyApplication;
import fentavel.co.presenter.R;
import fentavel.co.presenter.fragment.HomeFragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;

public class HomeActivity extends SingleFragmentActivity {

    /**
     * Cached Bluetooth preference, false when it has never been saved. onDestroy uses the value
     * loaded by the latest onStart.
     */
    private boolean mBluetoothSettingState;

    private void loadSettings() {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
        mBluetoothSettingState = setting.getBoolean(getResources().getString(R.string.BLUETOOTH_KEY), false);
    }

    private void init() {
    }

    @Override
    protected Fragment createFragment() {
        init();
        return new HomeFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        if (mBluetoothSettingState) {
            MyApplication.switchOffBluetooth();
        }
        super.onDestroy();
    }

    /**
     * Back does not leave at once. The activity finishes only if the snackbar action is tapped
     * while the snackbar is shown.
     */
    @Override
    public void onBackPressed() {
        Snackbar.make(findViewById(R.id.home_root), getResources().getText(R.string.exit_snack_message), Snackbar.LENGTH_LONG)
                .setAction(getResources().getText(R.string.exit_snack_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setActionTextColor(getResources().getColor(android.R.color.holo_red_dark)).show();
    }
}
