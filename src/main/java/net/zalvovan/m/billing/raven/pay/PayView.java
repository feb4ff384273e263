/*
 * Runs a payment web page for a caller and reports one result code back to it. startSelfPay
 * validates the TransactionData, stores the caller's callback in a static map under a generated id
 * and starts this activity with the data, environment, id and prefix as extras. onCreate reads the
 * extras, builds the PayTransaction and the WebView helper with a JavaScript bridge, runs the
 * remain flow and then loads the front URL. The page drives purchases and closing through
 * PaymentBridge, whose calls are posted to the main thread. finishedActivity delivers the result
 * to the callback registered under this instance's id.
 */
package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.DeviceManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.helper.WvHelperListener;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

/**
 * <pre>
 * IAP 연동 웹뷰 화면 액티비티.
 * remain 결제과정을 종료하고 pay 뷰를 실행한다.
 * </pre>
 */
public class PayView extends Activity{

	private static final String TAG = "PayView";
	/**
	 * Caller activity from the last startSelfPay; finishedApp finishes it along with this one.
	 */
	private static Activity mActivity = null;
	/**
	 * Callbacks keyed by transaction id, since the started activity only receives the id through
	 * its intent; finishedActivity removes the entry after calling it.
	 */
	private static Map<Long, OnPayCallback> vPayCallbacks = new HashMap<Long, OnPayCallback>();

	private WvHelper mHelper;
	private PaymentBridge mBridge;
	private PayTransaction mPayTransaction;
	private HelperListener mHelperListener;
	private TransactionData mTransactionData;
	private PayEnvironment mEnvironment;
	
	private long mIdentifier;
	/**
	 * Default used when the intent has no "remain" extra.
	 */
	private char mRemainPrefix = '0';
	/**
	 * Set on the first onPaymentFinish so the WebView is added to the content only once; adding a
	 * view that already has a parent throws.
	 */
	private boolean isLaunched = false;
	/**
	 * Set only by finishedActivity; onDestroy uses it to tell a reported close from any other
	 * destruction.
	 */
	private boolean isNormalClose = false;
	
	private class HelperListener implements WvHelperListener {
		@Override
		public void onInitialize(WvHelperResponse status, String message) {
			IAP.logIAP(TAG, "Payment init " + status.getResponse() + "|" + status.getMessage());
		}

