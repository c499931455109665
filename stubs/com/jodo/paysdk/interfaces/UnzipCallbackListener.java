// Stand-in for the sign-in/billing SDK, which can't be had here: progress and result of unpacking the expansion file.
package com.jodo.paysdk.interfaces;

public interface UnzipCallbackListener {
	void onResultCallback(int resultCode);

	void onProgressCallback(int progressInPercentage, int nTotal);
}
