// Stand-in for the analytics SDK, which can't be had here: its debug switch.
package com.reyun.common;

public class ReYunConst {
	public static boolean DebugMode = false;
}
