/*
 * Shows the preference screen from the setting XML and handles taps on its feedback, FAQ and help
 * entries. Feedback opens an email chooser with device details, and the other two start their own
 * activities.
 */
package fentavel.co.presenter.fragment;

import fentavel.co.presenter.MyApplication;
import fentavel.co.presenter.R;
import fentavel.co.presenter.activity.FaqActivity;
import fentavel.co.presenter.activity.HelpActivity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private Preference mFeedback;
    private Preference mFAQ;
    private Preference mHelp;

    /**
     * All three preferences must exist in the XML under these keys, or the listener setup here
     * fails.
     */
    private void init() {
        mFeedback = findPreference(getResources().getString(R.string.FEEDBACK_KEY));
        mFAQ = findPreference(getResources().getString(R.string.FAQ_KEY));
        mHelp = findPreference(getResources().getString(R.string.HELP_KEY));
        mFeedback.setOnPreferenceClickListener(this);
        mFAQ.setOnPreferenceClickListener(this);
        mHelp.setOnPreferenceClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be loaded before init looks them up by key.
        addPreferencesFromResource(R.xml.setting);
        init();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent i;
        // One listener serves all three entries, so the clicked preference's key is matched
        // against the key string resources.
        String key = preference.getKey();
        if (getResources().getString(R.string.FEEDBACK_KEY).equals(key)) {
            new MyApplication().sendEmail(getActivity(), "FEEDBACK", "Presenter feedback", "feedback@presenter.example");
        } else if (getResources().getString(R.string.FAQ_KEY).equals(key)) {
            i = new Intent(getActivity(), FaqActivity.class);
            startActivity(i);
        } else if (getResources().getString(R.string.HELP_KEY).equals(key)) {
            i = new Intent(getActivity(), HelpActivity.class);
            startActivity(i);
        }
        // Returning false leaves any default click handling of the preference in place.
        return false;
    }
}
