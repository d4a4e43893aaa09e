/*
 * Holds the command strings and the RFCOMM service UUID shared by the Bluetooth remote code, plus
 * helpers to show a toast, turn Bluetooth off, share the app and open an email chooser. The static
 * members are used without an instance. shareApp and sendEmail are instance methods that callers
 * reach by constructing this class directly, not through the running Application object.
 */
package fentavel.co.presenter;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.widget.Toast;

public class MyApplication extends Application {

    /**
     * These texts are written as raw bytes to the connected Bluetooth stream, so the receiving
     * side must recognise exactly these strings.
     */
    public static final String NEXT_SLIDE = "xnextslide";
    public static final String PREV_SLIDE = "xprevslide";
    public static final String PAUSE_SLIDE = "xpauseslideW";
    /**
     * Request code passed with the enable-Bluetooth intent to startActivityForResult.
     */
    public static final int ENABLE_BLUETOOTH = 0;
    /**
     * The client socket connects to this service record UUID, so the remote device must advertise
     * the same value.
     */
    public static final String UUID = "31476002-6c0b-11e3-836d-d231feb1dc81";

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Disables the default adapter only when it is enabled. Screens call it on exit when the
     * user's Bluetooth setting is on.
     */
    public static void switchOffBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
    }

    public void shareApp(Context c) {
        String shareBody = "Hey check this app out.\nThe most easy presentation app\n";
        shareBody += "https://play.google.com/store/apps/details?id=fentavel.co.presenter \n\n";
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Presenter by Example Labs");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        c.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * The body is prefilled with the device manufacturer, model and OS release. The context is
     * cast to Activity, so a non-Activity context throws ClassCastException.
     */
    public void sendEmail(Context context, String title, String subject,String mailto) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        String deviceInfo = "Device information : " + manufacturer + " " + model + " " + version;
        ShareCompat.IntentBuilder.from((Activity) context)
                .setType("message/rfc822")
                .addEmailTo(mailto)
                .setSubject(subject)
                .setText(deviceInfo + "\n\n")
                .setChooserTitle(title)
                .startChooser();
    }
}
