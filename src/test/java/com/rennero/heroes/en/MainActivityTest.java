package com.rennero.heroes.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Harness.idle;

import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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
			idle();
		}
		assertTrue(ShadowLog.getLogsForTag("SdkInvoker").stream()
				.anyMatch(l -> l.msg.startsWith("[InitializeConfig, Agent, Number, 500")));
		List<String> sdk = ShadowLog.getLogsForTag("JodoPlaySDK").stream().map(l -> l.msg).collect(Collectors.toList());
		assertTrue(sdk.toString(), sdk.containsAll(List.of("initSDK YOUR_FACEBOOK_APP_ID", "showLoginView",
				"showChangeAccountView")));
		assertTrue(sdk.stream().anyMatch(l -> l.startsWith("showPayView") && l.contains("price=6")
				&& l.contains("productName=10diamond") && l.endsWith("skuid=test_sku")));
	}
}
