package net.zalvovan.m.billing.raven.refer;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * One payment of the game: its store type (a plug-in's getStoreType()), game, user (platform id
 * and code), item, and params. The store plug-in reads its settings from params: "applicationId",
 * and for kakaomarket "applicationKey" and "accessToken".
 */
public class TransactionData {
	private static final Gson GSON = new Gson();

	private final String storeType;
	private final String gameCode;
	private final String platformId;
	private final String platformCode;
	private String itemId;
	private final Map<String, String> params = new HashMap<String, String>();

	public TransactionData(String storeType, String gameCode, String platformId, String platformCode) {
		this.storeType = storeType;
		this.gameCode = gameCode;
		this.platformId = platformId;
		this.platformCode = platformCode;
	}

	public static TransactionData getObject(String json) {
		return GSON.fromJson(json, TransactionData.class);
	}

	public String toJSONString() {
		return GSON.toJson(this);
	}

	public String getStoreType() {
		return storeType;
	}

	public String getGameCode() {
		return gameCode;
	}

	public String getPlatformId() {
		return platformId;
	}

	public String getPlatformCode() {
		return platformCode;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public Map<String, String> getParams() {
		return params;
	}
}
