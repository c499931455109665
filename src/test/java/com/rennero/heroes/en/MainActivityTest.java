/*
 * Walks the four buttons under the first child of the SDK screen's content view, checking each
 * label against btnNames and clicking it. The logs must then show the initialize config, the login
 * and account-switch views, and a pay view with the expected price, product and sku.
 */
package com.rennero.heroes.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Harness.idle;
import static support.Harness.logs;

import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.syndata.DeviceInfoSyn;
import support.Harness;

/** The SDK test screen: each button reaches its Platform action. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void buttonsReachInitializeLoginLogoutAndPay() {
		DeviceInfoSyn.reportUrl = Harness.CLOSED_URL;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup panel = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(4, panel.getChildCount());
		for (int i = 0; i < 4; i++) {
			Button button = (Button) panel.getChildAt(i);
			assertEquals(activity.btnNames[i], button.getText().toString());
			button.performClick();
			// Each click is followed by idle() so that its posted work can run before the next
			// click and before the log checks.
			idle();
		}
		assertTrue(logs("SdkInvoker").stream().anyMatch(l -> l.startsWith("[InitializeConfig, Agent, Number, 500")));
		List<String> sdk = logs("JodoPlaySDK");
		assertTrue(sdk.toString(), sdk.containsAll(List.of("initSDK YOUR_FACEBOOK_APP_ID", "showLoginView",
				"showChangeAccountView")));
		assertTrue(sdk.stream().anyMatch(l -> l.startsWith("showPayView") && l.contains("price=6")
				&& l.contains("productName=10diamond") && l.endsWith("skuid=test_sku")));
	}
}
