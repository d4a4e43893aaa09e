/*
 * Tests the device search on HomeActivity by faking the Bluetooth adapter and sending its
 * discovery broadcasts by hand. The list fills only when discovery finishes. Each address appears
 * once, under its name or, without one, its address. A new search replaces the old results. The
 * static helpers build named shadow devices and run a whole search, and PresentationTest reuses
 * them.
 */
package fentavel.co.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dd.processbutton.iml.ActionProcessButton;

import fentavel.co.presenter.activity.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * A null name is allowed; the list then shows the address.
     */
    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    static void broadcast(String action) {
        broadcast(new Intent(action));
    }

    /**
     * sendBroadcast only queues delivery; idling the main looper runs the receivers before the
     * caller asserts.
     */
    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    static void found(BluetoothDevice device) {
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Taps Search with Bluetooth on; the adapter reports the devices, then the end of the scan. */
    static void search(HomeActivity home, BluetoothDevice... devices) {
        // With Bluetooth on, the click starts discovery straight away instead of asking to enable
        // it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        home.findViewById(R.id.btnSearch).performClick();
        // Discovery start and finish are broadcast here by hand, around the found devices, in the
        // order the system sends them.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        for (BluetoothDevice device : devices) {
            found(device);
        }
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    }

    /**
     * Rows are read back as Strings from the list's adapter; a non-String item fails the cast.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    @Test
    public void searchListsEachFoundDeviceOnceByNameOrAddress() throws Exception {
        HomeActivity home = AppStartTest.startFromLauncher().get();
        ActionProcessButton button = home.findViewById(R.id.btnSearch);
        ListView list = home.findViewById(R.id.deviceList);
        View empty = home.findViewById(R.id.empty_list_view);
        // Before any search, only the empty view shows.
        assertEquals(View.VISIBLE, empty.getVisibility());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        button.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // While scanning, the button has progress 1 and is disabled, and the list is disabled and
        // dimmed to half alpha.
        assertEquals(1, button.getProgress());
        assertFalse(button.isEnabled());
        assertFalse(list.isEnabled());
        assertEquals(0.5f, list.getAlpha(), 0);
        BluetoothDevice laptop = device("00:11:22:33:44:55", "Laptop");
        found(laptop);
        // The nameless device is listed by its address, and the second laptop report has the same
        // address and is dropped. The rows keep discovery order.
        found(device("00:11:22:33:44:66", null));
        found(laptop);
        found(device("00:11:22:33:44:77", "Desktop"));
        // Found devices are held back until discovery finishes.
        assertTrue(rows(list).isEmpty());
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        assertEquals(Arrays.asList("Laptop", "00:11:22:33:44:66", "Desktop"), rows(list));
        assertEquals(0, button.getProgress());
        assertTrue(button.isEnabled());
        assertTrue(list.isEnabled());
        assertEquals(1f, list.getAlpha(), 0);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // A second search replaces the earlier three rows with its one result.
        search(home, device("00:11:22:33:44:88", "Projector PC"));
        assertEquals(Arrays.asList("Projector PC"), rows(list));
    }

    @Test
    public void searchWithBluetoothOffAsksToEnableAndScansOnlyOnceItIsOn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        HomeActivity home = AppStartTest.startFromLauncher().get();
        ActionProcessButton button = home.findViewById(R.id.btnSearch);

        button.performClick();
        // With Bluetooth off, the click asks to enable it through startActivityForResult instead
        // of scanning.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // TURNING_ON does not start a scan; only STATE_ON does, and then the button shows progress
        // and is disabled.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        assertFalse(adapter.isDiscovering());
        assertEquals(0, button.getProgress());

        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(adapter.isDiscovering());
        assertEquals(1, button.getProgress());
        assertFalse(button.isEnabled());
    }
}
