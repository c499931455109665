/*
 * Drives three entry activities through Robolectric's full lifecycle and lets the main looper run
 * 100 ms of simulated time so posted frames and callbacks happen. It then dumps the content view
 * tree to standard output, one line per view, with text views showing their text and each nesting
 * level indented two more spaces.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import engine.Config;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts each program as Android does and prints what its screen shows; not a test (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void game() {
		start(com.zenravio.s80.Application.class);
		// Config is read after start returns, so it reports whatever the first frames stored;
		// unset settings print as 0, false or null.
		System.out.println("Config after the first frames: Agent=" + Config.getInt("Agent") + " Channel="
				+ Config.getInt("Channel") + " Quality=" + Config.getInt("Quality") + " OS=" + Config.getInt("OS")
				+ " AppWillCheckExit=" + Config.getBoolean("AppWillCheckExit") + " Agent_lib="
				+ Config.getString("Agent_lib"));
	}

	@Test
	public void sdkScreen() {
		start(com.rennero.heroes.en.MainActivity.class);
	}

	@Test
	public void analytics() {
		start(com.example.main.MainActivity.class);
	}

	private static Activity start(Class<? extends Activity> type) {
		Activity activity = Robolectric.buildActivity(type).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println(type.getName() + " shows:");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		return activity;
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		// The recursion stops at views that are not groups.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
