package com.ellelia.calllog.util;

public class CommonConstants {
	/**
	 * The password field the dialog's digit and clear buttons act on: 1 original, 2 new, 3 repeat.
	 */
	public static int currentModel = 1;
}
