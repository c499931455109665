// Stand-in for the sign-in/billing SDK, which can't be had here: what a purchase is for.
package com.jodo.paysdk.model;

public class JodoPayInfo {
	private String serverid;
	private String servername;
	private String rolename;
	private int rolelevel;
	private int price;
	private boolean priceFixed;
	private String productName;
	private String ext;
	private String cporderid;

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public void setRolelevel(int rolelevel) {
		this.rolelevel = rolelevel;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setPriceFixed(boolean priceFixed) {
		this.priceFixed = priceFixed;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setCporderid(String cporderid) {
		this.cporderid = cporderid;
	}

	@Override
	public String toString() {
		return "JodoPayInfo{serverid=" + serverid + ", servername=" + servername + ", rolename=" + rolename
				+ ", rolelevel=" + rolelevel + ", price=" + price + ", priceFixed=" + priceFixed
				+ ", productName=" + productName + ", ext=" + ext + ", cporderid=" + cporderid + "}";
	}
}