		@Override
		public void onPaymentError(WvHelperResponse status, String errorMessage) {
			IAP.logIAP(TAG, "Payment Error " + status.getResponse() + "|" + status.getMessage());
			finishedActivity(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
		}

		@Override
		public void onPaymentFinish(WvHelperResponse status, String redirectUrl) {
			IAP.logIAP(TAG, "Payment finish : " + redirectUrl);
			if(!isLaunched){
			// 랩핑 뷰 위에 웹뷰 뷰를 생성한다.
			addContentView(mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			isLaunched = true;
			}
		}
		@Override
		public void onPaymentComplete(WvHelperResponse status, String location) {
		}

	}
	
	/**
	 * 앱에서 사용할 결제 화면 실행 함수.
	 * @param activity 호출하는 엑티비티
	 * @param environment IAP 연동 환경 정보
	 * @param data 거래 정보
	 * @param prefix Remain 거래 종료 후 PayView 실행 전 사용할 prefix (intent에 적용돼서 사용됨)
	 * @param payCallback   결제 결과 콜백
	 */
	public static void startSelfPay(Activity activity, PayEnvironment environment, TransactionData data, char prefix, OnPayCallback payCallback){

		// The id travels in the "id" extra and lets the new activity instance find this callback
		// again.
		long transactionIdentifier = Utility.generateTransactionId(9);
		vPayCallbacks.put(transactionIdentifier, payCallback);
		mActivity = activity;
		try{
		// All four fields must be non-empty, or PARAMETER_INVALIDATE is returned at once and no
		// activity starts.
		if(Utility.isEmpty(data.getStoreType()) ||
				Utility.isEmpty(data.getGameCode()) ||
				Utility.isEmpty(data.getPlatformId()) ||
				Utility.isEmpty(data.getPlatformCode())){
			if(payCallback != null){
				payCallback.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), null);
				IAP.logIAP(TAG, "transactionData parameter error.");
			}
			return;
		}
		
		Intent intent = new Intent(activity, PayView.class);
		intent.putExtra("tdata", data.toJSONString());
		intent.putExtra("env", environment);
		intent.putExtra("id", transactionIdentifier);
		intent.putExtra("remain", prefix);
		// Needed when the given activity's context is used from outside a normal task stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		}
		catch (Exception e) {
			// Any exception while building or starting the intent is reported as INITIALIZE_FAIL.
			if(payCallback != null){
				payCallback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), null);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "PayView onCreate");
		
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (true == checkingIntentData(extras)) {
				// Order matters: launchPayFlow uses the PayTransaction and WebView helper that
				// prepareActivity creates.
				prepareActivity();  // 결제를 위한 환경 준비
				launchPayFlow();  // 결제 시작
			}
		} else {
			finishedActivity(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mPayTransaction != null) mPayTransaction.finalize();
		mPayTransaction = null;
		
		// 닫기가 허용되지 않은 환경에서 비정상 종료되면 프로세스를 종료한다.
		if(mEnvironment != null && !mEnvironment.isClosable() && !isNormalClose) System.exit(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// When the environment does not allow closing, back presses are ignored.
		if(!mEnvironment.isClosable()) return;
		
		finishedActivity(IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse());
		return;
	}

	// 인텐트 내부에 전달된 값 확인
	private boolean checkingIntentData(Bundle extras) {
		try{
			String lTransactionData = extras.getString("tdata");
			if(lTransactionData != null && lTransactionData.length() > 0){
				mTransactionData = TransactionData.getObject(lTransactionData);
				mEnvironment = (PayEnvironment) extras.getSerializable("env");
				if(mEnvironment == null) return false;
				
				mRemainPrefix = extras.getChar("remain", '0');
				// getLong returns 0 when the extra is absent, so a missing id matches no
				// registered callback.
				mIdentifier = extras.getLong("id");
				return true;
			}
			return false;
		}catch(Exception e){
			return false;	
		}
	}	
	
	// 결제 화면을 만들기 위한 환경 준비
	private void prepareActivity() {
		try {
			mPayTransaction = PayTransaction.newInstance(mEnvironment);
			mHelper = new WvHelper(this);
			mBridge = new PaymentBridge(this);
			mHelperListener = new HelperListener();

			mHelper.init(this, mHelperListener, false, true);
			mHelper.enableJavascriptInterface(mBridge, "IAP");

			LinearLayout layoutView = new LinearLayout(this);
			layoutView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// An empty full-screen layout is shown first; the WebView is added over it when the
			// helper reports onPaymentFinish.
			setContentView(layoutView);
		} catch (Exception e) {
			e.printStackTrace();
			finishedActivity(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
		}
	}

	// 현재 액티비티의 종료 처리
	private void finishedActivity(int response) {

		// The callback is looked up by this instance's id and removed after the call, so each
		// transaction is reported at most once.
		if(vPayCallbacks.get(mIdentifier) != null){
			IAPResult result = new IAPResult(response, IAPResult.IAPResponse.getMessage(response));
			vPayCallbacks.get(mIdentifier).onPay(result, result.getResponse(), null);
			vPayCallbacks.remove(mIdentifier);
		}
		// Marks the close as reported so onDestroy does not end the process.
		isNormalClose = true;
		finish();
	}	


	// 어플리케이션 종료 처리
	private void finishedApp() {

		finish();
		if (mActivity != null) {
			IAP.logIAP(TAG, "Finish App... " + mActivity);
			mActivity.finish();
		}

		// Sends the user to the home screen before the process is killed.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The 300 ms pause lets finish and the home intent proceed before killProcess
					// ends everything.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).start();
	}	

	/**
	 * 결제 거래 시작
	 * 
	 * Remain 처리하는 함수를 먼저 수행한 다음, PayView가 생성되도록 한다.
	 */
	private void launchPayFlow(){	
		// The remain callback's outcome is only logged; every result continues to launchPayView.
		mPayTransaction.startRemainFlow(PayView.this, mTransactionData, mRemainPrefix, 
				new OnPayCallback() {

					@Override
					public void onPay(IAPResult result, int response, String message) {
						IAP.logIAP(TAG, "remain : " + result.getMessage());
						launchPayView();
					}
				});
	}
	
	private void launchPayView(){
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameCd", mTransactionData.getGameCode());
		params.put("userAccount", mTransactionData.getPlatformId());
		params.put("storeType", mTransactionData.getStoreType());
		params.put("osCd", "AOS");
		// The language code comes from the device info for the current store type.
		params.put("languageCd", DeviceManager.getDeviceInfo(mTransactionData.getStoreType(), this).getCultureCode());
		
		// Only an exact SCREEN_ORIENTATION_LANDSCAPE request sends "L"; every other value,
		// unspecified included, sends "P". The key string is used as the page reads it.
		if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			params.put("orientaion", "L");
		}else{
			params.put("orientaion", "P");
		}
		
		mHelper.purchaseWithGetData(mEnvironment.getFrontUrl(), params);
	}
	
	// 현재 화면에서 아이템 구매 시작 (자바스크립트 브릿지와 연동)
	private void purchase(String productId, String payload) {

		// The page's payload is kept as fraudTid and echoed back to the page by responsePay.
		mTransactionData.addParam("fraudTid", payload);
		mTransactionData.setItemId(productId);
		
		mPayTransaction.startPayFlow(PayView.this, mTransactionData, 
				new OnPayCallback() {

					@Override
					public void onPay(IAPResult result, int response, String message) {
						IAP.logIAP(TAG, "pay : " + result.getMessage());
						// Success maps to SDK.PS, BILL_VERIFY_ERROR to SDK.PF_01, and every other
						// failure to SDK.PF.
						if (result.isSuccess()) {
							responsePay("SDK.PS");
						} else {
							if(result.getResponse() == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()){
								responsePay("SDK.PF_01");
							}else{
								responsePay("SDK.PF");
							}
						}
					}
				});
	}			
	
	// 현재 웹뷰에 메시지 보이기
	private void showMessage(String message) {

		// Script errors are printed and swallowed so the activity stays open.
		try {
			mHelper.execJavaScript("showMessage", message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 자바스크립트에 결제 진행상태 전달 하기
	private void responsePay(String responsePayCd) {
		try {
			String fraudTid = mTransactionData.getParam("fraudTid");
			// A missing fraudTid is sent as an empty string so responsePay always gets two
			// arguments.
			if(fraudTid == null) fraudTid = "";
			mHelper.execJavaScript("responsePay", responsePayCd, fraudTid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * PaymentBridge<br/>
	 * 자바스크립트 브릿지 객체.
	 *
	 */
	public class PaymentBridge {
		private Context context;
		/**
		 * Created in prepareActivity on the main thread, so posted work runs on the main looper.
		 */
		private final Handler handler = new Handler();

		PaymentBridge(Context c) {
			context = c;
		}

		/**
		 * Bridge methods are called off the main thread; posting moves the purchase flow onto the
		 * thread that owns the WebView.
		 */
		@JavascriptInterface
		public void requestPay(String productId, String payload) {

			handler.post(new Runnable() {
				@Override
				public void run() {
					purchase(productId, payload);
				}
			});
		}

		@JavascriptInterface
		public void closeView() {

			handler.post(new Runnable() {
				@Override
				public void run() {
					IAP.logIAP(TAG, "closeView form javascript");
					// A page-initiated close counts as RESPONSE_OK, not as a cancel.
					finishedActivity(IAPResult.IAPResponse.RESPONSE_OK.getResponse());
				}
			});
		}

		@JavascriptInterface
		public void closeApp() {

			handler.post(new Runnable() {
				@Override
				public void run() {
					IAP.logIAP(TAG, "closeApp form javascript");
					finishedApp();
				}
			});
		}
	}
	
}
