/*
 * Tests Platform as the SDK test screen builds it: start points reports at Harness.CLOSED_URL,
 * builds the screen and gets its Platform through Harness. act issues an action, waits until the
 * state leaves State_Doing and returns getResult, while initialize runs Initialize without waiting
 * on the state. The cases cover archive unzipping on first start only, actions that wait for
 * initialization, guest login, pay parameters, data tracking, stored values and orders, pay
 * messages, the clipboard, crash listening, the web dialog and lifecycle forwarding.
 */
package platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;
import static support.Harness.idle;
import static support.Harness.logs;
import static support.Harness.platformOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rennero.heroes.en.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import panda0.natalia.crasher.android.record.KeyValueDB;
import platform.syndata.DeviceInfoSyn;
import support.Harness;

/** Platform as the SDK test screen creates it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	private ActivityController<MainActivity> controller;
	private Platform platform;
	private File gameDir;

	@Before
	public void start() throws Exception {
		DeviceInfoSyn.reportUrl = Harness.CLOSED_URL;
		// gameDir is the S80 folder in external storage, where the unzipped resources, the update
		// folder and the first-start marker are expected.
		gameDir = new File(Environment.getExternalStorageDirectory(), "S80");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		platform = platformOf(controller.get());
	}

	private Object[] act(String action, Object... args) throws InterruptedException {
		platform.doAction(action, args);
		await(() -> platform.getState() != Platform.State_Doing);
		return platform.getResult();
	}

	/** With no archive in the obb dir the state turns State_Fail, but the platform is initialized. */
	private void initialize() {
		platform.doAction("Initialize", null);
		idle();
	}

	@Test
	public void initializeUnzipsTheArchiveOnFirstStartOnly() throws Exception {
		// The obb archive holds one entry, ui/a.txt with content A, which must land under resource
		// in gameDir.
		ShadowEnvironment.addExternalDir("sd");
		File obb = controller.get().getObbDir();
		obb.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(obb, "main.1.obb")))) {
			zip.putNextEntry(new ZipEntry("ui/a.txt"));
			zip.write("A".getBytes());
		}
		new File(gameDir, "update").mkdirs();
		new File(gameDir, "update/old.txt").createNewFile();
		File unzipped = new File(gameDir, "resource/ui/a.txt");

		act("Initialize");
		assertEquals(Platform.State_Success, platform.getState());
		assertEquals("A", new String(Files.readAllBytes(unzipped.toPath())));
		assertFalse(new File(gameDir, "update/old.txt").exists());
		assertTrue(new File(gameDir, "fststartgame_1").exists());
		assertTrue(logs("SdkInvoker").contains("[RestartGame]"));

		// The unzipped file is deleted and a fresh screen initializes again; since the marker now
		// exists, nothing is unzipped and the file stays gone.
		unzipped.delete();
		platform = platformOf(Robolectric.buildActivity(MainActivity.class).setup().get());
		act("Initialize");
		assertEquals(Platform.State_Success, platform.getState());
		assertFalse(unzipped.exists());
	}

	@Test
	public void initializeWithoutArchiveShowsTheToastAndOtherActionsWaitForIt() throws Exception {
		// An action sent before Initialize leaves getResult null; the same action answers true
		// once initialization is done.
		platform.doAction("EnablePay", null);
		assertNull(platform.getResult());
		initialize();
		assertEquals("解压资源错误：未发现压缩包", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new Object[] { "true" }, act("EnablePay"));
	}

	@Test
	public void loginAndLogoutSignInAGuest() throws Exception {
		initialize();
		Object[] login = act("Login");
		assertEquals(Platform.State_Success, platform.getState());
		assertEquals("guest login", login[1]);
		Object[] logout = act("Logout");
		assertEquals(Platform.State_Success, platform.getState());
		assertTrue(new JSONObject((String) login[0]).getString("userid").length() > 0);
		// Logout signs in a new guest, so its first result differs from the one login gave.
		assertFalse(logout[0].equals(login[0]));
	}

	@Test
	public void payReachesTheBillingStandInWithTheRoleLevelAndSku() throws Exception {
		initialize();
		act("submitGameInfo", "0", "hero", "12", "s1", "server one");
		assertEquals(Platform.State_Success, platform.getState());
		// Pay's arguments are positional. The log line must show price=12 and
		// productName=60diamond, the role level 12 stored by submitGameInfo, an ext field that
		// joins order, user, role, server id and callback with underscores, and the sku from the
		// last argument.
		act("Pay", "order", "", "user", "6", "role", "hero", "s1", "server one", "cb", "6", "2", "", "", "", "sku9");
		assertEquals(Platform.State_Success, platform.getState());
		String pay = logs("JodoPlaySDK").stream().filter(l -> l.startsWith("showPayView")).findFirst().get();
		for (String part : new String[] { "price=12", "productName=60diamond", "ext=order_user_role_s1_cb",
				"rolelevel=12", "rolename=hero", "skuid=sku9" }) {
			assertTrue(pay, pay.contains(part));
		}
	}

	@Test
	public void dataTrackingStaysOff() throws Exception {
		// EnableDataTrack true still leaves the data-tracking flag false, and a later CreateRole2
		// writes nothing to the analytics log.
		platform.doAction("EnableDataTrack", new Object[] { "true" });
		assertFalse(Platform.enableReYun);
		initialize();
		platform.doAction("CreateRole2", new Object[] { "0", "hero", "1", "s1", "", "", "", "", "acc" });
		idle();
		assertTrue(logs("ReYun").isEmpty());
	}

	@Test
	public void saveDbAndSelectDbKeepTheValuesAfterTheKey() throws Exception {
		initialize();
		act("saveDB", "bag", "sword", "a,b \"c\"");
		// selectDB returns every value stored after the key in saveDB, with commas and quotes
		// intact, and an empty array for an unknown key.
		assertArrayEquals(new Object[] { "sword", "a,b \"c\"" }, act("selectDB", "bag"));
		assertEquals(0, act("selectDB", "none").length);
	}

	@Test
	public void ordersComeFromThePayTable() throws Exception {
		initialize();
		assertArrayEquals(new Object[] { null, null }, act("getUnVerifiedOrder"));
		KeyValueDB db = KeyValueDB.getInstance(controller.get());
		db.useTable("payTable");
		// Orders are stored as order,product keys in payTable. getUnVerifiedOrder yields the one
		// stored with value 1, or two nulls when none qualifies, and once VerifiedOrder is called
		// that order is no longer returned.
		db.store("o1,p1", "2");
		db.store("o2,p2", "1");
		assertArrayEquals(new Object[] { "o2", "p2" }, act("getUnVerifiedOrder"));
		assertArrayEquals(new Object[] { null, null }, act("VerifiedOrder", "o2", "p2"));
		assertArrayEquals(new Object[] { null, null }, act("getUnVerifiedOrder"));
	}

	@Test
	public void payMessageIsSavedReadAndDeleted() throws Exception {
		initialize();
		platform.doAction("savePayMessage", new Object[] { "user", "secret" });
		idle();
		assertArrayEquals(new Object[] { "user", "secret" }, act("readPayMesssage"));
		platform.doAction("deletePayMessage", null);
		idle();
		act("readPayMesssage");
		// After deletePayMessage, a read ends in State_Fail.
		assertEquals(Platform.State_Fail, platform.getState());
	}

	@Test
	public void machineClipboardPayCheckAndCrashActions() throws Exception {
		initialize();
		assertArrayEquals(new Object[] { "1", "0" }, act("MachineState"));
		platform.doAction("SetClipboardTxt", new Object[] { "  code42 \n" });
		ClipboardManager clipboard = controller.get().getSystemService(ClipboardManager.class);
		// The clipboard gets the text with the surrounding spaces and the newline trimmed.
		assertEquals("code42", clipboard.getText().toString());
		assertArrayEquals(new Object[] { "true" }, act("EnablePay"));
		assertArrayEquals(new Object[] { "safe" }, act("Check_CM"));
		platform.doAction("ListenCrash", new Object[] { "app", "ch", "127.0.0.1", "false" });
		// ListenCrash is sent twice but logs only once, so a repeated call does not register
		// again.
		platform.doAction("ListenCrash", new Object[] { "app", "ch", "127.0.0.1", "false" });
		idle();
		assertEquals(1, logs("CrashReporter").size());
	}

	@Test
	public void showMiniWebShowsTheUrlInASizedDialog() throws Exception {
		initialize();
		platform.doAction("ShowMiniWeb", new Object[] { "http://127.0.0.1/page", "300", "200" });
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog && dialog.isShowing());
		// The action's second and third arguments, 300 and 200, become the dialog window's width
		// and height.
		assertEquals(300, dialog.getWindow().getAttributes().width);
		assertEquals(200, dialog.getWindow().getAttributes().height);
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void lifecycleReachesTheSdk() throws Exception {
		initialize();
		controller.pause().resume();
		platform.doAction("Stop", null);
		// Result carries the request code, result code and data, which the SDK log shows as
		// onActivityResult 7 -1 null.
		platform.doAction("Result", new Object[] { 7, -1, null });
		// Exit finishes the screen, and the log must also hold the quit view.
		platform.doAction("Exit", null);
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		List<String> sdk = logs("JodoPlaySDK");
		for (String call : new String[] { "onPause", "onResume", "onActivityResult 7 -1 null", "showQuitGameView",
				"onDestroy" }) {
			assertTrue(call, sdk.contains(call));
		}
	}
}
