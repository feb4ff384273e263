package net.zalvovan.m.billing.raven.helper;

import java.util.concurrent.ThreadLocalRandom;

import net.zalvovan.m.billing.raven.refer.IAP;

public final class Utility {
	private Utility() {
	}

	public static boolean isDevZone() {
		return "dev".equalsIgnoreCase(IAP.getZone());
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/** A random positive id of the given number of decimal digits (1 to 18). */
	public static long generateTransactionId(int digits) {
		long low = 1;
		for (int i = 1; i < digits; i++) {
			low *= 10;
		}
		return ThreadLocalRandom.current().nextLong(low, low * 10);
	}
}
