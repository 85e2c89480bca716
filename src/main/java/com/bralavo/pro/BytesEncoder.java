package com.bralavo.pro;

import android.util.Base64;

public final class BytesEncoder {

	private BytesEncoder() {
	}

	/**
	 * Base64 text of the bytes; flags as android.util.Base64 takes them (0 is the default).
	 */
	public static String encode(byte[] data, int flags) {
		return Base64.encodeToString(data, flags);
	}
}
