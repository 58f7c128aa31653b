/*
 * Decides, for each of up to two connected devices, whether it supports firmware upgrade, a given
 * capability code, or counts as a Sabine device. The name lists are filled once in the static
 * block. The single instance keeps only the device names, set through setDeviceName. Every check
 * is an exact, case-sensitive string match of the stored name against a list.
 */
package app.device;

import com.solvifen.swiss.provide.utils.SWLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备参数
 */
public class DeviceCapabilities {
	/**
	 * Created eagerly and reached only through getInstance, since the constructor is private.
	 */
	private static DeviceCapabilities instance = new DeviceCapabilities();
	/**
	 * Maps a capability code to the device names that support it. Only codes 16, 100, 101 and 26
	 * have entries, and checkCapability treats every other code as supported by any device.
	 */
	private static Map<Integer, List<String>> capabilityNames = new HashMap<>(10);
	private static List<String> dfuSupportedNames = new ArrayList<>(4);
	private static List<String> sabineNames = new ArrayList<>(15);
	/**
	 * Indexed by the device argument, so only 0 and 1 are valid. A slot stays null until
	 * setDeviceName fills it, and no list holds null, so an unnamed device fails every membership
	 * test.
	 */
	private String[] deviceNames = new String[2];

	public static DeviceCapabilities getInstance() {
		return instance;
	}

	static {
		dfuSupportedNames.addAll(Arrays.asList(new String[] { "青禾K歌", "SmartMike+", "SmartMike Classic", "AudioWow", "OnyxGO", "SmartMikeSilver", "Veloxa-BTW", "AudioWow B2", "SmarterMike+", "AudioWow S1" }));

		capabilityNames.put(16, Arrays.asList(new String[] { "Norvale SMIC", "Norvale SOLO", "青禾K歌", "明浪美音W800K", "Brightwave Karaoke W800K", "AudioWow", "OnyxGO", "AudioWow B2",
				"AudioWow S1" }));

		capabilityNames.put(100, Arrays.asList(new String[] { "Norvale SOLO", "青禾K歌", "明浪美音W800K", "Brightwave Karaoke W800K", "AudioWow", "OnyxGO", "AudioWow B2", "AudioWow S1" }));

		capabilityNames.put(101, Arrays.asList(new String[] { "Norvale SOLO", "青禾K歌", "明浪美音W800K", "Brightwave Karaoke W800K", "AudioWow", "OnyxGO", "AudioWow B2", "AudioWow S1" }));

		capabilityNames.put(26, Arrays.asList(new String[] { "Norvale SOLO", "青禾K歌", "明浪美音W800K", "Brightwave Karaoke W800K", "AudioWow", "OnyxGO", "AudioWow B2", "AudioWow S1" }));

		sabineNames.addAll(Arrays.asList(new String[] { "Norvale ALAYA", "Norvale ALAYA Pro", "Norvale SMIC", "Norvale SOLO", "青禾K歌", "Brightwave Karaoke W800K", "明浪美音W800K", "AudioWow",
				"OnyxGO", "ARENA", "SmartMikeSilver", "Tallon SmartMic", "AudioWow B2", "SmarterMike+", "AudioWow S1", "SmartMike Classic" }));
	}


	public void setDeviceName(String deviceName, int device) {
		this.deviceNames[device] = deviceName;
	}

	/**
	 * Returns true when the name is missing from the list, so true means the upgrade is not
	 * supported.
	 */
	protected boolean checkDfuSupport(int device) {
		if ((dfuSupportedNames != null) && (!dfuSupportedNames.isEmpty())) {
			if (!dfuSupportedNames.contains(this.deviceNames[device])) {
				SWLog.i("the device does not support DfuUpgrade !");
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true only when the code has a list that lacks the name. Code 100 with "Norvale SMIC"
	 * gives true; code 16 with the same name, or any unlisted code, gives false.
	 */
	protected boolean checkCapability(int capability, int device) {
		if ((capabilityNames != null) && (!capabilityNames.isEmpty()) && (capabilityNames.containsKey(Integer.valueOf(capability)))) {
			List<String> devices = (List<String>) capabilityNames.get(Integer.valueOf(capability));
			if (!devices.contains(this.deviceNames[device])) {
				SWLog.i("the device does not support !");
				return true;
			}
		}
		return false;
	}

	/**
	 * True unless the ANS level (parameter 34) has a name list that leaves the device out; no
	 * list names it, so every device handles noise suppression itself.
	 */
	public boolean isNsHandledByDevice(int device) {
		return !checkCapability(34, device);
	}

	public boolean isSabineDevice(int device) {
		if ((sabineNames != null) && (!sabineNames.isEmpty())) {
			return sabineNames.contains(this.deviceNames[device]);
		}
		return false;
	}

	private DeviceCapabilities() {
	}
}
