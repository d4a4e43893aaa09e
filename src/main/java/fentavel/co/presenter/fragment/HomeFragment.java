/*
 * Lets the user discover nearby Bluetooth devices, pick one and open an RFCOMM connection to it,
 * then hands the output stream to PresentationActivity through OutputStreamSingleton. The search
 * button asks to enable Bluetooth if needed and waits for the adapter's on-state broadcast before
 * starting discovery. Discovery broadcasts fill mDeviceList. When discovery finishes, the names
 * are copied into mDeviceNames, the adapter's backing list. Tapping a row connects off the UI
 * thread in an AsyncTask and, on success, starts the presentation screen and finishes this one.
 */
package fentavel.co.presenter.fragment;

import fentavel.co.presenter.MyApplication;
import fentavel.co.presenter.R;
import fentavel.co.presenter.activity.PresentationActivity;
import fentavel.co.presenter.activity.SettingActivity;
import fentavel.co.presenter.model.OutputStreamSingleton;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class HomeFragment extends Fragment {

    private View mRootView;
    private ActionProcessButton mSearch;
    private BluetoothAdapter mBluetoothAdapter;
    private ListView mDeviceListView;
    /**
     * Devices found in the current discovery, in arrival order. List row positions index into this
     * list, so it must stay aligned with mDeviceNames.
     */
    private ArrayList<BluetoothDevice> mDeviceList;
    /**
     * Backing list of mAdapter, rebuilt from mDeviceList only when discovery finishes.
     */
    private ArrayList<String> mDeviceNames;
    private ArrayAdapter<String> mAdapter;
    private BroadcastReceiver mBluetoothState;
    private BroadcastReceiver mDiscoveryResult;
    /**
     * The receivers are kept in fields so a later search or onDestroy can unregister them. Null
     * means the receiver was never registered.
     */
    private BroadcastReceiver mDiscoveryMonitor;

    private void init() {
        mSearch = mRootView.findViewById(R.id.btnSearch);
        mDeviceListView = mRootView.findViewById(R.id.deviceList);
        mDeviceNames = new ArrayList<>();
        // The adapter wraps mDeviceNames itself, so populateListView edits that list in place and
        // notifies the adapter instead of creating a new one.
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_expandable_list_item_1, mDeviceNames);
        mDeviceListView.setAdapter(mAdapter);
        mDeviceListView.setEmptyView(mRootView.findViewById(R.id.empty_list_view));
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mDeviceList = new ArrayList<>();

        AdView adView = mRootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setListeners() {
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableBluetooth();
            }
        });

        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // connect blocks, so it runs in doInBackground. onPreExecute and onPostExecute run
                // on the UI thread and manage the progress dialog.
                AsyncTask<Integer, Void, Boolean> connectionTask = new AsyncTask<Integer, Void, Boolean>() {

                    ProgressDialog progress;

                    @Override
                    protected void onPreExecute() {
                        progress = new ProgressDialog(getActivity());
                        progress.setMessage("Connecting to : " + mDeviceNames.get(position));
                        progress.setIndeterminate(true);
                        progress.setCancelable(false);
                        progress.show();
                    }

                    @Override
                    protected Boolean doInBackground(Integer... params) {
                        // params[0] is the tapped row position passed to execute below.
                        return makeConnection(params[0]);
                    }

                    @Override
                    protected void onPostExecute(Boolean connectionState) {
                        // On success this screen finishes, so back from the presentation screen
                        // does not return here. The dialog is dismissed in both branches.
                        if (connectionState) {
                            Intent i = new Intent(getActivity(), PresentationActivity.class);
                            progress.setMessage("Connected");
                            MyApplication.showToast(getActivity(), "connected to " + mDeviceNames.get(position));
                            startActivity(i);
                            getActivity().finish();
                        } else {
                            MyApplication.showToast(getActivity(), "Incorrect server selected or the server is offline");
                        }
                        progress.dismiss();
                    }

                };

                connectionTask.execute(position);
            }
        });
    }

    /**
     * If Bluetooth is off, the system enable prompt is shown and discovery waits for an
     * ACTION_STATE_CHANGED broadcast reporting STATE_ON. If Bluetooth is already on, discovery
     * starts at once. In both paths the button shows progress and stays disabled until discovery
     * finishes.
     */
    private void enableBluetooth() {
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, MyApplication.ENABLE_BLUETOOTH);
            // A receiver left by an earlier tap is dropped before it is replaced.
            if (mBluetoothState != null)
                getActivity().unregisterReceiver(mBluetoothState);
            mBluetoothState = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra yields -1, which matches no state and is ignored.
                    // Intermediate states, such as turning on, are ignored too.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                    if (state == BluetoothAdapter.STATE_ON) {
                        startDiscovery();
                        Log.d("LOGG", "Started search");
                        mSearch.setProgress(1);
                        mSearch.setEnabled(false);
                    }

                }
            };
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(mBluetoothState, filter);
        } else {
            startDiscovery();
            mSearch.setProgress(1);
            mSearch.setEnabled(false);
        }
    }

    private void startDiscovery() {
        // Starting again while a discovery is running is skipped.
        if (!mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.startDiscovery();

        // Receivers from an earlier search are dropped before new ones replace them.
        if (mDiscoveryMonitor != null) {
            getActivity().unregisterReceiver(mDiscoveryMonitor);
            getActivity().unregisterReceiver(mDiscoveryResult);
        }

        mDiscoveryResult = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Repeated ACTION_FOUND reports for the same device are dropped, so each device is
                // listed once.
                if (!mDeviceList.contains(device))
                    mDeviceList.add(device);
            }

        };

        mDiscoveryMonitor = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The old results are cleared, and the list is dimmed and disabled so stale rows
                // cannot be tapped while mDeviceList is refilled.
                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    mDeviceList.clear();
                    mDeviceListView.setEnabled(false);
                    mDeviceListView.setAlpha(0.5f);
                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    mSearch.setProgress(0);
                    mSearch.setEnabled(true);
                    mDeviceListView.setEnabled(true);
                    mDeviceListView.setAlpha(1.0f);

                    populateListView();
                    Log.d("DeviceList", mDeviceList.toString());
                }
            }
        };
        // The same monitor is registered once for each action. A single unregisterReceiver call
        // later removes both registrations.
        getActivity().registerReceiver(mDiscoveryMonitor, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        getActivity().registerReceiver(mDiscoveryMonitor, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        getActivity().registerReceiver(mDiscoveryResult, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    private void populateListView() {
        mDeviceNames.clear();
        for (BluetoothDevice device : mDeviceList) {
            // devices without a resolved name are listed by their address
            String name = device.getName();
            mDeviceNames.add(name != null ? name : device.getAddress());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the AsyncTask background thread. Any exception, including an out-of-range position,
     * returns false after closing a partly opened socket. On success, the socket's stream is
     * stored for PresentationActivity.
     */
    private boolean makeConnection(int position) {
        UUID uuid = java.util.UUID.fromString(MyApplication.UUID);

        boolean connection = false;
        BluetoothSocket clientSocket = null;

        try {
            BluetoothDevice device = mDeviceList.get(position);
            // The remote device must advertise MyApplication.UUID in its service record. Otherwise
            // connect throws, the socket is closed and false is returned.
            clientSocket = device.createRfcommSocketToServiceRecord(uuid);
            clientSocket.connect();
            OutputStream out = clientSocket.getOutputStream();
            OutputStreamSingleton.setOutputStream(out);
            connection = true;
        } catch (Exception e) {
            connection = false;
            try {
                if (clientSocket != null)
                    clientSocket.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }

        return connection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Lets this fragment add the home menu through onCreateOptionsMenu.
        setHasOptionsMenu(true);

        mRootView = inflater.inflate(R.layout.fragment_home, container, false);

        // init must run before setListeners, which attaches listeners to the views init looks up.
        init();
        setListeners();

        return mRootView;
    }

    @Override
    public void onDestroy() {

        // Each receiver still registered is removed from the host activity, so no broadcasts reach
        // this fragment after it is destroyed.
        if (mBluetoothState != null)
            getActivity().unregisterReceiver(mBluetoothState);
        if (mDiscoveryMonitor != null)
            getActivity().unregisterReceiver(mDiscoveryMonitor);
        if (mDiscoveryResult != null)
            getActivity().unregisterReceiver(mDiscoveryResult);

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens SettingActivity and share opens the system share chooser. Other items
        // fall through to the default handling.
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                return true;
            case R.id.action_share:
                new MyApplication().shareApp(getActivity());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
