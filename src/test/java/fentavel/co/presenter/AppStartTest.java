/*
 * Drives the real start-up path under Robolectric. It resolves the launcher activity from the
 * manifest, sets it up, and lets the splash delay elapse on the main looper. It then builds
 * whichever activity the finishing splash started. The other test classes reuse startFromLauncher
 * and next, and print walks the resulting view tree to show what is on screen.
 */
package fentavel.co.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fentavel.co.presenter.activity.HomeActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host does: the launcher activity that the package manager resolves from
 * the manifest, then the screen that the splash opens. Run alone, it prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Fails unless the launcher is finishing after two seconds of looper time and its started
     * activity is a HomeActivity. Returns a controller already through setup, so callers can drive
     * pause, stop and destroy themselves.
     */
    static ActivityController<HomeActivity> startFromLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so changing the manifest's launcher
        // entry changes what this starts.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Two seconds of fake time runs the splash's delayed Runnable, which starts HomeActivity
        // and finishes the splash.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return next(splash, HomeActivity.class);
    }

    /** Starts the activity that `from` asked for last, which must be a `type`. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the start request the shadow recorded for `from`; with none recorded this is null,
        // and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps its extras, so the new activity sees exactly
        // what the caller sent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void launcherReachesHomeWithSearchButtonAndDeviceList() throws Exception {
        HomeActivity home = startFromLauncher().get();
        TextView search = home.findViewById(R.id.btnSearch);
        assertEquals("Search", search.getText().toString());
        assertTrue(home.findViewById(R.id.deviceList) instanceof ListView);
        System.out.println(home.getClass().getSimpleName() + " shows:");
        print(home.getWindow().getDecorView());
    }

    /**
     * An invisible or gone view returns before the recursion, so its whole subtree is skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView also matches buttons and other subclasses, so they print their text; a ListView
        // prints only its row count.
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ListView) {
            System.out.println("  ListView: " + ((ListView) view).getCount() + " rows");
        }
        // Depth-first over the children, in child order, so output follows the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
