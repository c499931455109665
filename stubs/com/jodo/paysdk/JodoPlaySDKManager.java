// Stand-in for the sign-in/billing SDK, which can't be had here: logs lifecycle calls, signs in a guest, never takes payment, and really unpacks the expansion file.
package com.jodo.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jodo.paysdk.interfaces.CMCallbackListener;
import com.jodo.paysdk.interfaces.InitCallbackListener;
import com.jodo.paysdk.interfaces.LoginCallbackListener;
import com.jodo.paysdk.interfaces.OrderCallbackListener;
import com.jodo.paysdk.interfaces.RoleLoadedCallbackListener;
import com.jodo.paysdk.interfaces.UnzipCallbackListener;
import com.jodo.paysdk.model.JodoPayInfo;
import com.jodo.paysdk.model.UnzipInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class JodoPlaySDKManager {
	private static final String TAG = "JodoPlaySDK";

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
	}

	public static void setScreenPortrait(boolean portrait) {
		Log.i(TAG, "setScreenPortrait " + portrait);
	}

	public static void initSDK(Activity activity, InitCallbackListener listener, String facebookId) {
		Log.i(TAG, "initSDK " + facebookId);
		listener.onSdkInitFinished(0, "init ok");
	}

	public static void showLoginView(Activity activity, LoginCallbackListener listener) {
		Log.i(TAG, "showLoginView");
		guestLogin(listener);
	}

	public static void showChangeAccountView(Activity activity, LoginCallbackListener listener) {
		Log.i(TAG, "showChangeAccountView");
		guestLogin(listener);
	}

	private static void guestLogin(LoginCallbackListener listener) {
		String userData = new JSONObject(Map.of("userid", UUID.randomUUID().toString(), "guest", true)).toString();
		listener.onLoginCallback(0, userData, "guest login");
	}

	public static void showPayView(Activity activity, JodoPayInfo info, String skuid, OrderCallbackListener listener) {
		Log.i(TAG, "showPayView " + info + " skuid=" + skuid);
		listener.onOrderCallback("", 1, "unpaid");
	}

	public static void onRoleLoaded(Activity activity, String serverid, String servername, String rolename, int rolelevel,
			RoleLoadedCallbackListener listener) {
		Log.i(TAG, "onRoleLoaded " + serverid + " " + servername + " " + rolename + " " + rolelevel);
		listener.onRoleLoadedFinished(0, "role loaded");
	}

	public static void checkCM(Activity activity, CMCallbackListener listener) {
		Log.i(TAG, "checkCM");
		listener.CMCallback(false);
	}

	public static void showQuitGameView(Activity activity) {
		Log.i(TAG, "showQuitGameView");
		activity.finish();
	}

	// Result codes: 0 done, 1 no .obb/.zip in the obb dir, 2 target folder missing, 3 I/O error.
	public static void unzipExtFile2SpecificFolder(Activity activity, UnzipInfo info, UnzipCallbackListener listener) {
		Log.i(TAG, "unzipExtFile2SpecificFolder " + info.getStorageFolderAbsolutePath());
		File obbDir = activity.getObbDir();
		String[] names = obbDir == null ? null : obbDir.list();
		File zip = null;
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				if (name.endsWith(".obb") || name.endsWith(".zip")) {
					zip = new File(obbDir, name);
					break;
				}
			}
		}
		if (zip == null) {
			listener.onResultCallback(1);
			return;
		}
		File target = new File(info.getStorageFolderAbsolutePath());
		if (!target.isDirectory()) {
			listener.onResultCallback(2);
			return;
		}
		try {
			int total;
			try (ZipFile zf = new ZipFile(zip)) {
				total = zf.size();
			}
			String root = target.getCanonicalPath() + File.separator;
			int done = 0;
			try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
				for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
					File out = new File(target, entry.getName());
					if (!out.getCanonicalPath().startsWith(root)) {
						throw new IOException("entry outside target folder: " + entry.getName());
					}
					if (entry.isDirectory()) {
						out.mkdirs();
					} else if (info.isEnableOverride() || !out.exists()) {
						out.getParentFile().mkdirs();
						try (OutputStream os = new FileOutputStream(out)) {
							in.transferTo(os);
						}
					}
					done++;
					listener.onProgressCallback(done * 100 / total, total);
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "unzip failed", e);
			listener.onResultCallback(3);
			return;
		}
		listener.onResultCallback(0);
	}
}
