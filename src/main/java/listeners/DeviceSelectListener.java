package listeners;

/**
 * A pick from the make or model list: its name, whether it is a make, and its id.
 */
public interface DeviceSelectListener {

    void onDeviceSelected(String name, boolean isMake, int id);
}
