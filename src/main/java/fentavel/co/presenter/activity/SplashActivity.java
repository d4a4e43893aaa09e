/*
 * Shows SplashFragment as a single-fragment screen and ignores the back button while it is
 * displayed.
 */
package fentavel.co.presenter.activity;

import fentavel.co.presenter.fragment.SplashFragment;

import android.app.Fragment;

public class SplashActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SplashFragment();
    }

    @Override
    public void onBackPressed() {
    }
}
