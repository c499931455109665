// Stand-in for the sign-in/billing SDK, which can't be had here: answer to onRoleLoaded.
package com.jodo.paysdk.interfaces;

public interface RoleLoadedCallbackListener {
	void onRoleLoadedFinished(int resultCode, String message);
}
