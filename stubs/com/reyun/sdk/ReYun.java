// Stand-in for the analytics SDK, which can't be had here: logs every event instead of sending it, and tracks whether the app is in the foreground.
package com.reyun.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class ReYun {
	public enum Gender { MALE, FEMALE, UNKNOWN }

	public enum AccountType { ANONYMOUS, REGISTERED }

	private static Application registeredOn;
	private static int resumed;

	private static void log(String event, Object... args) {
		Log.i("ReYun", event + " " + Arrays.asList(args));
	}

	public static void initWithKeyAndChannelId(Context context, String appKeyAndChannel) {
		log("initWithKeyAndChannelId", appKeyAndChannel);
		Application app = (Application) context.getApplicationContext();
		if (registeredOn == app) {
			return;
		}
		registeredOn = app;
		resumed = 0;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
				resumed++;
			}

			public void onActivityPaused(Activity activity) {
				resumed--;
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static boolean isAppOnForeground() {
		return resumed > 0;
	}

	public static void exitSdk() {
		log("exitSdk");
	}

	public static void startHeartBeat(Activity activity) {
		log("startHeartBeat", activity);
	}

	public static void setLoginWithAccountID(String accountId, int level, String serverId, String roleName, Gender gender,
			String age) {
		log("setLoginWithAccountID", accountId, level, serverId, roleName, gender, age);
	}

	public static void setRegisterWithAccountID(String accountId, String accountType, Gender gender, String age,
			String serverId, String roleName) {
		log("setRegisterWithAccountID", accountId, accountType, gender, age, serverId, roleName);
	}

	public static void setQuest(String questId, String questStatus, String questType) {
		log("setQuest", questId, questStatus, questType);
	}

	public static void setEconomy(String itemName, int itemAmount, float itemTotalPrice) {
		log("setEconomy", itemName, itemAmount, itemTotalPrice);
	}

	public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount,
			float virtualCoinAmount, String iapName, int iapAmount, int level) {
		log("setPayment", transactionId, paymentType, currencyType, currencyAmount, virtualCoinAmount, iapName, iapAmount,
				level);
	}

	public static void setEvent(String eventName, Map<String, String> extra) {
		log("setEvent", eventName, extra);
	}
}
