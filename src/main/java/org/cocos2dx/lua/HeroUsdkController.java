/*
 * Bridges the Lua game layer and the platform SDK through static methods: calls from the game come
 * in here, and SDK results go back through the native callbacks declared in this class. init
 * creates the SDK instance and registers iztListener, whose onFinished switch handles init, login,
 * account switch, payment and activation results. The static fields hold shared state: init and
 * login flags that sequence a login after init, and the role and order details recorded by
 * updateRoleInfo and pay that payment events later read. Calls that need the activity take it from
 * AppActivity.instance() and do nothing when it is null.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.Log;

import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.IZTListener;
import com.ztgame.mobileappsdk.common.ZTPayInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class HeroUsdkController {
	/**
	 * Set only by the init callback on success; while it is false, login() starts init instead of
	 * logging in.
	 */
	public static boolean _hasInited = false;
	/**
	 * Keeps init() from creating a second SDK instance while one init is pending. login() clears
	 * it when offline, and the init callback when init fails, so a later login can start init again.
	 */
	public static boolean _isTryingInit = false;
	/**
	 * Set when login() had to start init first, so that the successful init callback calls login()
	 * again.
	 */
	public static boolean _isTryingLogin = false;
	public static boolean _isFromGameCenter = false;

	public static String _gtClientId = "";
	/**
	 * Price from the last pay() request, stored alongside _contentId and _contentName.
	 */
	public static int _amount = 0;

	public static String _account = "";
	public static String _charId = "";
	public static String _charName = "";
	public static String _serverId = "";
	public static String _serverName = "";
	public static String _level = "";
	public static String _openId = "";

	public static String _contentId = "";
	public static String _contentName = "";
	public static String _roleCreateTime = "";
	public static String _vipLevel = "";
	public static String _gold1 = "";
	public static String _gold2 = "";
	public static String _partyName = "";
	public static String _userId = "";

	/**
	 * Amount from the most recent reyunUploadDataStartPay call.
	 */
	public static float _lastOrderAmout = 0.00f;
	/**
	 * Implemented on the native side; iztListener calls these to report SDK results back to the
	 * game.
	 */
	public static native void onLoginSucceed(String openId, String token, String account, String json, String sign);
	public static native void onLoginFailed(String errorMsg);
	public static native void onLoginCancel();
	public static native void onLogoutSucceed();
	public static native void onSwitchAccoutSucceed();
	public static native void onBackgroundMusicOpen(boolean isBackgroundMusicOpen);
	public static native void onKickOut(String content);
	public static native void onShowErrorMsgByIndex(int nIndex);

	public static native void onNotifyRed(String type, boolean needRed);
	public static native String getProductInfo(String productCode);
	public static native boolean isSdkLogin();
	public static native void onAfterClickProtocol();

	/**
	 * This and the permission helpers below delegate to the current AppActivity, and return false
	 * or do nothing when no activity exists yet.
	 */
	public static boolean needShowRationaleByKey(String permissions)
	{
		AppActivity activity = AppActivity.instance();
		if(activity != null)
		{
            return activity.needShowRationaleByKey(permissions);
		}
		return false;
	}

	public static boolean isForumViewButtonNeedShow(String boardId)
	{
		return false;
	}
	public static void reportBDCGameInfo(String jsonString)
	{

	}

	public static void reInitBlocSdk()
	{
	}

	public static void openForumViewWithAction(String boardId, String subId)
	{

	}

	public static boolean hasStoragePermission()
	{
		AppActivity activity = AppActivity.instance();
		if(activity != null)
		{
			return activity.hasStoragePermission();
		}
		return false;
	}

	public static void requestStoragePermission()
	{
		AppActivity activity = AppActivity.instance();
		if(activity != null)
		{
			activity.requestStoragePermission();
		}
	}

	/**
	 * The clipboard write is posted to the UI thread, and the text is dropped if the clipboard
	 * service is unavailable.
	 */
	public static void copyToClipBoard(final String text)
	{
		Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager)
						Cocos2dxHelper.getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					clipboard.setText(text);
				}
			}
		});
	}

	public static boolean hasUserCenter()
	{
		return IZTLibBase.getInstance().isHasCenterZTGame();
	}

	public static void openUserCenter()
	{
		// Opens the SDK user center only when the SDK reports that it has one; openGameCenter
		// behaves the same way.
		if(IZTLibBase.getInstance().isHasCenterZTGame()){
			IZTLibBase.getInstance().enterCenterZTGame();
		}
	}

	public static void openGameCenter()
	{
		if(IZTLibBase.getInstance().isHasCenterZTGame()){
			IZTLibBase.getInstance().enterCenterZTGame();
		}
	}
	public static boolean isStartFromGameCenter()
	{
		return _isFromGameCenter;
	}

	public static String getGTClientId()
	{
		return _gtClientId;
	}

	public static void reyunUploadDataStartPay(String orderId, float orderAmout)
	{
		// Only records the amount and logs the call; the order id is not stored.
		_lastOrderAmout = orderAmout;
		Log.d("gseal", String.format("reyunUploadDataStartPay...orderId:%s...orderAmount:%f", orderId, orderAmout));
	}

	public static boolean hasRecordPermission()
	{
		AppActivity activity = AppActivity.instance();
		if(activity != null)
		{
			return activity.hasRecordPermission();
		}
		return false;
	}

    public static void requestRecordPermission()
	{
		AppActivity activity = AppActivity.instance();
		if(activity != null)
		{
			activity.requestRecordPermission();
		}
	}

	public static void requestCameraPermission()
	{
		AppActivity activity = AppActivity.instance();
		if(activity != null)
		{
			activity.requestCameraPermission();
		}
	}

	public static String getBDCDeviceId() {
		return "";
	}

	public static void share(String image, String url, String title, String desc, boolean is_rich_media, int card_type) {
		Log.d("gseal", String.format("share...%s...%s...%s...%s...%d...%d", image, url, title, desc, is_rich_media ? 1 : 0, card_type));
	}

	public static String get_SDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	// 通知系统图库更新
	public static void BroadMediaRefrsh(String path) {
		// 通知系统图库更新
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Asks the media scanner to index the file at path so that it appears in the gallery.
		// Nothing is sent when no activity exists.
		Uri uri = Uri.fromFile(new File(path));
		intent.setData(uri);

		Activity activity = AppActivity.instance();
		if(activity != null)
			activity.sendBroadcast(intent);
	}

	/**
	 * Returns the SDK platform value as text whatever paraName is; getProjectId and getChannelId
	 * return the same value.
	 */
	public static String getCustomParams(String paraName){
		return String.valueOf(IZTLibBase.getInstance().getPlatform());
	}

	public static String getProjectId() {
		return String.valueOf(IZTLibBase.getInstance().getPlatform());
	}

	public static String getChannelId() {
		return String.valueOf(IZTLibBase.getInstance().getPlatform());
	}

	public static void init() {
		Log.d("gseal", "void init");
		// A finished or pending init is never restarted. The result arrives in iztListener case 8,
		// which either sets _hasInited or clears the pending flag.
		if(!_hasInited && !_isTryingInit) {
			_isTryingInit = true;
			Activity activity = AppActivity.instance();
			if(activity != null) {
				IZTLibBase.newInstance(activity);
				String cpId = "YOUR_ZTGAME_GAME_ID";
				// Registers iztListener as the receiver of the SDK results handled further down.
				IZTLibBase.getInstance().initZTGame(cpId,"绿色征途手游", true, iztListener);
				Log.d("gseal", "init");
			}
		}
	}

	public static void login() {
		// When offline, clears the pending-init flag so a later attempt can init again, and has
		// the game show its error message for index 1.
		if (!isNetworkAvailable()) {
			_isTryingInit = false;
			onShowErrorMsgByIndex(1);
			return;
        }
		// Before init completes, the login is deferred: init is started, and the flag makes the
		// init callback call login() again once it succeeds.
		if(!_hasInited) {
			init();
			_isTryingLogin = true;
			return;
		}

		Activity activity = AppActivity.instance();
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (IZTLibBase.getInstance() != null)
					{
						// Logs in with the server from the last updateRoleInfo call; the outcome
						// arrives in iztListener case 1.
						IZTLibBase.getInstance().loginZTGame(_serverId, _serverName, true);
					}
				}
			});
		}
	}

	public static void logout() {
		Activity activity = AppActivity.instance();
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Logout is done as an account switch, and only when the SDK supports
					// switching and a user is logged in. The SDK reports it in case 7, which calls
					// onLogoutSucceed.
					if(isHasSwitchAccountZTGame() == true){
						if (IZTLibBase.getInstance().isLogined()) {
							IZTLibBase.getInstance().switchAccountZTGame();
						}
					}
				}
			});
		}
	}

	public static void deleteAccount() {
		Log.d("gseal", "deleteAccount");
		HashMap<String, String> params = new HashMap<String, String>();
		IZTLibBase.getInstance().callFunction("deleteAccount", params);
	}

	public static boolean isHasSwitchAccountZTGame() {
		return IZTLibBase.getInstance().isHasSwitchAccountZTGame();
	}

	// the fourth argument is not used; the zone is taken from the last role info
	public static void pay(String productId, String productName, String extra, String reserved, int price) {
		// Does nothing when no user is logged in or no activity exists, and reports no failure to
		// the game.
		if(IZTLibBase.getInstance().isLogined()) {
			Activity activity = AppActivity.instance();
			if(activity != null) {
				// The zone is captured now, so an updateRoleInfo call made before the UI thread
				// runs does not change this order's zone.
				final String zoneId = _serverId;
				// These cached values describe the pending order, but the payment callback reads
				// product data from the SDK's pay info instead.
				_contentName =  productName;
				_contentId = productId;
				_amount = price;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ZTPayInfo ztPayInfo = new ZTPayInfo();
						ztPayInfo.setAmount(price);
						ztPayInfo.setMoneyName("文");
						ztPayInfo.setProductId(productId);
						ztPayInfo.setProductName(productName);
						ztPayInfo.setExtra(extra);
						ztPayInfo.setZoneId(zoneId);
						ztPayInfo.setCurrency("CNY");

						IZTLibBase.getInstance().payZTGame(ztPayInfo);

						Log.d("gseal", String.format("pay...%d...%s...%s...%s...%s...%s", price, "文", productId, productName, extra, zoneId));
					}
				});
			}
		}
	}

	public static void showQRCode() {
		Log.d("gseal", "showQRCode");
	}

	public static void showQRCodeWithExt(String gameExtra) {
		Log.d("gseal", "showQRCodeWithExt");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("game_extra",gameExtra);
		// Passes gameExtra to the SDK's scan-code function under the key game_extra; a successful
		// scan login is logged in case 25.
		IZTLibBase.getInstance().callFunction("openScanCode",params);
	}

	/**
	 * Stores the current role so that later login and pay calls use its server, and payment events
	 * use its level and server id.
	 */
	public static void updateRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleCreateTime, String roleLevel, String vipLevel, String gold1, String gold2, String partyName) {
		_serverId = serverId;
		_serverName = serverName;
		_charId = roleId;
		_charName = roleName;
		_roleCreateTime = roleCreateTime;
		_level = roleLevel;
		_vipLevel = vipLevel;
		_gold1 = gold1;
		_gold2 = gold2;
		_partyName = partyName;
	}
	public static void uploadDataRegister() {
		Log.d("gseal", "uploadDataRegister");
	}

	public static void uploadDataLogin() {
		Log.d("gseal", "uploadDataLogin");
	}

	public static void uploadDataLevelup() {
		Log.d("gseal", "uploadDataLevelup");
	}


	/**
	 * Receives the SDK results: callbackWhat selects the branch, and most branches act only when
	 * resultCode is 0.
	 */
	public static IZTListener iztListener = new IZTListener() {
		@Override
		public void onFinished(int callbackWhat, int resultCode, JSONObject data) {
			Log.d("gseal", "初始化" + data.toString());
			switch (callbackWhat) {
				case 8://初始化
					// On success, lets the activity finish its own setup, marks the SDK ready,
					// resumes a login that login() deferred, and then notifies the game.
					if(0 == resultCode){
						AppActivity activity  = AppActivity.instance();
						if(activity != null)
							activity.afterInit();
						_hasInited = true;
						if(_isTryingLogin)
							login();
						onAfterClickProtocol();
						Log.d("gseal", "初始化成功");
					}else{
						_isTryingInit = false;
						Log.d("gseal", "初始化失敗");
					}
					break;
				// On success the activity is finished, which closes the game.
				case 4:
					if(0 == resultCode){
						AppActivity.instance().finish();
					}
					break;
				case 7://账号切换
					// Runs whatever resultCode is.
					onLogoutSucceed();
					Log.d("gseal", "onLogoutSucceed");
					break;
				case 1://登录
					// Reads openid and account from the entity object, and token and sign from the
					// top level. It stores openid and account, then hands all five values to the
					// game.
					if (0 == resultCode) {
						try {
							JSONObject loginEntity = data.getJSONObject("entity");
							String openId = loginEntity.getString("openid");
							String token = data.getString("token");
							String account = loginEntity.getString("account");
							String json = loginEntity.toString();
							String sign = data.getString("sign");
							_openId = openId;
							_account = account;
							Log.d("gseal",String.format("login...%s...%s", openId, account));
							onLoginSucceed(openId, token, account, json, sign);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						onLoginFailed("login failed");
					}
					break;
				case 3://支付
					if(0 == resultCode){
						Log.d("gseal", "支付成功");
						JSONObject eventData = new JSONObject();
						try
						{
							ZTPayInfo ztPayInfo = IZTLibBase.getInstance().getPayInfo();

							// product_id and order_id come from the callback data, and the rest of
							// the order comes from getPayInfo. When the two product ids differ,
							// the details come from the game through getProductInfo, as JSON with
							// product_id, product_name and product_price. When they match, the pay
							// info supplies them itself.
							String productId = data.getString("product_id");
							String payProductId = ztPayInfo.getProductId();
							if(!productId.equals(payProductId)){
								String productInfo = getProductInfo(payProductId);
								Log.d("gseal", "productInfo:" + productInfo);
								JSONObject productJson = new JSONObject(productInfo);
								eventData.put("content_id", productJson.getString("product_id"));
								eventData.put("content_name", productJson.getString("product_name"));
								eventData.put("currency_amount", productJson.getString("product_price"));
							}else{
								eventData.put("content_id", ztPayInfo.getProductId());
								eventData.put("content_name", ztPayInfo.getProductName());
								eventData.put("currency_amount", ztPayInfo.getAmount());
							}

							eventData.put("openid", ztPayInfo.getOpenid());
							eventData.put("charid", ztPayInfo.getCharId());
							eventData.put("account", ztPayInfo.getAccount());
							// Integer.parseInt throws on a non-numeric server id; the catch then
							// stops filling eventData, so the fields after this one are absent.
							eventData.put("zoneid", Integer.parseInt(_serverId));
							eventData.put("level", _level);
							eventData.put("pay_type", 1);
							eventData.put("content_num", 1);
							eventData.put("currency", ztPayInfo.getCurrency());

							String orderId = data.getString("order_id");
							eventData.put("order_id", orderId);
							eventData.put("is_success", 1);

						} catch (Throwable e) {
							e.printStackTrace();
						}
						// Sent after the try block, so the event goes out even when building
						// eventData failed partway.
						IZTLibBase.getInstance().onGAEvent(HeroUsdkController.getGameId(), "2007", eventData.toString(), 0, true);
					}else if(1 == resultCode){
						Log.d("gseal", "支付确认中_account:" + _account + "charid:" + _charId);
					}else if(3 == resultCode){
						Log.d("gseal", "微信h5支付返回");
					}else{
						Log.d("gseal", "支付失败或者取消支付");
					}
					break;
				case 48://激活码
					// Result 0 means the account needs activation, so the SDK activation view is
					// shown; case 50 closes it.
					if (0 == resultCode) {
						Log.d("gseal", "需要激活");
						IZTLibBase.getInstance().showActiveView();
					} else {
						Log.d("gseal", "不需要激活");
					}
					break;
				case 50://关闭激活码界面
					Log.d("gseal", "关闭激活码界面");
					IZTLibBase.getInstance().closeActiveView();
                    break;
				case 25: {
					if (0 == resultCode) {
						Log.d("gseal", "扫码登录成功");
					}
					break;
				}

				default:
					break;
			}
		}
	};


	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when there is no
	 * activity, no connectivity service or no connected network.
	 */
	public static boolean isNetworkAvailable() {
		Activity activity = AppActivity.instance();
		if(activity == null)
			return false;

		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static String getOaid() {
		return "";
	}

	public static String getGameId() {
		return "YOUR_ZTGAME_GAME_ID";
	}

	/**
	 * Expects JSON with event_type and event_data, and handles only positive types. event_data
	 * must then hold charid, charname, zoneid, zonename and level, or getString throws a
	 * JSONException out of this method.
	 */
	public static void reportBDCEvent(String eventInfo) throws JSONException
	{
		Log.d("gseal", "reportBDCEvent:" + eventInfo);
		//开发者上报事件
		JSONObject objBDC = new JSONObject(eventInfo);
		if(objBDC.has("event_type") && objBDC.has("event_data")) {
			int eventType = objBDC.getInt("event_type");
			if(eventType > 0)
			{
				String charId = objBDC.getJSONObject("event_data").getString("charid");
				String charname = objBDC.getJSONObject("event_data").getString("charname");
				String zoneid = objBDC.getJSONObject("event_data").getString("zoneid");
				String zonename = objBDC.getJSONObject("event_data").getString("zonename");
				String level = objBDC.getJSONObject("event_data").getString("level");
				// Types 1030 and 1020 also make the matching SDK role call. Every positive type is
				// then sent whole as an event named by its number, so 1030 goes out as event
				// "1030" with the full JSON.
				if(1030 == eventType)
				{
					//创角成功
					HeroUsdkController.createRoleOk(charId,charname,level,zoneid,zonename);
				}
				else if(1020 == eventType)
				{
					//登入成功
					HeroUsdkController.loginGiantOk(charId,charname,level,zoneid,zonename);
				}
				//开发者上报事件
				IZTLibBase.getInstance().onGAEvent(getGameId(),String.valueOf(eventType),objBDC.toString(),0,true);
			}
		}
	}


	/**
	 * The three role reporters send the current time in milliseconds under both timestamp keys.
	 */
	public static void loginGiantOk(String charId, String charName, String level, String zoneId, String zoneName)
	{
		Map<String, Object> param = new HashMap<>();
		param.put("login_ok_create_roletime", System.currentTimeMillis());
		param.put("login_ok_role_uptime", System.currentTimeMillis());

		IZTLibBase.getInstance().loginOkZTGame(charId, charName,level, zoneId, zoneName, param);
	}

	public static void createRoleOk(String charId, String charName, String level, String zoneId, String zoneName)
	{
		Map<String, Object> param = new HashMap<>();
		param.put("login_ok_create_roletime", System.currentTimeMillis());
		param.put("login_ok_role_uptime", System.currentTimeMillis());

		IZTLibBase.getInstance().createRoleZTGame(charId, charName, level, zoneId, zoneName, param);
	}

	public static void roleUpOk(String charId, String charName, String level, String zoneId, String zoneName)
	{
		Map<String, Object> param = new HashMap<>();
		param.put("login_ok_create_roletime", System.currentTimeMillis());
		param.put("login_ok_role_uptime", System.currentTimeMillis());

		IZTLibBase.getInstance().roleLevelUpZTGame(charId, charName,level, zoneId, zoneName, param);

	}
	public static String getChannelName() {
		return "";
	}

	public static void openUrl(String url) {
		IZTLibBase.getInstance().openBaseWeb(url);
	}

	/**
	 * Writes only when an activity exists, although the write itself goes through the static
	 * AppActivity.writeLog.
	 */
	public static void WriteLog_ex(String txt) {
		Activity activity = AppActivity.instance();
		if(activity != null)
			AppActivity.writeLog(txt);
	}
}
