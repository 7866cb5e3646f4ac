/*
 * Rejects specific serial numbers: IsBlacklisted reports an exact, case-sensitive match against
 * the fixed list, and a null serial returns false.
 */
package com.quanelix.licensing.v4.common;

import java.util.Arrays;

public final class Blacklist {
	private Blacklist() {
		throw new IllegalStateException("Utility class");
	}
	
	protected static final String[] Blacklisted_Keys = {
		"69ee1806-48ee-49ad-8c2e-c902005f6d95",
	};
	
	public static final boolean IsBlacklisted(final String serial) {
		return Arrays.asList(Blacklisted_Keys).contains(serial);
	}
}
