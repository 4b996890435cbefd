package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/** Bluetooth headset detection for calls. */
public final class BluetoothHelper {
    private static BluetoothAdapter adapter;

    public static void init(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** True when the device has Bluetooth and it is on. */
    public static boolean isAvailable() {
        return adapter != null && adapter.isEnabled();
    }

    /** True when a headset is connected. */
    public static boolean isConnected() {
        return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }
}
