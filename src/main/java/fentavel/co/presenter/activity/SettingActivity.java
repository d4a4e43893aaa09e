/*
 * Hosts SettingFragment as the single fragment, supplied through SingleFragmentActivity's
 * createFragment hook.
 */
package fentavel.co.presenter.activity;

import fentavel.co.presenter.fragment.SettingFragment;

import android.app.Fragment;

public class SettingActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SettingFragment();
    }
}
