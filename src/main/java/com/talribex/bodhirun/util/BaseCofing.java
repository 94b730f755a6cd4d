package com.talribex.bodhirun.util;

/**
 * Settings shared by the download service.
 */
public class BaseCofing {
	/**
	 * Salt of the downloader's obfuscated licence cache; 20 bytes, as the downloader library asks.
	 */
	public static final byte[] SALT = new byte[] { 1, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106,
			-107, -33, 45, -1, 84 };
}
