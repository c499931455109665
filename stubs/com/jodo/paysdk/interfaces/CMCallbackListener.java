// Stand-in for the sign-in/billing SDK, which can't be had here: answer to checkCM.
package com.jodo.paysdk.interfaces;

public interface CMCallbackListener {
	void CMCallback(boolean state);
}
