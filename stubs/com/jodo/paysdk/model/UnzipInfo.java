// Stand-in for the sign-in/billing SDK, which can't be had here: where and how to unpack the expansion file.
package com.jodo.paysdk.model;

public class UnzipInfo {
	private boolean enableOverride;
	private boolean useCustomizedActivity;
	private String storageFolderAbsolutePath;

	public void setEnableOverride(boolean enableOverride) {
		this.enableOverride = enableOverride;
	}

	public boolean isEnableOverride() {
		return enableOverride;
	}

	public void setUseCustomizedActivtiy(boolean useCustomizedActivity) {
		this.useCustomizedActivity = useCustomizedActivity;
	}

	public void setStorageFolderAbsolutePath(String storageFolderAbsolutePath) {
		this.storageFolderAbsolutePath = storageFolderAbsolutePath;
	}

	public String getStorageFolderAbsolutePath() {
		return storageFolderAbsolutePath;
	}
}
