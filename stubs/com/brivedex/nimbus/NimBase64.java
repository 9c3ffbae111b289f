package com.brivedex.nimbus;

import java.util.Base64;

/**
 * Stand-in for the Nimbus SDK class NimBase64, which no registry serves: standard Base64 text.
 */
public class NimBase64 {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
