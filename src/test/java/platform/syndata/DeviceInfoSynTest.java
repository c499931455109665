/*
 * Drives the device-info sync the way the engine does: the game activity's Initialize action
 * starts it, and the received data is read back through invokeFunction cases. One test answers
 * from a loopback server and checks the posted JSON, its MD5 token, the server's interval becoming
 * synRate, and that a false flag stops the task. The other test points at a closed port and checks
 * that a failed request triples synRate. Both tests share DeviceInfoSyn's static fields, so start
 * resets them before each test.
 */
package platform.syndata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;
import static support.Harness.call;
import static support.Harness.doAction;

import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.zenravio.s80.Application;

import common.Md5;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Harness;

/** The sync as Platform's Initialize starts it in the game activity, read as the engine reads it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoSynTest {
	/**
	 * Synchronized because the HTTP server's thread appends requests while the test thread reads
	 * them.
	 */
	private List<String> got = Collections.synchronizedList(new ArrayList<String>());
	private Application app;

	@Before
	public void start() {
		// Resets the statics that earlier tests change (synRate to 5000 or 180000, keepSyncing to
		// false), so each test starts from a 60 s rate.
		DeviceInfoSyn.synRate = 60000;
		DeviceInfoSyn.keepSyncing = true;
		app = Robolectric.buildActivity(Application.class).setup().get();
		// Gives the request known device values; the udid asserted below must equal this
		// ANDROID_ID.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/** The engine's read: the doAction case, then the state and result cases. */
	private String receivedData() {
		doAction(app, "getDeviceInfoReceiveData");
		// A read that leaves the state case at anything but 2 fails here, before the result is
		// used.
		assertEquals(2, call(app, -1626702538).getInt());
		return call(app, -542156326).toString();
	}

	@Test
	public void reportsTheDeviceAndHandsOnTheServersData() throws Exception {
		HttpServer server = Harness.server(got, "{\"status\":200,\"flag\":false,\"interval\":5,\"data\":[\"bonus\",25,true]}");
		DeviceInfoSyn.reportUrl = Harness.url(server, "/api/80/mobile");
		doAction(app, "Initialize");
		// Polls until a read returns the server's data. The result case still holds that data for
		// the direct call below, but a fresh read then gives [], so the data is handed on only
		// once.
		await(() -> !receivedData().equals("[]"));
		assertEquals("[bonus, 25, true]", call(app, -542156326).toString());
		assertEquals("[]", receivedData());
		// The reply's interval of 5 becomes 5000, so synRate is in milliseconds.
		assertEquals(5000, DeviceInfoSyn.synRate);

		String request = got.get(0);
		assertTrue(request, request.startsWith("POST /api/80/mobile "));
		// Each recorded entry is "METHOD path body", so the JSON body begins at the first brace.
		JSONObject json = new JSONObject(request.substring(request.indexOf('{')));
		assertEquals("500", json.getString("agent"));
		assertEquals("2", json.getString("channel"));
		assertEquals(1, json.getInt("step"));
		assertEquals("9774d56d682e549c", json.getString("udid"));
		assertTrue(json.getString("resolution").matches("\\d+\\*\\d+"));
		StringBuilder fields = new StringBuilder();
		for (String name : new String[] { "model", "devicename", "sysversion", "userpk", "serid", "resolution", "udid",
				"agent", "channel", "imei", "mac", "xitong", "account", "timestamp", "step" }) {
			fields.append(json.get(name));
		}
		// The token must be the MD5 of these fields' values joined in exactly this order with no
		// separator, followed by the fixed key; reordering the list breaks the match.
		assertEquals(Md5.digest(fields + "YOUR_TOKEN_KEY"), json.getString("token"));

		// flag false: the next run, posted a minute after the first, stops the task instead of reporting
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Gives any request the delayed run might start time to reach the server before it stops,
		// so a size of 1 shows that no second report was sent.
		Thread.sleep(300);
		server.stop(0);
		assertEquals(1, got.size());
		assertFalse(DeviceInfoSyn.keepSyncing);
	}

	@Test
	public void aFailedRequestTriplesTheRate() throws Exception {
		DeviceInfoSyn.reportUrl = Harness.CLOSED_URL;
		doAction(app, "Initialize");
		// The failure multiplies the 60000 ms rate by 3, giving 180000.
		await(() -> DeviceInfoSyn.synRate == 180000);
		assertEquals("[]", receivedData());
	}
}
