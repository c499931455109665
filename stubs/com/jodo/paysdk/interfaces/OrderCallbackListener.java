// Stand-in for the sign-in/billing SDK, which can't be had here: answer to a purchase.
package com.jodo.paysdk.interfaces;

public interface OrderCallbackListener {
	void onOrderCallback(String cpOrderId, int statusCode, String msg);
}
