package fentavel.co.presenter.fragment;

import fentavel.co.presenter.R;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tells the user the controls. Its views take no touch, so PresentationActivity.onTouchEvent reads
 * the gestures.
 */
public class PresentationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_presentation, container, false);
    }
}
