// Stand-in for the sign-in/billing SDK, which can't be had here: answer to initSDK.
package com.jodo.paysdk.interfaces;

public interface InitCallbackListener {
	void onSdkInitFinished(int resultCode, String message);
}
