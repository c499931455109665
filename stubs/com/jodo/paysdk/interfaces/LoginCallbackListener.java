// Stand-in for the sign-in/billing SDK, which can't be had here: answer to a sign-in.
package com.jodo.paysdk.interfaces;

public interface LoginCallbackListener {
	void onLoginCallback(int resultCode, String userData, String message);
}
