/*
 * Runs the game activity under Robolectric with reports aimed at Harness.CLOSED_URL, Agent reset
 * to 0 and AppWillCheckExit off, so the first frames must visibly rewrite those settings. The
 * cases call invokeFunction through Harness by numeric key, fire Platform actions, fake network
 * and telephony state through shadows, serve notify URLs from a local HttpServer and press the
 * back key. They check Config, the returned values, the logs and whether the activity finishes.
 */
package com.zenravio.s80;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;
import static support.Harness.idle;
import static support.Harness.named;

import adapter.AdaResource;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import engine.Config;
import engine.detail.Value;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import platform.syndata.DeviceInfoSyn;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
	private Application app;

	@Before
	public void start() {
		DeviceInfoSyn.reportUrl = Harness.CLOSED_URL;
		// These differ from what start-up stores (500 and true), so the first test shows that the
		// settings came from the frames.
		Config.setInt("Agent", 0);
		Config.setBoolean("AppWillCheckExit", false);
		app = Robolectric.buildActivity(Application.class).setup().get();
		idle();
	}

	private Value call(int hash, Value... args) {
		return Harness.call(app, hash, args);
	}

	private void doAction(String action) {
		Harness.doAction(app, action);
		idle();
	}

	private void back() {
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startAppliesThePlatformConfigOnTheFirstFrames() {
		assertEquals(500, Config.getInt("Agent"));
		assertEquals(2, Config.getInt("Channel"));
		assertTrue(Config.getBoolean("AppWillCheckExit"));
		assertFalse(Config.getBoolean("NPC_SDK"));
		assertEquals("agent_english", Config.getString("Agent_lib"));
		assertEquals(1, Config.getInt("OS"));
		assertEquals(1, Config.getInt("Quality"));
		assertTrue(new File(AdaResource.getBaseDirectory(), "update").isDirectory());
	}

	@Test
	public void invokeFunctionAnswersEachCase() {
		assertEquals("000000000000000", call(472058909).getString());
		assertEquals("02-00-00-00-00-00", call(1958493066).getString());
		assertEquals(1, call(-1257113030).getInt());
		assertEquals(5, call(44414001).getInt());
		assertEquals("", call(-849777381).getString());
		// errorCode is cleared first, so the value read back after the four-argument call comes
		// from that call.
		Application.errorCode = 0;
		call(2054217684, new Value("7"), new Value("lost"), new Value("true"), new Value(""));
		assertEquals(2, call(1482933689).getInt());
		doAction("Initialize");
		doAction("EnablePay");
		assertEquals(2, call(-1626702538).getInt());
		assertEquals("[true]", call(-542156326).toString());
		// A name that matches no case makes invokeFunction return false.
		assertFalse(app.invokeFunction(named(12345), new Value[0], new Value("")));
	}

	private int networkType(int type, String name) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
		ReflectionHelpers.setField(info, "mTypeName", name);
		// A null name means no active network, which must read as 0, the same as ethernet.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(name == null ? null : info);
		return call(-2031559549).getInt();
	}

	@Test
	public void networkTypeTellsOfflineMobileAndWifiApart() {
		assertEquals(1, networkType(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		assertEquals(2, networkType(ConnectivityManager.TYPE_WIFI, "WIFI"));
		assertEquals(0, networkType(ConnectivityManager.TYPE_ETHERNET, "ETHERNET"));
		assertEquals(0, networkType(ConnectivityManager.TYPE_WIFI, null));
	}

	@Test
	public void uniqueIdIsKeptUntilTheDeviceChanges() {
		String id = call(491580797).getString();
		assertEquals(36, id.length());
		assertEquals(id, call(491580797).getString());
		// The id stays the same between calls until the shadowed device id changes; the renewed id
		// is then kept in the same way.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		String renewed = call(491580797).getString();
		assertNotEquals(id, renewed);
		assertEquals(renewed, call(491580797).getString());
	}

	@Test
	public void notifierGetsQueuedUrlsInOrder() throws Exception {
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = Harness.server(got, "ok");
		for (String path : new String[] { "/a", "/b?x=1", "/c" }) {
			// The URLs are queued in this order, and await polls until the server has seen all
			// three, since the requests arrive off the test thread.
			call(-1990370973, new Value(Harness.url(server, path)));
		}
		await(() -> got.size() == 3);
		server.stop(0);
		// Each entry is a request line as recorded by Harness.server, in queue order.
		assertEquals(Arrays.asList("GET /a ", "GET /b?x=1 ", "GET /c "), got);
	}

	@Test
	public void backKeyAsksTheSdkOnceInitializedWhenTheAppChecksExit() {
		// With the exit check on, back does nothing before Initialize; after it, back shows the
		// SDK quit view and finishes.
		back();
		assertFalse(app.isFinishing());
		doAction("Initialize");
		back();
		assertTrue(app.isFinishing());
		assertTrue(Harness.logs("JodoPlaySDK").contains("showQuitGameView"));
	}

	@Test
	public void backKeyFinishesWithoutTheExitCheck() {
		// Turning the check off after start makes back finish at once.
		Config.setBoolean("AppWillCheckExit", false);
		back();
		assertTrue(app.isFinishing());
	}

	@Test
	public void restartGameMakesTheActivityAnewAndExitGameEndsIt() {
		Config.setInt("Agent", 0);
		app.putAction(new Object[] { "RestartGame" });
		idle();
		// Agent is back at 500 after RestartGame destroyed the activity, which shows the config
		// was applied again.
		assertTrue(app.isDestroyed());
		assertEquals(500, Config.getInt("Agent"));
		// A separately built activity takes ExitGame, which finishes it.
		Application other = Robolectric.buildActivity(Application.class).setup().get();
		other.putAction(new Object[] { "ExitGame" });
		idle();
		assertTrue(other.isFinishing());
	}
}
