/*
 * Exposes SDK settings as static getters and setters, most of which pass straight through to the
 * matching methods of com.zalvovan.Configuration. The application context is the exception:
 * setContext keeps it in this class's own mContext field and also hands its application context to
 * the ActivityManager singleton. A group of settings accepts values and returns constants without
 * storing anything. Language translates between this class's Language enum and
 * com.zalvovan.Configuration.Language by comparing their string values, with NONE as the fallback.
 */
package net.zalvovan;

import android.content.Context;

import com.zalvovan.core.ActivityManager;

import java.util.Locale;

public class Configuration {

    /**
     * Public, non-final statics, so any code can reassign them at runtime; none of the methods in
     * this class reads them.
     */
    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
    public static boolean IS_CLEAR_FULLSCREEN = true;
    public static boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;

	public static boolean USE_KAKAO_SDK_VERSION_2 = false;
	public static boolean EXCEPTION_KAKAO_SDK_INCLUDED_BOTH_VER_1_AND_VER_2 = true;
	
    public static String getSDKVersion() {
        return com.zalvovan.Configuration.getSDKVersion();
    }

    public static String getMajorVersion() {
        return com.zalvovan.Configuration.getMajorVersion();
    }

    public static void setUseLog(boolean useLog) {
        com.zalvovan.Configuration.setUseLog(useLog);
    }

    public static boolean getUseLog() {
        return com.zalvovan.Configuration.getUseLog();
    }

