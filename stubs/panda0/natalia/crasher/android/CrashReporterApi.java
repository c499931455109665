// Stand-in for the crash-report service, which can't be had here: logs its settings and reports nothing.
package panda0.natalia.crasher.android;

import android.app.Activity;
import android.util.Log;

public class CrashReporterApi {
	public static void init(Activity activity, String appId, String channel, String host, boolean debug, String und) {
		Log.i("CrashReporter", "init appId=" + appId + " channel=" + channel + " host=" + host + " debug=" + debug
				+ " und=" + und);
	}
}
