/*
 * Stand-in for the publisher's login and pay SDK; its sign-in and billing services are not rebuilt.
 * It signs in a guest of its own making and answers every order unpaid. Each answer reaches the
 * listener given to initZTGame, posted to the main looper, never from inside the call. The
 * reporting calls are only logged under TAG, with what they were given.
 */
package com.ztgame.mobileappsdk.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IZTLibBase {
    public static final String TAG = "ztsdk";
    public static final int PLATFORM = 1;
    /** An order that was not paid: neither paid (0), pending (1) nor back from an h5 pay (3). */
    public static final int PAY_NOT_PAID = -1;

    private static IZTLibBase sInstance = null;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IZTListener listener;
    private JSONObject user;
    private String charId = "";
    private ZTPayInfo payInfo;

    private IZTLibBase(Activity activity) {
        this.activity = activity;
    }

    public static void newInstance(Activity activity) {
        sInstance = new IZTLibBase(activity);
    }

    public static IZTLibBase getInstance() {
        return sInstance;
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private void answer(final int callbackWhat, final int resultCode, final JSONObject data) {
        handler.post(() -> listener.onFinished(callbackWhat, resultCode, data));
    }

    private static void log(String call, Object... args) {
        Log.d(TAG, call + " " + Arrays.toString(args));
    }

    public void initZTGame(String gameId, String gameName, boolean isLandscape, IZTListener listener) {
        log("initZTGame", gameId, gameName, isLandscape);
        this.listener = listener;
        answer(8, 0, new JSONObject());
    }

    public void loginZTGame(String zoneId, String zoneName, boolean isAutoLogin) {
        log("loginZTGame", zoneId, zoneName, isAutoLogin);
        String openid = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString();
        user = json("token", token, "sign", Integer.toHexString((openid + token).hashCode()),
                "entity", json("openid", openid, "account", "guest_" + openid.substring(0, 8)));
        answer(1, 0, user);
    }

    public boolean isLogined() {
        return user != null;
    }

    public void switchAccountZTGame() {
        log("switchAccountZTGame");
        user = null;
        answer(7, 0, new JSONObject());
    }

    public boolean isHasSwitchAccountZTGame() {
        return true;
    }

    public boolean isHasCenterZTGame() {
        return true;
    }

    public int getPlatform() {
        return PLATFORM;
    }

    public void enterCenterZTGame() {
        log("enterCenterZTGame");
    }

    public void showActiveView() {
        log("showActiveView");
    }

    public void closeActiveView() {
        log("closeActiveView");
    }

    public void callFunction(String function, Map<String, String> params) {
        log("callFunction", function, params);
    }

    public void onGAEvent(String gameId, String eventId, String content, int flag, boolean isRealTime) {
        log("onGAEvent", gameId, eventId, content, flag, isRealTime);
    }

    public void loginOkZTGame(String charId, String charName, String level, String zoneId, String zoneName, Map<String, Object> params) {
        log("loginOkZTGame", charId, charName, level, zoneId, zoneName, params);
        this.charId = charId;
    }

    public void createRoleZTGame(String charId, String charName, String level, String zoneId, String zoneName, Map<String, Object> params) {
        log("createRoleZTGame", charId, charName, level, zoneId, zoneName, params);
        this.charId = charId;
    }

    public void roleLevelUpZTGame(String charId, String charName, String level, String zoneId, String zoneName, Map<String, Object> params) {
        log("roleLevelUpZTGame", charId, charName, level, zoneId, zoneName, params);
    }

    public void payZTGame(ZTPayInfo info) {
        log("payZTGame", info);
        JSONObject entity = user.optJSONObject("entity");
        info.openid = entity.optString("openid");
        info.account = entity.optString("account");
        info.charId = charId;
        payInfo = info;
        answer(3, PAY_NOT_PAID, json("product_id", info.getProductId()));
    }

    public ZTPayInfo getPayInfo() {
        return payInfo;
    }

    public void openBaseWeb(String url) {
        log("openBaseWeb", url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
