package fendevex.callback;

/** Bluetooth state, as found when the mesh layer needs the radio. */
public interface OnPermissionListener {

    void onBluetoothDisable();

    void onBluetoothEnable();
}
