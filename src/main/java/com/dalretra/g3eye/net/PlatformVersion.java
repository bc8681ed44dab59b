/*
 * Detects at runtime whether the device runs OMS or stock Android by probing for platform classes
 * through reflection, then builds a platform-plus-version label from that result and the SDK
 * level. isOMS does the probing, and getSystemVersion maps its result to one of the two platform
 * constants. checkIsOMSorAndroid and getDeviceVersion both build on that mapping. checkOMS is a
 * separate match on the device model name and reads the shared static omsList, so setOMSList must
 * be called before it. getInstance creates one shared instance on its first call and returns that
 * same instance afterwards.
 */
package com.dalretra.g3eye.net;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class PlatformVersion {
	private final String TAG = "PlatformVersion";

	/**
	 * Holds the model names that checkOMS compares against. It stays null until setOMSList assigns
	 * it.
	 */
	public static List<String> omsList;

	private static PlatformVersion mVersion = null;

	// 平台
	public static final String Platform_OMS = "OMS";
	public static final String Platform_Android = "Android";

	public PlatformVersion() {

	}

	public static PlatformVersion getInstance() {
		if (mVersion == null) {
			mVersion = new PlatformVersion();
		}
		return mVersion;
	}

	public static void setOMSList(List<String> momsList) {
		omsList = momsList;
	}

	/*
	 * true :OMS false :Android
	 */
	public static boolean checkIsOMSorAndroid() {
		boolean isOMS = false;

		// getSystemVersion only ever returns one of the two constants, so the result always equals
		// isOMS(). Each branch calls isOMS again, which repeats the class probes and their
		// logging.
		if (getSystemVersion().equalsIgnoreCase(Platform_OMS)) {
			isOMS = true;
		} else if (getSystemVersion().equalsIgnoreCase(Platform_Android)) {
			isOMS = false;
		}

		return isOMS;
	}

	/* 平台:OMS or anroid */
	private static String getSystemVersion() {
		return isOMS() ? Platform_OMS : Platform_Android;
	}

	/*
	 * 检测OMS oldOMS : 1.0 1.5 newOMS : 2.0
	 */
	public static boolean isOMS() {
		// The older probe sets omsver10 and the newer probe sets omsver15. Either flag being true
		// makes the method report OMS.
		boolean omsver10 = false;
		boolean omsver15 = false;

		// oldOMS(1.0 1.5)
		try {
			// Older OMS is recognised by a public member class of android.provider.Settings whose
			// name contains "Data_connection". Any exception here is printed, and the second probe
			// still runs.
			Class<?> setting = Class.forName("android.provider.Settings");
			Class<?>[] dclass = setting.getClasses();
			if (dclass != null) {
				for (int i = 0; i < dclass.length; i++) {
					Class<?> singleC = dclass[i];
					if (singleC.getName().indexOf("Data_connection") != -1) {
						omsver10 = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// newOMS(2.0)
		try {
			// Finding this class is enough to mark newer OMS. Clearing omsver10 does not change
			// the outcome, since either flag yields true. On stock Android the lookup throws
			// ClassNotFoundException, which is swallowed so the method falls through to false.
			Class.forName("oms.dcm.DataConnectivityConstants");
			omsver15 = true;
			omsver10 = false;
		} catch (Exception ex) {
		}

		if (omsver15 || omsver10) {
			Log.i("Dalretra", "----It's OMS!!");
			return true;
		} else {
			Log.i("Dalretra", "----It's Android!!");
			return false;
		}

	}

	// oms2.0
	private static boolean getSystemVersion20() {
		boolean isOMS20 = false;
		try {
			// Loading the class is what decides the result. The method dump only logs, and any
			// failure leaves the result false.
			Class<?> c = Class.forName("oms.servo.search.SearchProvider");
			Method[] m = c.getDeclaredMethods();
			for (int i = 0; i < m.length; i++) {
				Log.i("", ", method[" + i + "]:" + m[i].toString());
			}
			isOMS20 = true;
			Log.i("", "This class has find, It's OMS2.0");
		} catch (ClassNotFoundException e) {
			Log.i("", "This class is not find, It's not OMS2.0");
		} catch (Exception e) {
			Log.i("", e.toString());
		} finally {
			Log.i("", "---checking OMS2.0");
		}
		return isOMS20;
	}

	// 新OMS
	private static boolean getSystemVersion25() {
		boolean isOMS25 = false;
		try {
			// Works the same way as getSystemVersion20, but probes a different class name.
			Class<?> c = Class.forName("oms.search.SearchProvider");
			Method[] m = c.getDeclaredMethods();
			for (int i = 0; i < m.length; i++) {
				Log.i("", ", method[" + i + "]:" + m[i].toString());
			}
			isOMS25 = true;
			Log.i("", "This class has find, It's OMS25");
		} catch (ClassNotFoundException e) {
			Log.i("", "This class is not find, It's not OMS25");
		} catch (Exception e) {
			Log.i("", e.toString());
		} finally {
			Log.i("", "---checking OMS2.5");
		}
		return isOMS25;
	}

	public static boolean checkOMS() {
		// Compares Build.MODEL case-insensitively against each trimmed entry and skips null or
		// empty entries. For example, the entry " abc " matches the model "ABC". It returns false
		// when no entry matches.
		Iterator<String> it = omsList.iterator();
		String model = Build.MODEL;
		while (it.hasNext()) {
			String oms = it.next();
			Log.i("", "---OMS--" + oms);
			if (oms != null && !(oms.equals(""))) {
				if (model.equalsIgnoreCase(oms.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Concatenates the platform and version with no separator. For example, OMS on SDK 4 gives
	 * "OMS1.5", Android on SDK 7 gives "Android2.1", and Android on SDK 5 gives "Androidunknown
	 * version". Build.VERSION.SDK is a string and is parsed again for every comparison.
	 */
	public String getDeviceVersion() {
		StringBuffer buffer = new StringBuffer();
		String platform = getSystemVersion();
		buffer.append(platform);

		String version = "";
		if (platform.equalsIgnoreCase(Platform_OMS)) {
			// For OMS the SDK level is bucketed into ranges: below 3 gives 1.0, 3 and 4 give 1.5,
			// and 5 or higher gives 2.0.
			if (Integer.valueOf(Build.VERSION.SDK).intValue() < 3) {
				version = "1.0";
			} else {
				if (Integer.valueOf(Build.VERSION.SDK).intValue() < 5) {
					version = "1.5";
				} else {
					version = "2.0";
				}
			}
		} else {
			// For Android only the exact levels 3, 4, 6, 7 and 8 have labels. Every other level,
			// including 5, gets "unknown version".
			if (Integer.valueOf(Build.VERSION.SDK).intValue() == 3) {
				version = "1.5";
			} else if (Integer.valueOf(Build.VERSION.SDK).intValue() == 4) {
				version = "1.6";
			} else if (Integer.valueOf(Build.VERSION.SDK).intValue() == 6) {
				version = "2.0";
			} else if (Integer.valueOf(Build.VERSION.SDK).intValue() == 7) {
				version = "2.1";
			} else if (Integer.valueOf(Build.VERSION.SDK).intValue() == 8) {
				version = "2.2";
			} else {
				version = "unknown version";
			}
		}

		buffer.append(version);
		Log.i(TAG, "--" + buffer.toString());
		return buffer.toString();
	}

}
