/*
 * Connects the shared IAP flow to the Kakao payment activity and also serves as the activity that
 * hosts it. The IIAP purchase method registers the listener with IAP, resolves the application id
 * and starts a new instance of this class with the id, transaction id and item info as extras.
 * That instance validates the extras in onCreate, parses the item info and starts the Kakao
 * payment screen. onActivityResult turns the result into a Purchase, saves it to the local store
 * and reports it through IAP.onPurchase. Remain transactions and consumption are served entirely
 * from that local store.
 */
package net.zalvovan.m.billing.raven.plugins.kakaomarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.kakao.api.Kakao;

import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import org.json.JSONException;

public class kakaomarketIAP extends Activity implements IIAP {

	public static final String TAG = "kakaomarket";
	/**
	 * Compared against requestCode in onActivityResult to pick out the payment result.
	 */
	private static final int PAYMENT_REQUEST_CODE = 2001;
	
    private static final int PAYMENT_RESULT_CODE_SUCC = 0x56;  // 결제 성공 결과 코드
    private static final int PAYMENT_RESULT_CODE_FAIL = 0x57;  // 결제 실패 결과 코드

    /**
     * Static, so one client is shared by every instance; the first successful getKakao arguments
     * are kept.
     */
    private static Kakao mKakao;
	private String applicationId;
	/**
	 * Zero counts as missing in checkingIntentData.
	 */
	private long transactionId;
	private String productId;
	private String itemInfo;
	private String userNo;
	
	// IAP 프로세스시 거래 과정에서의 정보들이 전달되어진다.
	private boolean checkingIntentData(Bundle extras) {
		applicationId = extras.getString("appid");
		transactionId = extras.getLong("transactionId");
		itemInfo = extras.getString("itemInfo");
		
		String message;
		// Checks run in order and only the first missing value is logged, e.g. a missing appid
		// hides a missing itemInfo.
		if (applicationId == null || applicationId.length() == 0) {
			message = "Application Id is empty. Close this Activity.";
		} else if (0 == transactionId) {
			message = "TransactionId Id is empty. Close this Activity.";
		} else if (itemInfo == null || itemInfo.length() == 0) {
			message = "itemInfo is empty. Close this Activity.";
		} else {
			return true;
		}
		IAP.logIAP(TAG, message);
		return false;
	}
	
	private Kakao getKakao(Context context, String clientId, String clientSecret) {
		// A cached client is returned regardless of the id and secret passed in.
		if (null != mKakao) {
			return mKakao;
		}
		try {
			Log.i(TAG, "clientId : " + clientId);
			mKakao = new Kakao(context, clientId, clientSecret);
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null makes purchase report MARKET_ERROR.
			return null;
		}
		return mKakao;
	}
	
	// IAP 프로세스의 결제 기능을 수행
	private void purchase(String itemInfo) {
		IAPResult result = null;
		ItemInfomation.KakaoMarket kakaoMarket;
		try {
			// Malformed item JSON becomes PARAMETER_INVALIDATE; any other exception becomes
			// MARKET_ERROR.
			kakaoMarket = new ItemInfomation().new KakaoMarket(itemInfo);
			
			// 전달받은 값이 유효한 값인 경우에만 결제 진행
			productId = kakaoMarket.getProductId();
			userNo = kakaoMarket.getUserNo();
			
			// The payment mode follows Utility.isDevZone: "dev" there, "real" otherwise.
			String paymentMode = Utility.isDevZone() ? "dev" : "real";
			 
			Kakao kakao = getKakao(this, applicationId, kakaoMarket.getApplicationKey());
			if (null != kakao) {
				IAP.logIAP(TAG, "start payment : " + productId + "," + userNo + "," + paymentMode);
				kakao.startPaymentActivity(this, applicationId, kakaoMarket.getApplicationKey(), kakaoMarket.getAccessToken(), kakaoMarket.getProductId(), Long.toString(transactionId), kakaoMarket.getUserNo(), paymentMode);
			} else {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR), null);
			}
			// On success nothing is reported here; the result arrives later through
			// onActivityResult.
			return;

		} catch (JSONException je) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} catch (Exception e) {
			result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
		}
		IAP.onPurchase(result, null);
	}
	
	// Purchase 정보를 DB에 보관 처리 하기
	private void saveTransaction(Purchase purchase){
		 DataManager.saveTransaction(getApplicationContext(), purchase);  // local db에 저장
	}
	
	@Override
	public void consumeItems(Context ctx, List<Purchase> items, OnConsumeItemsListener consumeListener) {
		IAP.listen(consumeListener);
		// Removal always reports RESPONSE_OK together with whatever Purchase DataManager returns.
		Purchase consumedPurchase = DataManager.removeTransactions(ctx, items);
		IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), consumedPurchase);
	}

	@Override
	public String getIapSdkVersion() {
		return "ver1.0";
	}

	@Override
	public void getRemainTransactions(Context ctx, OnGetRemainTransactionsListener transListener) {
		IAP.listen(transListener);
		// Remain transactions are whatever is still saved locally, always with RESPONSE_OK.
		IAP.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), DataManager.loadTransactions(ctx));
	}

	@Override
	public String getStoreType() {
		return TAG;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    IAP.logIAP(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
	    if (requestCode == PAYMENT_REQUEST_CODE) {
	        if (resultCode == PAYMENT_RESULT_CODE_SUCC) {
	            // The order token fills both of the last two PurchaseImpl arguments.
	            String orderToken = data.getStringExtra("order_token");
	            PurchaseImpl purchase = new PurchaseImpl(getStoreType(), applicationId , transactionId, productId, Long.toString(transactionId), itemInfo, orderToken, orderToken);
	            // Saved before reporting, so it stays listed by getRemainTransactions until
	            // consumeItems removes it.
	            this.saveTransaction(purchase);
	            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), purchase);
	        } 
	        else {
	            // Any result code other than the success code is reported as a cancel.
	            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD), null);
	        }
	        // Closes this hosting activity once the result has been reported.
	        onBackPressed();
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "KakaoMarketIAP onCreate");

		super.onCreate(savedInstanceState);

		// Reported when extras are absent or fail validation.
		IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE) ;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (true == checkingIntentData(extras)) {
				purchase(itemInfo);
				return;
			}
		}
		IAP.onPurchase(result, null);
	}

	@Override
	public void purchase(Activity activity, long transactionId, String pid, OnPurchaseListener listener) {
		IAP.listen(listener);
		// Purchasing by product id is not offered here; the listener gets NO_SUPPORTED_API at
		// once.
		IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null);
	}

	// IAP 프로세스 수행시 IAP Activity 생성 후 진행해야할 거래 처리 관련 정보(token, transactionID, itemInfo)  전달
	@Override
	public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener) {
		IAP.listen(listener);
		Intent intent = new Intent(activity, kakaomarketIAP.class);
		// An application id already held by this object is reused; otherwise it is read from the
		// item info JSON.
		if (applicationId != null && applicationId.length() > 0) {
		} else {
			ItemInfomation information = null;
			try {
				information = new ItemInfomation(itemInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				IAP.onPurchase(new IAPResult(
						IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
				return;
			}
			applicationId = information.getApplicationId();
		}
		intent.putExtra("appid", applicationId);
		intent.putExtra("transactionId", transactionId);
		intent.putExtra("itemInfo", itemInfo);
		// The started activity is a new instance, so only the extras reach it, not this object's
		// fields.
		activity.startActivity(intent);
	}
}
