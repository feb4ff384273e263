package net.zalvovan.m.billing.raven.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The item info that a store plug-in's purchase(activity, itemInfo, transactionId, listener) takes:
 * a JSON object with "applicationId" and "productId", and for kakaomarket also "userNo",
 * "applicationKey" and "accessToken".
 */
public class ItemInfomation {
	private String applicationId;
	private String productId;

	public ItemInfomation() {
	}

	public ItemInfomation(String json) throws JSONException {
		JSONObject item = new JSONObject(json);
		applicationId = item.optString("applicationId");
		productId = item.optString("productId");
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getProductId() {
		return productId;
	}

	/** The kakaomarket fields of the same JSON; each one must be there. */
	public class KakaoMarket {
		private final String productId;
		private final String userNo;
		private final String applicationKey;
		private final String accessToken;

		public KakaoMarket(String json) throws JSONException {
			JSONObject item = new JSONObject(json);
			productId = item.getString("productId");
			userNo = item.getString("userNo");
			applicationKey = item.getString("applicationKey");
			accessToken = item.getString("accessToken");
		}

		public String getProductId() {
			return productId;
		}

		public String getUserNo() {
			return userNo;
		}

		public String getApplicationKey() {
			return applicationKey;
		}

		public String getAccessToken() {
			return accessToken;
		}
	}
}
