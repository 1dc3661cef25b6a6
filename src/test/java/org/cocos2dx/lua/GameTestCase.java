package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ztgame.mobileappsdk.common.IZTLibBase;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.game.GameNative;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launches AppActivity afresh for each test and reads what the game, the SDK and the bridge logged. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
	static final String GAME = GameNative.TAG, SDK = IZTLibBase.TAG, BRIDGE = "gseal";

	ActivityController<AppActivity> controller;
	AppActivity activity;

	@Before
	public void launch() {
		HeroUsdkController._hasInited = false;
		HeroUsdkController._isTryingInit = false;
		HeroUsdkController._isTryingLogin = false;
		HeroUsdkController.updateRoleInfo("7", "Zone 7", "1001", "Hero", "0", "12", "0", "0", "0", "");
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		IZTLibBase.newInstance(activity);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void initSdk() {
		HeroUsdkController.init();
		idle();
	}

	static void loginSdk() {
		initSdk();
		HeroUsdkController.login();
		idle();
	}

	/** The calls logged under the tag, each as "call [arguments]". */
	static List<String> log(String tag) {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			calls.add(item.msg);
		return calls;
	}

	/** The last call of that name logged under the tag, or null. */
	static String last(String tag, String call) {
		String found = null;
		for (String msg : log(tag))
			if (msg.startsWith(call + " "))
				found = msg;
		return found;
	}

	/** The content of the last game event of that id that reached the SDK. */
	static JSONObject event(String eventId) throws Exception {
		String msg = last(SDK, "onGAEvent");
		if (msg == null || !msg.contains(", " + eventId + ", {"))
			return null;
		return new JSONObject(msg.substring(msg.indexOf('{'), msg.lastIndexOf('}') + 1));
	}
}
