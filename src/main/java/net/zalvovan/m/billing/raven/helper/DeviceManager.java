package net.zalvovan.m.billing.raven.helper;

import android.content.Context;

import java.util.Locale;

public final class DeviceManager {
	private DeviceManager() {
	}

	public static DeviceInfo getDeviceInfo(String storeType, Context context) {
		return new DeviceInfo(context.getResources().getConfiguration().locale);
	}

	public static class DeviceInfo {
		private final Locale locale;

		DeviceInfo(Locale locale) {
			this.locale = locale;
		}

		/** The language and country, e.g. "ko-KR"; the language alone where no country is set. */
		public String getCultureCode() {
			String country = locale.getCountry();
			return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
		}
	}
}
