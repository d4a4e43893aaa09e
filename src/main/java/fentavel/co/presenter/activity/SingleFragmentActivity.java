package fentavel.co.presenter.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the one fragment that createFragment returns in the activity's content container.
 * createFragment runs on every onCreate, a recreated activity included, because subclasses set up
 * their fields there; a recreated activity gets its fragment back from the fragment manager.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = createFragment();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
