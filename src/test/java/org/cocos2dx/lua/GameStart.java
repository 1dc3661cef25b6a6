package org.cocos2dx.lua;

import static org.cocos2dx.lua.GameTestCase.idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches AppActivity as Android would, then plays one short session of the game's
 * scripts, printing what the game ("game") and the SDK ("ztsdk") received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(AppActivity.class).setup();
		HeroUsdkController.init();
		idle();
		HeroUsdkController.login();
		idle();
		HeroUsdkController.updateRoleInfo("7", "Zone 7", "1001", "Hero", "1700000000", "12", "0", "0", "0", "");
		HeroUsdkController.reportBDCEvent("{\"event_type\":1020,\"event_data\":{\"charid\":\"1001\",\"charname\":\"Hero\","
				+ "\"zoneid\":\"7\",\"zonename\":\"Zone 7\",\"level\":\"12\"}}");
		HeroUsdkController.pay("hero.gold.6", "60 gold", "order-extra", "", 6);
		idle();
		HeroUsdkController.logout();
		idle();
		ShadowLog.stream = null;
	}
}
