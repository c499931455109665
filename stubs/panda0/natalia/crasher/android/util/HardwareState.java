// Stand-in for the crash-report service's device probe, which can't be had here: network type and whether an su binary is present.
package panda0.natalia.crasher.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class HardwareState {
	private static final String[] SU_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/" };

	// 0 offline or unknown, 1 mobile, 2 Wi-Fi.
	public static int getNetwrokState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_MOBILE:
			return 1;
		case ConnectivityManager.TYPE_WIFI:
			return 2;
		default:
			return 0;
		}
	}

	// 1 if an su binary is found, else 0.
	public static int getRootState(Context context) {
		for (String dir : SU_DIRS) {
			if (new File(dir + "su").exists()) {
				return 1;
			}
		}
		return 0;
	}
}
