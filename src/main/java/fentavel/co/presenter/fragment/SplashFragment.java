/*
 * Inflates the splash layout and, in the same call, schedules a main-thread Runnable that starts
 * HomeActivity and finishes the host activity once the delay has passed.
 */
package fentavel.co.presenter.fragment;

import fentavel.co.presenter.R;
import fentavel.co.presenter.activity.HomeActivity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the app's name for a moment, then opens HomeActivity and finishes the splash.
 */
public class SplashFragment extends Fragment {

    /**
     * Delay in milliseconds; AppStartTest idles two seconds of looper time, which covers it.
     */
    private static final int SPLASH_TIME = 1500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A Handler built with no argument binds to the calling thread's looper, here the main
        // one; each onCreateView call posts one more Runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        }, SPLASH_TIME);
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }
}
