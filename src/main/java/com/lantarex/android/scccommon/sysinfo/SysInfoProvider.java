/*
 * Collects device facts (app build, Android ID, battery, radio, memory, storage, running processes
 * and installed packages) into SysInfoCategories tables and lists. It also carries out kill,
 * uninstall and clear-data actions on items named in those tables. The constructor starts a
 * battery receiver and a signal-strength listener, and their latest values are cached in fields
 * that the power and radio builders read later. buildCategories must run before getData, because
 * it fills the provider map and the stored categories that getData works on. getData rebuilds one
 * subcategory through its provider and swaps it in before asking the categories for data, so each
 * request sees current values.
 */
package com.lantarex.android.scccommon.sysinfo;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lantarex.android.scccommon.ThinSessionController;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories.DataFormat;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories.Subcategory.ActionDefinition;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.DeviceInfo;
import com.lantarex.android.util.StringCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysInfoProvider
{
	/**
	 * Used for system services, the package manager and permission checks by every builder and
	 * action.
	 */
	private Context context;
	private SysInfoCategories categories;
	/**
	 * Set by buildCategories and kept for later getData rebuilds. When true, the process and app
	 * tables gain ItemID and Actions columns and the subcategories gain action definitions.
	 */
	private boolean detailed;
	/**
	 * Extras of the most recent battery-changed broadcast. It stays null until the receiver first
	 * runs, and until then every power value reads "Unknown".
	 */
	private Bundle batteryExtras;
	/**
	 * Last reading from the signal-strength listener, null until the first callback. Only the CDMA
	 * branch of the radio builder reads it.
	 */
	private SignalStrength signalStrength;

	/**
	 * Keyed by subcategory name, which is the part after the dot in a getData request. Each call
	 * to buildCategories overwrites the entries with new provider objects.
	 */
	private HashMap<String, SubcategoryProvider> providers = new HashMap<String, SubcategoryProvider>();

	/**
	 * Rebuilds one subcategory on demand, so getData can refresh a single subcategory without
	 * rebuilding the rest.
	 */
	private interface SubcategoryProvider
	{
		public SysInfoCategories.Subcategory createSubcategory();
	}

	/**
	 * Registers for battery-changed broadcasts and signal-strength callbacks; their payloads are
	 * stored in fields for the power and radio builders.
	 */
	public SysInfoProvider(Context context)
	{
		this.context = context;

		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				batteryExtras = intent.getExtras();
			}
		};
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// The phone-state listener needs a Looper on the creating thread, so one is prepared when
		// the calling thread has none.
		if(Looper.myLooper() == null)
		{
			Looper.prepare();
		}

		PhoneStateListener listener = new PhoneStateListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength)
			{
				SysInfoProvider.this.signalStrength = signalStrength;
			}
		};
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_SIGNAL_STRENGTHS is the only event requested, so onSignalStrengthsChanged is the
		// only callback this listener gets.
		manager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * Calls each builder once for the initial contents and registers a provider under that
	 * subcategory's name. Four categories with ids 1 to 4 are built. Subcategory ids restart
	 * inside each category, for example General is 1 under Overview and Device Info is 1 under the
	 * system snapshot.
	 */
	public SysInfoCategories buildCategories(int detail)
	{
		// Set before any builder runs, since the process and app builders read it to choose their
		// column layout.
		detailed = detail > 0;

		SysInfoCategories categories = new SysInfoCategories();

		SysInfoCategories.Subcategory general = createGeneralSubcategory();
		providers.put(general.getName(), new GeneralProvider());

		SysInfoCategories.Subcategory power = createPowerSubcategory();
		providers.put(power.getName(), new PowerProvider());

		SysInfoCategories.Subcategory radio = createRadioSubcategory();
		providers.put(radio.getName(), new RadioProvider());

		SysInfoCategories.Subcategory memory = createMemorySubcategory();
		providers.put(memory.getName(), new MemoryProvider());

		SysInfoCategories.Subcategory storage = createStorageSubcategory();
		providers.put(storage.getName(), new StorageProvider());

		SysInfoCategories.Subcategory installedApps = createInstalledAppsSubcategory();
		providers.put(installedApps.getName(), new InstalledAppsProvider());

		SysInfoCategories.Subcategory processList = createProcessSubcategory();
		providers.put(processList.getName(), new ProcessListProvider());

		SysInfoCategories.Subcategory deviceInfo = createDeviceInfoSubcategory();
		providers.put(deviceInfo.getName(), new DeviceInfoProvider());

		SysInfoCategories.Subcategory billingIdentifiers = createBillingSubcategory();
		providers.put(billingIdentifiers.getName(), new BillingIdentifiersProvider());

		SysInfoCategories.Category overview = new SysInfoCategories.Category(1, "Overview");
		SysInfoCategories.Category applications = new SysInfoCategories.Category(2, "Applications");
		SysInfoCategories.Category systemSnapshot = new SysInfoCategories.Category(3, "csi_system_snapshot");
		SysInfoCategories.Category fullSysInfo = new SysInfoCategories.Category(4, "csi_system_snapshot_full");

		overview.addSubcategory(general, power, radio, memory, storage);
		applications.addSubcategory(processList, installedApps);
		systemSnapshot.addSubcategory(deviceInfo, billingIdentifiers);
		// The full snapshot reuses the same subcategory objects already added to the overview and
		// applications categories rather than building copies.
		fullSysInfo.addSubcategory(general, power, radio, memory, storage, installedApps);

		categories.addCategory(overview, applications, systemSnapshot, fullSysInfo);

		// Kept so getData can replace subcategories in place and read from the result.
		this.categories = categories;
		return categories;
	}

	/**
	 * Builds the name-value list for the General entry: app build, Android ID, brand,
	 * manufacturer, model, OS release, screen and uptime.
	 */
	protected SysInfoCategories.Subcategory createGeneralSubcategory()
	{
		Map<String, Object> props = new HashMap<String, Object>();

		try
		{
			// Reads the version name of this app's own package; if the package lookup fails the
			// value becomes "Unknown".
			PackageInfo i = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			props.put("Build", i.versionName);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			BlogLogger.errorStackTrace(this, e);
			props.put("Build", "Unknown");
		}

		// If the Android ID read throws, the failure is logged as a warning and the key is left
		// out of the map.
		try
		{
			props.put("Android ID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		catch(Exception e)
		{
			BlogLogger.warnStackTrace(this, e);
		}

		props.put("Carrier", Build.BRAND);
		props.put("Device Manufacturer", Build.MANUFACTURER);
		props.put("Device Name", Build.MODEL + " (" + Build.DEVICE + ")"); // model
		props.put("OS Version", Build.VERSION.RELEASE);

		// Width and height are in pixels. xdpi is the display's reported horizontal density, so
		// the text reads like "1080 x 1920 @ 401.0dpi".
		DisplayMetrics dMetrics = new DisplayMetrics();
		Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(dMetrics);

		props.put("Device Screen", String.valueOf(dMetrics.widthPixels) + " x " + dMetrics.heightPixels + " @ " + dMetrics.xdpi + "dpi");

		// The doubled percent gives a literal percent sign, so this yields the pattern "%02d",
		// which pads each field to two digits.
		String intFormat = String.format("%%0%dd", 2);
		// Time since boot, including deep sleep. Worked example: 93784000 ms becomes 93784 s;
		// 93784 % 60 = 4 gives "04"; 1563 minutes % 60 = 3 gives "03"; 26 hours gives "26", for
		// "26:03:04".
		long lNowMillis = SystemClock.elapsedRealtime();
		lNowMillis = lNowMillis / 1000;

		// Holding the remainder in an Object boxes it as a Long, which the %d conversion accepts.
		Object o = lNowMillis % 60;
		String secondsUp = String.format(intFormat, o);

		lNowMillis = lNowMillis / 60;
		o = lNowMillis % 60;
		String minutesUp = String.format(intFormat, o);

		// Hours are not wrapped into days, so 100 hours prints as "100" and the field widens past
		// two digits.
		lNowMillis = lNowMillis / 60;
		o = lNowMillis;
		String hoursUp = String.format(intFormat, o);

		String uptime = hoursUp + ":" + minutesUp + ":" + secondsUp;
		props.put("Uptime", uptime);

		return SysInfoCategories.Subcategory.getListSubcategory(1, "General", props);
	}

	/**
	 * Turns the cached battery extras into text for the Power entry.
	 */
	protected SysInfoCategories.Subcategory createPowerSubcategory()
	{
		String health = "Unknown";
		String level = "Unknown";
		String status = "Unknown";
		String technology = "Unknown";
		String temperature = "Unknown";
		String voltage = "Unknown";
		String plugged = "Unknown";

		if(this.batteryExtras != null)
		{
			int iHealth = this.batteryExtras.getInt(BatteryManager.EXTRA_HEALTH, -1);
			int iLevel = this.batteryExtras.getInt(BatteryManager.EXTRA_LEVEL, -1);
			int iScale = this.batteryExtras.getInt(BatteryManager.EXTRA_SCALE, -1);
			int iStatus = this.batteryExtras.getInt(BatteryManager.EXTRA_STATUS, -1);
			int iPlugged = this.batteryExtras.getInt(BatteryManager.EXTRA_PLUGGED, -1);

			// Converts the level to a percentage using integer math, for example level 45 and
			// scale 50 give 4500 / 50 = "90". The guard skips missing values and avoids dividing
			// by a zero scale.
			if(iLevel >= 0 && iScale > 0)
			{
				level = Long.toString(iLevel * 100 / iScale);
			}

			// BATTERY_HEALTH_UNKNOWN, a missing value (-1) and any code not matched here all leave
			// health as "Unknown".
			if(iHealth == BatteryManager.BATTERY_HEALTH_DEAD)
			{
				health = "Dead";
			}
			else if(iHealth == BatteryManager.BATTERY_HEALTH_GOOD)
			{
				health = "Good";
			}
			else if(iHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT)
			{
				health = "Overheated";
			}
			else if(iHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
			{
				health = "Over-voltage";
			}
			else if(iHealth == BatteryManager.BATTERY_HEALTH_UNKNOWN)
			{
			}
			else if(iHealth == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
			{
				health = "Unspecified Failure";
			}

			// BATTERY_STATUS_UNKNOWN and unmatched codes leave status as "Unknown".
			if(iStatus == BatteryManager.BATTERY_STATUS_CHARGING)
			{
				status = "Charging";
			}
			else if(iStatus == BatteryManager.BATTERY_STATUS_DISCHARGING)
			{
				status = "Discharging";
			}
			else if(iStatus == BatteryManager.BATTERY_STATUS_FULL)
			{
				status = "Full";
			}
			else if(iStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
			{
				status = "Not Charging";
			}
			else if(iStatus == BatteryManager.BATTERY_STATUS_UNKNOWN)
			{
			}

			// Bundle.getString returns null when the extra is absent, so technology can be null in
			// the map.
			technology = this.batteryExtras.getString(BatteryManager.EXTRA_TECHNOLOGY);

			// The extra is in tenths of a degree, so 287 becomes "28.7 C". A missing extra reads
			// -1 and prints as "-0.1 C".
			double temp = (double)this.batteryExtras.getInt(BatteryManager.EXTRA_TEMPERATURE, -1) / (double)10;
			temperature = Double.toString(temp) + " C";

			// The extra is in millivolts, so 4123 becomes "4.123 V". A missing extra prints as
			// "-0.001 V".
			double volt = (double)this.batteryExtras.getInt(BatteryManager.EXTRA_VOLTAGE, -1) / (double)1000;
			voltage = Double.toString(volt) + " V";

			// Zero means no external power. Plug values other than AC and USB, and the -1 default,
			// stay "Unknown".
			if(iPlugged == 0)
			{
				plugged = "On Battery";
			}
			else if(iPlugged == BatteryManager.BATTERY_PLUGGED_AC)
			{
				plugged = "On AC Power";
			}
			else if(iPlugged == BatteryManager.BATTERY_PLUGGED_USB)
			{
				plugged = "On USB Power";
			}
		}

		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Battery Charge", level);
		props.put("Battery Health", health);
		props.put("Battery Status", status);
		props.put("Battery Technology", technology);
		props.put("Battery Temperature", temperature);
		props.put("Battery Voltage", voltage);
		props.put("Power Source", plugged);

		return SysInfoCategories.Subcategory.getListSubcategory(2, "Power", props);
	}

	protected SysInfoCategories.Subcategory createRadioSubcategory()
	{
		Map<String, Object> props = new HashMap<String, Object>();
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// The phone number is read when READ_PHONE_NUMBERS is granted. On API level Q and below,
		// READ_PHONE_STATE alone also lets it through.
		if(context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) ==
		   PackageManager.PERMISSION_GRANTED ||
		  (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q &&
		   context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
		   PackageManager.PERMISSION_GRANTED))
		{
			props.put("Phone Number", manager.getLine1Number());
		}

		// Phone types other than the three listed, such as SIP, add no Phone Type entry.
		switch(manager.getPhoneType())
		{
		case TelephonyManager.PHONE_TYPE_CDMA:
			props.put("Phone Type", "CDMA");

			if(this.signalStrength != null)
			{
				// Uses the last cached signal reading and is skipped until the listener has fired
				// at least once.
				props.put("CDMA RSSI (dBm)", Integer.toString(this.signalStrength.getCdmaDbm()));
			}
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			props.put("Phone Type", "GSM");
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			props.put("Phone Type", "None");
			break;
		}

		props.put("Network Operator", manager.getNetworkOperatorName());
		props.put("Network Operator Code", manager.getNetworkOperator());

		// Network type is only read when READ_PHONE_STATE is granted. Any type not listed, for
		// example LTE, hits the default branch and is stored as an empty string.
		if(context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
		   PackageManager.PERMISSION_GRANTED)
		{
			String netTypeString = "";

			switch(manager.getNetworkType())
			{
			case TelephonyManager.NETWORK_TYPE_CDMA:
				netTypeString = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				netTypeString = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				netTypeString = "EVDO r0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				netTypeString = "EVDO rA";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				netTypeString = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				netTypeString = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				netTypeString = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				netTypeString = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				netTypeString = "IDEN";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				netTypeString = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				netTypeString = "Unknown";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				netTypeString = "1xRTT";
				break;
			default:
				break;
			}

			props.put("Network Type", netTypeString);
		}

		return SysInfoCategories.Subcategory.getListSubcategory(3, "Radio", props);
	}

	/**
	 * Reports available system memory in bytes as a decimal string.
	 */
	protected SysInfoCategories.Subcategory createMemorySubcategory()
	{
		Map<String, Object> props = new HashMap<String, Object>();
		ActivityManager manager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memInfo);

		props.put("Free Bytes", Long.toString(memInfo.availMem));

		return SysInfoCategories.Subcategory.getListSubcategory(4, "Memory", props);
	}

	protected SysInfoCategories.Subcategory createStorageSubcategory()
	{
		List<List<Object>> storageTableRows = new ArrayList<List<Object>>();

		// Row order is the system root directory first, followed by each external storage
		// directory returned by the helper.
		File[] sdcards = DeviceInfo.getExternalStorageDirs(this.context);
		int sdcount = sdcards.length;
		File[] total = new File[1 + sdcount];
		total[0] = Environment.getRootDirectory();

		System.arraycopy(sdcards, 0, total, 1, sdcards.length);

		for(int i = 0; i < (total.length); i++)
		{
			File mount = total[i];
			List<Object> dataRow = new ArrayList<Object>();
			dataRow.add(mount.getAbsolutePath());

			StatFs stat = new StatFs(mount.getAbsolutePath());
			long blockSize = stat.getBlockSize();
			// getBlockSize returns a long, so the product is computed in long and does not
			// overflow int on large volumes.
			long total_bytes = stat.getBlockCount() * blockSize;
			// getFreeBlocks counts every free block, including blocks reserved from normal apps,
			// so Free can exceed what apps can actually write.
			long avail_bytes = stat.getFreeBlocks() * blockSize;

			dataRow.add(Long.toString(total_bytes));
			dataRow.add(Long.toString(avail_bytes));

			// Example: total 1000 and free 250 give 750 * 100 / 1000 = 75.0, stored as "75". If
			// total is 0 the division gives NaN, which the int cast turns into 0.
			double perc_used = (total_bytes - avail_bytes);
			perc_used *= 100;
			perc_used /= total_bytes;

			dataRow.add(Long.toString((int)perc_used));

			storageTableRows.add(dataRow);
		}

		// The first column has no format. Size and Free are shown as bytes and Used as a percent,
		// matching the four values added to each row.
		return SysInfoCategories.Subcategory.getTableSubcategory(5, "Storage",
				new SysInfoCategories.Table(
						new String[] { "Device", "Size", "Free", "Used" },
						new DataFormat[] { null, DataFormat.BYTES,
								DataFormat.BYTES, DataFormat.PERCENT },
						storageTableRows));
	}

	/**
	 * Smaller list for the system snapshot category. On failure it logs only a message, with no
	 * stack trace, and leaves out the Android ID.
	 */
	protected SysInfoCategories.Subcategory createDeviceInfoSubcategory()
	{
		Map<String, Object> props = new HashMap<String, Object>();

		props.put("Device Name", Build.MODEL + " (" + Build.DEVICE + ")"); // model

		try
		{
			props.put("Android ID", Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		catch(Exception e)
		{
			BlogLogger.warn(this, "Unable to get android ID string."); //$NON-NLS-1$
		}

		props.put("Version OS", Build.VERSION.RELEASE);

		return SysInfoCategories.Subcategory.getListSubcategory(1, "Device Info", props);
	}

	/**
	 * Uses the same permission rule as the radio builder. With neither permission the list comes
	 * back empty.
	 */
	protected SysInfoCategories.Subcategory createBillingSubcategory()
	{
		Map<String, Object> props = new HashMap<String, Object>();

		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) ==
		   PackageManager.PERMISSION_GRANTED ||
		  (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q &&
		   context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
		   PackageManager.PERMISSION_GRANTED))
		{
			props.put("Phone Number", manager.getLine1Number());
		}

		return SysInfoCategories.Subcategory.getListSubcategory(2, "Billing Identifiers", props); //$NON-NLS-1$
	}

	/**
	 * Builds the running-process table. It uses the ActivityManager list when this package holds
	 * REAL_GET_TASKS, and otherwise parses the output of the ps command.
	 */
	protected SysInfoCategories.Subcategory createProcessSubcategory()
	{
		PackageManager pkgManager = this.context.getPackageManager();
		ActivityManager manager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
		List<List<Object>> dataRows = new ArrayList<List<Object>>();
		// The process list is fetched before the permission check, but only the privileged branch
		// uses it.
		List<ActivityManager.RunningAppProcessInfo> screenedProcList = manager.getRunningAppProcesses();

		if(pkgManager.checkPermission("android.permission.REAL_GET_TASKS", this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
		{
			BlogLogger.info(this, "Using privileged process list.");

			for(ActivityManager.RunningAppProcessInfo procInfo : screenedProcList)
			{
				List<Object> rowData = new ArrayList<Object>();
				ApplicationInfo appInfo = null;

				try
				{
					// The process name is looked up as a package name. Processes whose names are
					// not package names, such as "pkg:remote", fall into the catch and get an
					// empty label.
					appInfo = pkgManager.getApplicationInfo(procInfo.processName, 0);
					String label = pkgManager.getApplicationLabel(appInfo).toString();
					rowData.add(label);
				}
				catch(Exception e)
				{
					rowData.add("");
				}

				rowData.add(procInfo.processName);
				rowData.add(Integer.toString(procInfo.uid));

				String importance = "";

				// Importance codes not listed here leave State as an empty string.
				switch(procInfo.importance)
				{
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
					importance = "Background";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
					importance = "Empty";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
					importance = "Foreground";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
					importance = "Service";
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
					importance = "Visible";
					break;
				default:
					break;
				}

				rowData.add(importance);

				// In detailed mode the process name becomes the ItemID that performAction later
				// hands to killProcess. Only background processes are offered the "kill" action.
				if(this.detailed)
				{
					String ident = String.valueOf(procInfo.processName);
					rowData.add(ident);

					ArrayList<String> actions = new ArrayList<String>();

					if(procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
					{
						actions.add("kill");
					}

					rowData.add(StringCodec.encodeList(actions));
				}

				dataRows.add(rowData);
			}
		}
		else
		{
			BlogLogger.info(this, "Using limited process list.");

			Process top = null;
			BufferedReader reader = null;
			try
			{
				// Each output line is split on runs of spaces. The code treats field 0 as the
				// owner, field 5 as "bg" or "fg" and field 9 as the name.
				top = Runtime.getRuntime().exec("toolbox ps -P");
				reader = new BufferedReader(new InputStreamReader(top.getInputStream()));
				String line = "";

				while((line = reader.readLine()) != null)
				{
					List<Object> rowData = new ArrayList<Object>();
					String[] item = line.split(" +");

					// Lines need at least ten fields and an owner like "u0_a57". Header lines,
					// system-owned processes and the ps process itself (named "toolbox") are
					// skipped.
					if(item.length > 9 && item[0].matches("u\\d+_a\\d+") && !item[9].equals("toolbox"))
					{
						ApplicationInfo appInfo = null;

						try
						{
							// Only NameNotFoundException is caught here. A failed lookup leaves
							// appInfo null, which the UserID step below checks.
							appInfo = pkgManager.getApplicationInfo(item[9], 0);
							rowData.add(appInfo.loadLabel(pkgManager));
						}
						catch(PackageManager.NameNotFoundException e)
						{
							rowData.add("");
						}

						rowData.add(item[9]);

						// When the package is unknown, UserID holds the raw owner text; otherwise
						// it holds the numeric uid as an Integer. The column therefore mixes
						// types.
						if(appInfo == null)
						{
							rowData.add(item[0]);
						}
						else
						{
							rowData.add(Integer.valueOf(appInfo.uid));
						}

						// Only "bg" and "fg" are translated; any other policy text gives an empty
						// State.
						switch(item[5])
						{
						case "bg":
							rowData.add("Background");
							break;
						case "fg":
							rowData.add("Foreground");
							break;
						default:
							rowData.add("");
						}

						if(this.detailed)
						{
							String ident = item[9];
							rowData.add(ident);

							ArrayList<String> actions = new ArrayList<String>();
							if(item[5].equals("bg"))
							{
								actions.add("kill");
							}

							rowData.add(StringCodec.encodeList(actions));
						}

						dataRows.add(rowData);
					}
				}
			}
			catch(IOException e)
			{
				// On a read error, any rows collected so far are kept and still returned.
				BlogLogger.error(this, "Error getting process list.");
			}
			finally
			{
				// The reader close and the process destroy each have their own try, so a failure
				// in one does not skip the other.
				try
				{
					if(reader != null)
					{
						reader.close();
					}
				}
				catch(Exception e)
				{
					BlogLogger.error(this, "Error closing and destroying top process.");
				}
				try
				{
					if(top != null)
					{
						top.destroy();
					}
				}
				catch(Exception e)
				{
					BlogLogger.error(this, "Error closing and destroying top process.");
				}
			}
		}

		// Each row holds four values, or six in detailed mode, so the column names and formats
		// must follow the same flag.
		String[] columnNames = new String[] { "Name",
				"Package",
				"UserID",
				"State" };

		if(this.detailed)
		{
			columnNames = new String[] { "Name",
					"Package",
					"UserID",
					"State",
					"ItemID",
					"Actions" };
		}

		SysInfoCategories.DataFormat[] dataFormat = null;

		if(this.detailed)
		{
			dataFormat = new DataFormat[] { null,
					null,
					null,
					null,
					DataFormat.ITEMID,
					DataFormat.ACTIONS };
		}
		else
		{
			dataFormat = new DataFormat[] { null,
					null,
					null,
					null };
		}

		SysInfoCategories.Subcategory subcat = SysInfoCategories.Subcategory.getTableSubcategory(1, "Process List",
				new SysInfoCategories.Table(columnNames, dataFormat, dataRows));

		if(this.detailed)
		{
			// The definition's id "kill" matches the action string put into each row and the case
			// handled by performAction.
			subcat.getActionDefinitions().add(new SysInfoCategories.Subcategory.ActionDefinition(SysInfoStrings.KILL_PROCESS_LABEL.getText(), SysInfoStrings.KILL_PROCESS_LABEL.getText(), SysInfoStrings.KILL_PROCESS_DESC.getText(), SysInfoStrings.KILL_PROCESS_CONFIRM.getText(), SysInfoCategories.Subcategory.ActionIcon.PROCESS_KILL, "kill"));
		}

		return subcat;
	}

	/**
	 * Lists every installed package with its label, version and whether it requests the
	 * boot-completed permission.
	 */
	protected SysInfoCategories.Subcategory createInstalledAppsSubcategory()
	{
		List<List<Object>> appList = new ArrayList<List<Object>>();
		PackageManager mgr = this.context.getPackageManager();
		// Permissions, signatures, intent filters and receivers are requested, but only the
		// requested permissions are read below.
		List<PackageInfo> packages = mgr.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES | PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RECEIVERS);

		for(PackageInfo installedPackage : packages)
		{
			List<Object> app = new ArrayList<Object>();
			String packageName = installedPackage.packageName;

			if(packageName == null)
			{
				continue;
			}

			try
			{
				// If the label cannot be loaded, the package name is used in its place.
				app.add(installedPackage.applicationInfo.loadLabel(mgr));
			}
			catch(Exception e)
			{
				BlogLogger.warn(this, "Unable to load label for " + packageName);
				app.add(packageName);
			}

			app.add(packageName);
			app.add(installedPackage.versionName);

			// requestedPermissions is null for packages that request nothing. An empty array makes
			// the loop below run zero times.
			if(installedPackage.requestedPermissions == null)
			{
				installedPackage.requestedPermissions = new String[] {};
			}

			// "Yes" only when the package requests RECEIVE_BOOT_COMPLETED. Otherwise it stays
			// empty.
			String configStartup = "";
			for(String permission : installedPackage.requestedPermissions)
			{
				if(permission.equals("android.permission.RECEIVE_BOOT_COMPLETED"))
				{
					configStartup = "Yes";
					break;
				}
			}
			app.add(configStartup);

			// In detailed mode "uninstall" is always offered. "clear_data" is offered only when
			// this app holds CLEAR_APP_USER_DATA.
			if(this.detailed)
			{
				String ident = String.valueOf(packageName);
				app.add(ident);

				ArrayList<String> actions = new ArrayList<String>();
				actions.add("uninstall");

				if(DeviceInfo.hasPermission(this.context, "android.permission.CLEAR_APP_USER_DATA"))
				{
					actions.add("clear_data");
				}

				app.add(StringCodec.encodeList(actions));
			}

			appList.add(app);
		}

		String[] columnNames = new String[] { "Name", "Package", "Version", "Run at Startup" };

		if(this.detailed)
		{
			columnNames = new String[] { "Name", "Package", "Version", "Run at Startup", "ItemID", "Actions" };
		}

		SysInfoCategories.DataFormat[] dataFormat = null;

		if(this.detailed)
		{
			// Run at Startup is marked TRANSLATABLE, presumably so the "Yes" text can be localised
			// on display, while the other plain columns have no format.
			dataFormat = new DataFormat[] { null, null, null, DataFormat.TRANSLATABLE, DataFormat.ITEMID, DataFormat.ACTIONS };
		}
		else
		{
			dataFormat = new DataFormat[] { null, null, null, DataFormat.TRANSLATABLE };
		}

		SysInfoCategories.Subcategory subcat = SysInfoCategories.Subcategory.getTableSubcategory(2, "Installed Applications", new SysInfoCategories.Table(columnNames, dataFormat, appList));

		if(this.detailed)
		{
			subcat.getActionDefinitions().add(new ActionDefinition(SysInfoStrings.UNINSTALL_APP_LABEL.getText(), SysInfoStrings.UNINSTALL_APP_LABEL.getText(), SysInfoStrings.UNINSTALL_APP_DESC.getText(), SysInfoStrings.UNINSTALL_APP_CONFIRM.getText(), SysInfoCategories.Subcategory.ActionIcon.PROGRAM_UNINSTALL, "uninstall"));

			// Repeats the per-row permission check, so a definition exists exactly when rows carry
			// the "clear_data" action.
			if(DeviceInfo.hasPermission(this.context, "android.permission.CLEAR_APP_USER_DATA"))
			{
				subcat.getActionDefinitions().add(new ActionDefinition(SysInfoStrings.CLEAR_DATA_LABEL.getText(), SysInfoStrings.CLEAR_DATA_LABEL.getText(), SysInfoStrings.CLEAR_DATA_DESC.getText(), SysInfoStrings.CLEAR_DATA_CONFIRM.getText(), SysInfoCategories.Subcategory.ActionIcon.SERVICE_RESTART, "clear_data"));
			}
		}

		return subcat;
	}

	/**
	 * Each provider below calls its matching builder, so every getData request rebuilds that
	 * subcategory with fresh values and the current detailed flag.
	 */
	private class GeneralProvider implements SubcategoryProvider
	{
		public SysInfoCategories.Subcategory createSubcategory()
		{
			return createGeneralSubcategory();
		}
	}

	private class PowerProvider implements SubcategoryProvider
	{
		public SysInfoCategories.Subcategory createSubcategory()
		{
			return createPowerSubcategory();
		}
	}

	private class RadioProvider implements SubcategoryProvider
	{
		public SysInfoCategories.Subcategory createSubcategory()
		{
			return createRadioSubcategory();
		}
	}

	private class MemoryProvider implements SubcategoryProvider
	{
		public SysInfoCategories.Subcategory createSubcategory()
		{
			return createMemorySubcategory();
		}
	}

	private class StorageProvider implements SubcategoryProvider
	{
		public SysInfoCategories.Subcategory createSubcategory()
		{
			return createStorageSubcategory();
		}
	}

	private class DeviceInfoProvider implements SubcategoryProvider
	{
		public SysInfoCategories.Subcategory createSubcategory()
		{
			return createDeviceInfoSubcategory();
		}
	}

	private class BillingIdentifiersProvider implements SubcategoryProvider
	{
		public SysInfoCategories.Subcategory createSubcategory()
		{
			return createBillingSubcategory();
		}
	}

	private class ProcessListProvider implements SubcategoryProvider
	{
		public SysInfoCategories.Subcategory createSubcategory()
		{
			return createProcessSubcategory();
		}
	}

	private class InstalledAppsProvider implements SubcategoryProvider
	{
		public SysInfoCategories.Subcategory createSubcategory()
		{
			return createInstalledAppsSubcategory();
		}
	}

	/**
	 * The request must be "category.subcategory" with exactly one dot, for example
	 * "Overview.Power" splits into "Overview" and "Power". "Power" or "a.b.c" throw
	 * IllegalArgumentException.
	 */
	public String getData(String subcat)
	{
		String[] parts = subcat.split("\\.");

		if(parts.length != 2)
		{
			throw new IllegalArgumentException("listing sent to getData is malformed.");
		}

		String category = parts[0];
		String subcategory = parts[1];

		// Only the subcategory name picks the provider. The category name is passed on to replace
		// and to the final lookup.
		SysInfoCategories.Subcategory sub = findSubcategory(subcategory);
		this.categories.replace(category, sub);

		return this.categories.getData(subcat);
	}

	/**
	 * A name with no registered provider makes provider null, and the next call throws
	 * NullPointerException.
	 */
	private SysInfoCategories.Subcategory findSubcategory(String subcategory)
	{
		SubcategoryProvider provider = providers.get(subcategory);
		SysInfoCategories.Subcategory result = provider.createSubcategory();
		return result;
	}

	/**
	 * Returns an ActionResult whose message is empty on success and holds the reason otherwise.
	 * Action strings match those written into the table rows, for example ("kill",
	 * "some.package").
	 */
	public ActionResult performAction(String action, String itemId)
	{
		if(action == null)
		{
			return new ActionResult("Missing action."); //$NON-NLS-1$
		}
		if(action.length() == 0)
		{
			return new ActionResult("Action is blank."); //$NON-NLS-1$
		}
		if(itemId == null)
		{
			return new ActionResult("Missing item."); //$NON-NLS-1$
		}
		if(itemId.length() == 0)
		{
			return new ActionResult("Item is blank."); //$NON-NLS-1$
		}

		switch(action)
		{
		case "kill":
			return killProcess(itemId);
		case "uninstall":
			return uninstallApplication(itemId);
		case "clear_data":
			return clearApplicationData(itemId);
		}

		return new ActionResult("Unknown action.");
	}

	/**
	 * Asks the system to kill background processes of the named package, then checks whether a
	 * process of that name is still listed. If one is, it reports failure.
	 */
	private ActionResult killProcess(String itemId)
	{
		ActivityManager manager = (ActivityManager)this.context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		if(manager == null)
		{
			return new ActionResult("Unable to fetch Activity Manager.");
		}

		manager.killBackgroundProcesses(itemId);

		// With REAL_GET_TASKS the check compares names without regard to case. Without it, field 9
		// of each ps line must match exactly.
		if(DeviceInfo.hasPermission(this.context, "android.permission.REAL_GET_TASKS"))
		{
			List<ActivityManager.RunningAppProcessInfo> appProcs = manager.getRunningAppProcesses();

			for(ActivityManager.RunningAppProcessInfo procInfo : appProcs)
			{
				if(procInfo.processName.equalsIgnoreCase(itemId))
				{
					return new ActionResult("The OS failed to kill the process.");
				}
			}
		}
		else
		{
			Process top = null;
			BufferedReader reader = null;
			try
			{
				top = Runtime.getRuntime().exec("toolbox ps -P");
				reader = new BufferedReader(new InputStreamReader(top.getInputStream()));

				String line = "";

				while((line = reader.readLine()) != null)
				{
					String[] item = line.split(" +");

					if(item.length > 9 && item[9].equals(itemId))
					{
						return new ActionResult("The OS failed to kill the process.");
					}
				}
			}
			catch(IOException e)
			{
				// A read error during the check is only logged, and the method still returns
				// success.
				BlogLogger.error(this, "Error getting process list.");
			}
			finally
			{
				try
				{
					if(reader != null)
					{
						reader.close();
					}
				}
				catch(Exception e)
				{
					BlogLogger.error(this, "Error closing and destroying top process.");
				}
				try
				{
					if(top != null)
					{
						top.destroy();
					}
				}
				catch(Exception e)
				{
					BlogLogger.error(this, "Error closing and destroying top process.");
				}
			}
		}

		return new ActionResult();
	}

	/**
	 * Opens the system uninstall screen for the package. The result is returned as soon as the
	 * screen is started, without waiting for the user's choice.
	 */
	private ActionResult uninstallApplication(String itemId)
	{
		Intent uninstall = new Intent(Intent.ACTION_DELETE);
		uninstall.setData(Uri.parse("package:" + itemId));
		// FLAG_ACTIVITY_NEW_TASK is needed because the context used to start the activity may not
		// be an Activity.
		uninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		this.context.startActivity(uninstall);

		return new ActionResult();
	}

	/**
	 * Finds clearApplicationUserData(String, IPackageDataObserver) through reflection and calls it
	 * with a dynamic proxy as the observer. Success means only that the call returned, not that
	 * the data was cleared.
	 */
	private ActionResult clearApplicationData(String itemId)
	{
		try
		{
			Class<?> clazz = Class.forName("android.content.pm.IPackageDataObserver");
			ActivityManager manager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
			Method m = manager.getClass().getMethod("clearApplicationUserData", new Class[] { String.class, clazz });
			// Every observer callback returns null, so completion reports from the system are
			// ignored.
			InvocationHandler proxy = new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
				{
					return null;
				}
			};

			m.invoke(manager, new Object[] { itemId, java.lang.reflect.Proxy.newProxyInstance(ThinSessionController.class.getClassLoader(), new Class[] { clazz }, proxy) });
		}
		catch(NoSuchMethodException e)
		{
			BlogLogger.errorStackTrace(this, e);
			return new ActionResult("Unable to clear user data.");
		}
		catch(IllegalAccessException e)
		{
			BlogLogger.errorStackTrace(this, e);
			return new ActionResult("Unable to clear user data.");
		}
		catch(InvocationTargetException e)
		{
			BlogLogger.errorStackTrace(this, e);
			return new ActionResult("Unable to clear user data.");
		}
		catch(ClassNotFoundException e)
		{
			BlogLogger.errorStackTrace(this, e);
			return new ActionResult("Unable to clear user data.");
		}

		return new ActionResult();
	}

	/**
	 * Success is an empty message. A null message passed to the constructor is stored as empty, so
	 * it also counts as success.
	 */
	public static class ActionResult
	{
		public String message;

		public ActionResult()
		{
			this.message = "";
		}

		public ActionResult(String message)
		{
			this.message = "";

			if(message != null)
			{
				this.message = message;
			}
		}

		public boolean isSuccess()
		{
			return this.message.length() == 0;
		}
	}
}