    /**
     * Expects a non-null context, since getApplicationContext is called on it; the given context
     * itself, not its application context, is what getContext later returns.
     */
    public static void setContext(Context context) {
    	mContext = context;
        ActivityManager.getInstance().setApplicationContext(context.getApplicationContext());
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setUseFixedPlayerID(boolean useFixedPlayerID) {
        com.zalvovan.Configuration.setUseFixedPlayerID(useFixedPlayerID);
    }

    public static boolean getUseFixedPlayerID() {
        return com.zalvovan.Configuration.getUseFixedPlayerID();
    }

    public static void setGameCode(String code) {
        com.zalvovan.Configuration.setGameCode(code);
    }

    public static String getGameCode() {
        return com.zalvovan.Configuration.getGameCode();
    }

    public static void setCustomLanguage(String customLanguage) {
        com.zalvovan.Configuration.setCustomLanguage(customLanguage);
    }

    public static String getCustomLanguage() {
        return com.zalvovan.Configuration.getCustomLanguage();
    }

    public static void setZone(String zone) {
        com.zalvovan.Configuration.setZone(zone);
    }

    public static String getZone() {
        return com.zalvovan.Configuration.getZone();
    }

    public static void setUsePush(boolean usePush) {
        com.zalvovan.Configuration.setUsePush(usePush);
    }

    public static boolean getUsePush() {
    	return com.zalvovan.Configuration.getUsePush();
    }

    public static void setMarket(String market) {
        com.zalvovan.Configuration.setMarket(market);
    }

    public static String getMarket() {
    	return com.zalvovan.Configuration.getMarket();
    }

	/**
	 * setRegionMode discards whichever of these is passed, and getRegionMode returns null rather
	 * than any of them.
	 */
	@Deprecated
	public static final String REGION_MODE_NONE = "none";
	@Deprecated
	public static final String REGION_MODE_MANUALLY = "manually";
	@Deprecated
	public static final String REGION_MODE_AUTOMATICALLY = "automatically";
	
	// The following settings are no-ops that return fixed values.
	public static boolean isGlobalGame() {
		return true;
	}
	
	public static void setGlobalGame(boolean isGlobal) {
		
	}
	
	public static void setUseHeartBeat(boolean useHeartBeat) {
		
	}
	
	public static boolean getUseHeartBeat() {
		return false;
	}
	
	public static void setSendGameLogDataIntervalMin(int intervalMin) {
		
	}
	
	public static int getSendGameLogDataIntervalMin() {
		return 0;
	}
	
	public static void setMaxGameLogDataCount(int maxCount) {
		
	}
	
	public static int getMaxGameLogDataCount() {
		return 0;
	}
	
	public static void setRegionMode(String region) {
		
	}
	
	public static String getRegionMode() {
		return null;
	}

	public static int getHttpTimeOutSec() {
		return com.zalvovan.Configuration.getHttpTimeOutSec();
	}

	public static void setHttpTimeOutSec(int httpTimeOutSec) {
		com.zalvovan.Configuration.setHttpTimeOutSec(httpTimeOutSec);
	}

	/**
	 * Each constant pairs a lowercase language-region code with a Locale built from the same two
	 * parts; NONE has an empty code and a null Locale.
	 */
	public enum Language {
		NONE("", null),
		KOREAN("ko-kr", new Locale("ko", "KR")),
		JAPANESE("ja-jp", new Locale("ja", "JP")),
		ENGLISH("en-us", new Locale("en", "US")),
		THAI("th-th", new Locale("th", "TH")),
		SIMPLIFIED_CHINESE("zh-cn", new Locale("zh", "CN")),
		TRADITIONAL_CHINESE("zh-tw", new Locale("zh", "TW")),
		TURKISH("tr-tr", new Locale("tr", "TR")),
		ARABIC("ar-eg", new Locale("ar", "EG")),
		FRENCH("fr-fr", new Locale("fr", "FR")),
		ITALIAN("it-it", new Locale("it", "IT")),
		GERMAN("de-de", new Locale("de", "DE")),
		SPANISH("es-es", new Locale("es", "ES")),
		PORTUGUESE("pt-pt", new Locale("pt", "PT")),
		INDONESIAN("id-id", new Locale("id", "ID")),
		RUSSIAN("ru-ru", new Locale("ru", "RU"));

		private String value;
		private Locale locale;

		/**
		 * Case-sensitive exact match; a null argument never matches, because equals is called on
		 * the constant's own value, which no constant leaves null.
		 */
		private boolean isSameValue(String value) {
			boolean isSame = false;
			if (this.value.equals(value)) {
				isSame = true;
			}

			return isSame;
		}

		/**
		 * Tries the constants in declaration order and returns the first whose code equals the
		 * argument; anything unmatched, such as null or a differently cased code, falls to NONE.
		 * For example, ja-jp gives JAPANESE, while JA-JP gives NONE.
		 */
		public static Language getLanguage(String value) {
			if (KOREAN.isSameValue(value)) {
				return KOREAN;
			} else if (JAPANESE.isSameValue(value)) {
				return JAPANESE;
			} else if (ENGLISH.isSameValue(value)) {
				return ENGLISH;
			} else if (THAI.isSameValue(value)) {
				return THAI;
			} else if (SIMPLIFIED_CHINESE.isSameValue(value)) {
				return SIMPLIFIED_CHINESE;
			} else if (TRADITIONAL_CHINESE.isSameValue(value)) {
				return TRADITIONAL_CHINESE;
			} else if (TURKISH.isSameValue(value)) {
				return TURKISH;
			} else if (ARABIC.isSameValue(value)) {
				return ARABIC;
			} else if (FRENCH.isSameValue(value)) {
				return FRENCH;
			} else if (ITALIAN.isSameValue(value)) {
				return ITALIAN;
			} else if (GERMAN.isSameValue(value)) {
				return GERMAN;
			} else if (SPANISH.isSameValue(value)) {
				return SPANISH;
			} else if (PORTUGUESE.isSameValue(value)) {
				return PORTUGUESE;
			} else if (INDONESIAN.isSameValue(value)) {
				return INDONESIAN;
			} else if (RUSSIAN.isSameValue(value)) {
				return RUSSIAN;
			}

			return NONE;
		}

		private Language(String value, Locale locale) {
			this.value = value;
			this.locale = locale;
		}

		public String getValue() {
			return value;
		}

		public Locale getLocale() {
			return locale;
		}
	};

	/**
	 * The enum is translated by its code string rather than by constant name, so ENGLISH passes
	 * en-us to com.zalvovan.Configuration.Language.getLanguage, and a null argument becomes the
	 * library's NONE.
	 */
	public static void setLanguage(Language language) {
		com.zalvovan.Configuration.Language defaultValue = com.zalvovan.Configuration.Language.NONE;
		com.zalvovan.Configuration.setLanguage((language != null ? com.zalvovan.Configuration.Language.getLanguage(language.getValue()) : defaultValue ));
	}

	/**
	 * A null from the library is passed on as null; otherwise the library language is mapped back
	 * by its code string, and a code with no match here gives NONE.
	 */
	public static Language getLanguage() {
		com.zalvovan.Configuration.Language language = com.zalvovan.Configuration.getLanguage();
		if (language == null) {
			return null;
		}

		return Language.getLanguage(language.getValue());
	}

    public static void setLocalizedLevel(String localizedLevel) {
        com.zalvovan.Configuration.setLocalizedLevel(localizedLevel);
    }

    public static String getLocalizedLevel() {
    	return com.zalvovan.Configuration.getLocalizedLevel();
    }
	
    public static void setGMC2Url(String url) {
    	com.zalvovan.Configuration.setGMC2Url(url);
    }
    
    public static String getGMC2Url() {
    	return com.zalvovan.Configuration.getGMC2Url();
    }
    
    /**
     * Set only by setContext; stays null until that is called, so getContext returns null before
     * then.
     */
    private static Context mContext = null;
}
