/*
 * A plain process-wide store of the SDK settings in one eagerly built singleton, read and written
 * by com.zalvovan.Configuration. Until a value is set, its default applies: logging, push and
 * fixed player ID off, a 30-second HTTP timeout, and null for every string setting except the
 * language.
 */
package com.zalvovan.core;

/**
 * The SDK core's settings, held for the process; com.zalvovan.Configuration reads and writes them.
 */
public class ConfigurationImpl {

	private static final ConfigurationImpl instance = new ConfigurationImpl();

	private boolean useLog = false;
	private boolean useFixedPlayerID = false;
	private boolean usePush = false;
	private String gameCode;
	private String zone;
	private String market;
	private String customLanguage;
	private String language = "";
	/**
	 * Seconds, stored as given; no range is checked here.
	 */
	private int httpTimeOutSec = 30;
	private String localizedLevel;
	private String gmc2Url;

	public static ConfigurationImpl getInstance() {
		return instance;
	}

	public boolean getUseLog() { return useLog; }
	public void setUseLog(boolean useLog) { this.useLog = useLog; }

	public boolean getUseFixedPlayerID() { return useFixedPlayerID; }
	public void setUseFixedPlayerID(boolean useFixedPlayerID) { this.useFixedPlayerID = useFixedPlayerID; }

	public boolean getUsePush() { return usePush; }
	public void setUsePush(boolean usePush) { this.usePush = usePush; }

	public String getGameCode() { return gameCode; }
	public void setGameCode(String gameCode) { this.gameCode = gameCode; }

	public String getZone() { return zone; }
	public void setZone(String zone) { this.zone = zone; }

	public String getMarket() { return market; }
	public void setMarket(String market) { this.market = market; }

	public String getCustomLanguage() { return customLanguage; }
	public void setCustomLanguage(String customLanguage) { this.customLanguage = customLanguage; }

	/** The language code, e.g. "ko-kr"; "" when none is set. */
	public String getLanguage() { return language; }
	/**
	 * null is turned into the empty default, so getLanguage never returns null.
	 */
	public void setLanguage(String language) { this.language = language != null ? language : ""; }

	public int getHttpTimeOutSec() { return httpTimeOutSec; }
	public void setHttpTimeOutSec(int httpTimeOutSec) { this.httpTimeOutSec = httpTimeOutSec; }

	public String getLocalizedLevel() { return localizedLevel; }
	public void setLocalizedLevel(String localizedLevel) { this.localizedLevel = localizedLevel; }

	public String getGMC2Url() { return gmc2Url; }
	public void setGMC2Url(String gmc2Url) { this.gmc2Url = gmc2Url; }
}
