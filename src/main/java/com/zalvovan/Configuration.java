/*
 * Public face of the SDK settings. Each static getter and setter forwards to the process-wide
 * ConfigurationImpl, so the values set here are the ones the core reads. It also fixes the SDK
 * version and the language codes, and converts between Language constants and the code strings
 * that ConfigurationImpl stores.
 */
package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

/**
 * The SDK core's settings; each call reads or writes ConfigurationImpl.
 */
public class Configuration {

	/**
	 * Public and not final, so the game can replace this theme at run time.
	 */
	public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;

	private static final String SDK_VERSION = "4.8.0";

	public enum Language {
		NONE(""),
		KOREAN("ko-kr"),
		JAPANESE("ja-jp"),
		ENGLISH("en-us"),
		THAI("th-th"),
		SIMPLIFIED_CHINESE("zh-cn"),
		TRADITIONAL_CHINESE("zh-tw"),
		TURKISH("tr-tr"),
		ARABIC("ar-eg"),
		FRENCH("fr-fr"),
		ITALIAN("it-it"),
		GERMAN("de-de"),
		SPANISH("es-es"),
		PORTUGUESE("pt-pt"),
		INDONESIAN("id-id"),
		RUSSIAN("ru-ru");

		private final String value;

		Language(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/** The language whose value is the given code; NONE for any other. */
		public static Language getLanguage(String value) {
			// A linear scan over all constants; equals is called on the constant's value, so a
			// null code gives NONE instead of throwing.
			for (Language language : values()) {
				if (language.value.equals(value)) {
					return language;
				}
			}
			return NONE;
		}
	}

	private static ConfigurationImpl impl() {
		return ConfigurationImpl.getInstance();
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static String getMajorVersion() {
		// Everything before the first dot: "4.8.0" gives "4".
		return SDK_VERSION.substring(0, SDK_VERSION.indexOf('.'));
	}

	public static void setUseLog(boolean useLog) { impl().setUseLog(useLog); }
	public static boolean getUseLog() { return impl().getUseLog(); }

	public static void setUseFixedPlayerID(boolean useFixedPlayerID) { impl().setUseFixedPlayerID(useFixedPlayerID); }
	public static boolean getUseFixedPlayerID() { return impl().getUseFixedPlayerID(); }

	public static void setGameCode(String gameCode) { impl().setGameCode(gameCode); }
	public static String getGameCode() { return impl().getGameCode(); }

	public static void setCustomLanguage(String customLanguage) { impl().setCustomLanguage(customLanguage); }
	public static String getCustomLanguage() { return impl().getCustomLanguage(); }

	public static void setZone(String zone) { impl().setZone(zone); }
	public static String getZone() { return impl().getZone(); }

	public static void setUsePush(boolean usePush) { impl().setUsePush(usePush); }
	public static boolean getUsePush() { return impl().getUsePush(); }

	public static void setMarket(String market) { impl().setMarket(market); }
	public static String getMarket() { return impl().getMarket(); }

	public static void setHttpTimeOutSec(int httpTimeOutSec) { impl().setHttpTimeOutSec(httpTimeOutSec); }
	public static int getHttpTimeOutSec() { return impl().getHttpTimeOutSec(); }

	public static void setLanguage(Language language) {
		// A null language is passed on as null, and ConfigurationImpl stores it as its empty
		// default.
		impl().setLanguage(language != null ? language.getValue() : null);
	}

	public static Language getLanguage() {
		// A stored code that matches no constant comes back as NONE.
		return Language.getLanguage(impl().getLanguage());
	}

	public static void setLocalizedLevel(String localizedLevel) { impl().setLocalizedLevel(localizedLevel); }
	public static String getLocalizedLevel() { return impl().getLocalizedLevel(); }

	public static void setGMC2Url(String url) { impl().setGMC2Url(url); }
	public static String getGMC2Url() { return impl().getGMC2Url(); }
}
