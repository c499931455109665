/*
 * Test screen that builds one button per entry in btnNames. A click forwards the action name at
 * the same index in actNames, with the argument slot at that index in args, to a Platform
 * instance, so the three arrays must keep the same length and order. Activity results and the
 * pause, resume and destroy callbacks reach the same Platform as named actions. Whatever the
 * platform reports back through putAction is only logged.
 */
package com.rennero.heroes.en;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Arrays;

import platform.Actionable;
import platform.Platform;

public class MainActivity extends Activity implements Actionable {
	
	/**
	 * Created at the end of onCreate, after the buttons exist; clicks only read it when tapped, by
	 * which time it is set.
	 */
	Platform platform;
	String[] btnNames = new String[] { "初始化", "登陆", "登出", "支付" };
	String[] actNames = new String[] { "Initialize", "Login", "Logout", "Pay" };
	
	/**
	 * Argument slots indexed like actNames: only Pay at index 3 carries an array, while the other
	 * three pass null.
	 */
	Object[] args = new Object[] {
			null, 
			null, 
			null, 
			new Object[] { "paytoken", "", "0", "1", "1000001", "test", "1", "继承者一班", "release", "6", "1", "test@mail.example", "", "", "test_sku" } };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout panel = new LinearLayout(this);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		params.topMargin = 10;
		setContentView(panel, params);
		for (int i = 0; i < btnNames.length; i++) {
			Button button = new Button(this);
			button.setText(btnNames[i]);
			// Copied into a final local so each anonymous listener keeps its own button's index
			// instead of the shared loop variable.
			final int idx = i;
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if ("TryDead".equalsIgnoreCase(actNames[idx])) {
						int i = 105 / 0;
					}
					// The cast turns the Object slot back into the array doAction expects; a null
					// slot stays null.
					platform.doAction(actNames[idx], (Object[]) args[idx]);
				}
			});
			panel.addView(button);
		}
		platform = new Platform(this, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Guards against callbacks that could arrive before onCreate has created the platform.
		if (platform != null) {
			platform.doAction("Result", new Object[] { requestCode, resultCode, data });
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (platform != null) {
			platform.doAction("Pause", null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (platform != null) {
			platform.doAction("Resume", null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (platform != null) {
			platform.doAction("Destroy", null);
		}
	}

	@Override
	public void putAction(Object[] action) {
		// Only writes the reported action to the log; nothing in this screen reacts to it.
		Log.i("SdkInvoker", Arrays.toString(action));
	}

}
