/*
 * Clicks the demo's seven buttons in layout order, checking before each click that the button has
 * a label and the activity is still open. Afterwards the activity must be finishing, and the
 * analytics log must hold one entry per call, beginning with the initialization made at startup.
 */
package com.example.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Harness.logs;

import android.widget.Button;

import com.sephxr.vkr.le.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The analytics demo: each button sends its event; the first ends the SDK and the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void eachButtonSendsItsEvent() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] ids = { R.id.login, R.id.register, R.id.payment, R.id.event, R.id.quest, R.id.economy,
				R.id.exit_sdk };
		for (int id : ids) {
			Button button = activity.findViewById(id);
			assertFalse(button.getText().toString().isEmpty());
			assertFalse(activity.isFinishing());
			button.performClick();
		}
		assertTrue(activity.isFinishing());
		// Only the first space-separated word of each log line, the call name, is compared, so
		// arguments may vary.
		List<String> events = logs("ReYun").stream().map(l -> l.split(" ")[0]).collect(Collectors.toList());
		assertEquals(List.of("initWithKeyAndChannelId", "setLoginWithAccountID", "setRegisterWithAccountID",
				"setPayment", "setEvent", "setQuest", "setEconomy", "exitSdk"), events);
	}
}
