package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTPayInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class HeroUsdkControllerTest extends GameTestCase {
	/**
	 * The role that every event_data here carries; its charid 1001, level 12 and zone 7 are what
	 * the role and pay reports are checked against.
	 */
	static final String ROLE = "{\"charid\":\"1001\",\"charname\":\"Hero\",\"zoneid\":\"7\",\"zonename\":\"Zone 7\",\"level\":\"12\"}";

	static void answer(int callbackWhat, int resultCode, String data) throws JSONException {
		HeroUsdkController.iztListener.onFinished(callbackWhat, resultCode, new JSONObject(data));
	}

	@Test
	public void launcherActivityIsTheBridgesAndTheEnginesActivity() {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.zenlemex.lszt.hero");
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		assertSame(activity, AppActivity.instance());
		assertSame(activity, Cocos2dxHelper.getActivity());
	}

	@Test
	public void initAnswersLaterOnceAndTellsTheGame() {
		HeroUsdkController.init();
		assertFalse(HeroUsdkController._hasInited);
		idle();
		assertTrue(HeroUsdkController._hasInited);
		assertEquals(Collections.singletonList("onAfterClickProtocol []"), log(GAME));
		// A second init after success must not reach the SDK again, so initZTGame is counted
		// exactly once.
		initSdk();
		assertEquals(1, Collections.frequency(log(SDK), "initZTGame [YOUR_ZTGAME_GAME_ID, 绿色征途手游, true]"));
	}

	@Test
	public void initFailureOnlyLogsAndALaterLoginTriesInitAgain() throws Exception {
		HeroUsdkController._isTryingInit = true; // as init() leaves it until the SDK answers
		// Result code 1 on the init callback counts as failure: nothing is flagged and the game
		// hears nothing.
		answer(8, 1, "{}");
		assertFalse(HeroUsdkController._hasInited);
		assertTrue(log(GAME).isEmpty());
		// After one idle(), both the retried init and the login have reached the SDK and the game.
		HeroUsdkController.login();
		idle();
		assertNotNull(last(SDK, "initZTGame"));
		assertNotNull(last(GAME, "onLoginSucceed"));
	}

	@Test
	public void loginGivesTheGameTheGuestOnTheCachedServer() {
		// The zone cached by updateRoleInfo before login is the one passed to loginZTGame: 9 here,
		// instead of the 7 set in launch().
		HeroUsdkController.updateRoleInfo("9", "Zone 9", "1001", "Hero", "0", "12", "0", "0", "0", "");
		loginSdk();
		assertEquals("loginZTGame [9, Zone 9, true]", last(SDK, "loginZTGame"));
		String openId = HeroUsdkController._openId, account = HeroUsdkController._account;
		assertTrue(account.startsWith("guest_"));
		assertTrue(last(GAME, "onLoginSucceed").startsWith("onLoginSucceed [" + openId + ", "));
		// The game gets the openid first, then a JSON object holding openid and account, in that
		// order.
		assertTrue(last(GAME, "onLoginSucceed").contains("{\"openid\":\"" + openId + "\",\"account\":\"" + account + "\"}"));
	}

	@Test
	public void loginBeforeInitRunsOnceInitSucceeds() {
		HeroUsdkController.login();
		// Login waits for init: nothing reaches loginZTGame until idle() has delivered the init
		// answer.
		assertNull(last(SDK, "loginZTGame"));
		idle();
		assertNotNull(last(SDK, "loginZTGame"));
		assertNotNull(last(GAME, "onLoginSucceed"));
	}

	@Test
	public void offlineLoginShowsErrorOneAndCallsNoSdk() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		assertFalse(HeroUsdkController.isNetworkAvailable());
		HeroUsdkController.login();
		idle();
		assertEquals(Collections.singletonList("onShowErrorMsgByIndex [1]"), log(GAME));
		// Offline, login reaches the SDK not at all, not even to init.
		assertEquals(log(SDK).toString(), 0, log(SDK).size());
	}

	@Test
	public void loginFailureAndIncompleteLoginData() throws Exception {
		HeroUsdkController._openId = "before";
		// A login answer with code 0 whose entity lacks account is ignored: the game hears nothing
		// and _openId keeps "before".
		answer(1, 0, "{\"token\":\"t\",\"sign\":\"s\",\"entity\":{\"openid\":\"o\"}}");
		assertTrue(log(GAME).isEmpty());
		assertEquals("before", HeroUsdkController._openId);
		// A non-zero code, 2 here, makes the game hear onLoginFailed with the fixed text.
		answer(1, 2, "{}");
		assertEquals(Collections.singletonList("onLoginFailed [login failed]"), log(GAME));
	}

	@Test
	public void logoutSwitchesTheLoggedInAccount() {
		HeroUsdkController.logout();
		idle();
		assertTrue(log(SDK).isEmpty());
		loginSdk();
		assertTrue(HeroUsdkController.isHasSwitchAccountZTGame());
		HeroUsdkController.logout();
		idle();
		assertFalse(IZTLibBase.getInstance().isLogined());
		assertEquals("onLogoutSucceed []", last(GAME, "onLogoutSucceed"));
	}

	@Test
	public void payHandsTheOrderToTheSdkWhichAnswersUnpaid() {
		loginSdk();
		// The zone set after login is the one the order carries, as "zone 8" in the expected
		// payZTGame text.
		HeroUsdkController.updateRoleInfo("8", "Zone 8", "1001", "Hero", "0", "12", "0", "0", "0", "");
		HeroUsdkController.pay("hero.gold.6", "60 gold", "extra", "", 6);
		idle();
		assertEquals("payZTGame [6 文 hero.gold.6 60 gold extra zone 8 CNY]", last(SDK, "payZTGame"));
		assertEquals(HeroUsdkController._openId, IZTLibBase.getInstance().getPayInfo().getOpenid());
		assertEquals("支付失败或者取消支付", log(BRIDGE).get(log(BRIDGE).size() - 1));
	}

	@Test
	public void payWhenNotLoggedInSendsNothing() {
		initSdk();
		HeroUsdkController.pay("hero.gold.6", "60 gold", "extra", "", 6);
		idle();
		assertNull(last(SDK, "payZTGame"));
	}

	private static ZTPayInfo paid(String zone, String productId, String sdkProductId) throws Exception {
		loginSdk();
		HeroUsdkController.reportBDCEvent("{\"event_type\":1020,\"event_data\":" + ROLE + "}");
		HeroUsdkController.updateRoleInfo(zone, "Zone", "1001", "Hero", "0", "12", "0", "0", "0", "");
		HeroUsdkController.pay(productId, "name", "extra", "", 30);
		idle();
		// Code 0 on callback 3 plays a paid order; order-1 is what the report must carry as
		// order_id.
		answer(3, 0, "{\"product_id\":\"" + sdkProductId + "\",\"order_id\":\"order-1\"}");
		return IZTLibBase.getInstance().getPayInfo();
	}

	@Test
	public void paidOrderIsReportedFromThePayInfo() throws Exception {
		ZTPayInfo info = paid("7", "hero.gold.30", "hero.gold.30");
		JSONObject report = event("2007");
		assertEquals("hero.gold.30", report.getString("content_id"));
		assertEquals("name", report.getString("content_name"));
		// Taken from the pay info, amount and zone arrive as numbers (30 and 7), while level stays
		// the string "12".
		assertEquals(30, report.getInt("currency_amount"));
		assertEquals(info.getOpenid(), report.getString("openid"));
		assertEquals("1001", report.getString("charid"));
		assertEquals(info.getAccount(), report.getString("account"));
		assertEquals(7, report.getInt("zoneid"));
		assertEquals("12", report.getString("level"));
		assertEquals("CNY", report.getString("currency"));
		assertEquals("order-1", report.getString("order_id"));
		assertEquals(1, report.getInt("is_success"));
	}

	@Test
	public void paidOrderOfAnotherSdkProductIsReportedFromTheGame() throws Exception {
		paid("7", "hero.gold.30", "hero.other");
		JSONObject report = event("2007");
		// When the SDK's product id differs from the ordered one, the controller asks the game
		// about hero.gold.30 and takes name and amount from its answer. So the name is "300 gold"
		// rather than the order's "name", and the amount is the string "30".
		assertEquals("getProductInfo [hero.gold.30]", last(GAME, "getProductInfo"));
		assertEquals("300 gold", report.getString("content_name"));
		assertEquals("30", report.getString("currency_amount"));
		assertEquals("order-1", report.getString("order_id"));
	}

	@Test
	public void paidOrderWithANonNumericZoneSendsWhatWasBuilt() throws Exception {
		paid("s1", "hero.gold.30", "hero.gold.30");
		JSONObject report = event("2007");
		assertEquals("1001", report.getString("charid"));
		// With zone "s1", which is not a number, the report is still sent and holds charid, but it
		// carries neither zoneid nor order_id.
		assertFalse(report.has("zoneid"));
		assertFalse(report.has("order_id"));
	}

	@Test
	public void reportBDCEventTellsTheSdkByType() throws Exception {
		initSdk();
		// Type 1030 goes to createRoleZTGame and type 1020 to loginOkZTGame, each also forwarded
		// as onGAEvent; 1100 goes only to onGAEvent.
		HeroUsdkController.reportBDCEvent("{\"event_type\":1030,\"event_data\":" + ROLE + "}");
		assertTrue(last(SDK, "createRoleZTGame").startsWith("createRoleZTGame [1001, Hero, 12, 7, Zone 7, "));
		assertEquals(1030, event("1030").getInt("event_type"));
		HeroUsdkController.reportBDCEvent("{\"event_type\":1020,\"event_data\":" + ROLE + "}");
		assertTrue(last(SDK, "loginOkZTGame").startsWith("loginOkZTGame [1001, Hero, 12, 7, Zone 7, "));
		assertNotNull(event("1020"));
		HeroUsdkController.reportBDCEvent("{\"event_type\":1100,\"event_data\":" + ROLE + "}");
		assertNotNull(event("1100"));
		// Six SDK calls: initZTGame, createRoleZTGame and onGAEvent, loginOkZTGame and onGAEvent,
		// and one onGAEvent for 1100.
		assertEquals(6, log(SDK).size());
	}

	@Test
	public void reportBDCEventDropsUntypedEventsAndThrowsOnBadJson() throws Exception {
		initSdk();
		// Type 0 and an event without event_data are both dropped, leaving initZTGame as the only
		// SDK call.
		HeroUsdkController.reportBDCEvent("{\"event_type\":0,\"event_data\":" + ROLE + "}");
		HeroUsdkController.reportBDCEvent("{\"event_type\":1030}");
		assertEquals(1, log(SDK).size());
		assertThrows(JSONException.class, () -> HeroUsdkController.reportBDCEvent("not json"));
	}

	@Test
	public void roleReportsCarryTheRoleAndBothTimestamps() {
		initSdk();
		HeroUsdkController.loginGiantOk("1001", "Hero", "12", "7", "Zone 7");
		HeroUsdkController.createRoleOk("1001", "Hero", "12", "7", "Zone 7");
		HeroUsdkController.roleUpOk("1001", "Hero", "13", "7", "Zone 7");
		for (String call : Arrays.asList("loginOkZTGame", "createRoleZTGame", "roleLevelUpZTGame")) {
			String msg = last(SDK, call);
			assertTrue(msg, msg.startsWith(call + " [1001, Hero, 1"));
			// Each role call passes a params map holding both timestamp keys; the "1" prefix above
			// fits both level 12 and level 13.
			assertTrue(msg, msg.contains("login_ok_create_roletime=") && msg.contains("login_ok_role_uptime="));
		}
	}

	@Test
	public void deleteAccountAndScanCodeCallSdkFunctions() throws Exception {
		initSdk();
		HeroUsdkController.deleteAccount();
		assertEquals("callFunction [deleteAccount, {}]", last(SDK, "callFunction"));
		HeroUsdkController.showQRCodeWithExt("x1");
		assertEquals("callFunction [openScanCode, {game_extra=x1}]", last(SDK, "callFunction"));
		// Code 0 on callback 25 is a finished scan login, which the bridge logs as a success.
		answer(25, 0, "{}");
		assertEquals("扫码登录成功", log(BRIDGE).get(log(BRIDGE).size() - 1));
	}

	@Test
	public void centersAndWebPagesOpenThroughTheSdk() {
		initSdk();
		assertTrue(HeroUsdkController.hasUserCenter());
		HeroUsdkController.openUserCenter();
		HeroUsdkController.openGameCenter();
		assertEquals(2, Collections.frequency(log(SDK), "enterCenterZTGame []"));
		HeroUsdkController.openUrl("https://example.org/news");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://example.org/news", web.getDataString());
	}

	@Test
	public void sdkCallbacksFinishAndShowOrCloseTheActivationView() throws Exception {
		initSdk();
		// Callback 48 shows the activation view only on code 0; callback 50 closes it and callback
		// 4 finishes the activity.
		answer(48, 1, "{}");
		assertNull(last(SDK, "showActiveView"));
		answer(48, 0, "{}");
		assertNotNull(last(SDK, "showActiveView"));
		answer(50, 0, "{}");
		assertNotNull(last(SDK, "closeActiveView"));
		answer(4, 0, "{}");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void idsAreTheSdkPlatform() {
		initSdk();
		String platform = String.valueOf(IZTLibBase.getInstance().getPlatform());
		assertEquals(platform, HeroUsdkController.getProjectId());
		assertEquals(platform, HeroUsdkController.getChannelId());
		assertEquals(platform, HeroUsdkController.getCustomParams("any"));
	}

	@Test
	public void permissionsAreAnsweredAndAskedByTheActivity() {
		assertFalse(HeroUsdkController.hasStoragePermission());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		assertTrue(HeroUsdkController.hasStoragePermission());
		assertTrue(HeroUsdkController.hasRecordPermission());
		HeroUsdkController.requestStoragePermission();
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		HeroUsdkController.requestRecordPermission();
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		HeroUsdkController.requestCameraPermission();
		assertArrayEquals(new String[] { Manifest.permission.CAMERA }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertFalse(HeroUsdkController.needShowRationaleByKey(Manifest.permission.CAMERA));
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		assertTrue(HeroUsdkController.needShowRationaleByKey(Manifest.permission.CAMERA));
	}

	@Test
	public void withNoActivityPermissionsAndNetworkAreFalse() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		assertTrue(HeroUsdkController.isNetworkAvailable());
		// Destroying the activity clears AppActivity.instance(). With no activity every check
		// reads false, even the network, which was up a moment before.
		controller.pause().stop().destroy();
		assertNull(AppActivity.instance());
		assertFalse(HeroUsdkController.hasStoragePermission());
		assertFalse(HeroUsdkController.hasRecordPermission());
		assertFalse(HeroUsdkController.needShowRationaleByKey(Manifest.permission.CAMERA));
		assertFalse(HeroUsdkController.isNetworkAvailable());
	}

	@Test
	public void copyToClipBoardSetsTheText() {
		HeroUsdkController.copyToClipBoard("invite-42");
		// The clipboard is read only after idle(), once the tasks posted to the main looper have
		// run.
		idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-42", clipboard.getText().toString());
	}

	@Test
	public void galleryRefreshAndSdCardPath() {
		HeroUsdkController.BroadMediaRefrsh("/sdcard/DCIM/shot.jpg");
		List<Intent> sent = shadowOf((Application) activity.getApplicationContext()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
		assertEquals("file:///sdcard/DCIM/shot.jpg", sent.get(0).getDataString());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), HeroUsdkController.get_SDCardPath());
	}

	@Test
	public void loggedOnlyCallsWriteTheLog() {
		HeroUsdkController.WriteLog_ex("hello log");
		HeroUsdkController.reyunUploadDataStartPay("order-9", 6f);
		HeroUsdkController.uploadDataRegister();
		// The start-pay call keeps its amount, 6, in _lastOrderAmout; its log line formats that
		// amount with six decimals, as 6.000000.
		assertEquals(6f, HeroUsdkController._lastOrderAmout, 0f);
		assertEquals(Arrays.asList("hello log", "reyunUploadDataStartPay...orderId:order-9...orderAmount:6.000000", "uploadDataRegister"), log(BRIDGE));
	}
}
