/*
 * Stand-in for the game's native layer (its C++ and Lua): a Robolectric shadow of the native
 * methods that Java calls back into the game, registered in robolectric.properties. Each call is
 * logged under TAG with its arguments; getProductInfo answers from the game's own product table.
 */
package org.cocos2dx.lua.game;

import android.util.Log;

import java.util.Arrays;

import org.cocos2dx.lua.HeroUsdkController;
import org.cocos2dx.lua.ImageCrop;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class GameNative {
    public static final String TAG = "game";
    /** product id, name, price */
    private static final String[][] PRODUCTS = {
        {"hero.gold.6", "60 gold", "6"},
        {"hero.gold.30", "300 gold", "30"},
        {"hero.card.month", "monthly card", "25"},
    };

    static void received(String call, Object... args) {
        Log.d(TAG, call + " " + Arrays.toString(args));
    }

    @Implements(value = HeroUsdkController.class, isInAndroidSdk = false)
    public static class Controller {
        @Implementation
        protected static void onLoginSucceed(String openId, String token, String account, String json, String sign) {
            received("onLoginSucceed", openId, token, account, json, sign);
        }

        @Implementation
        protected static void onLoginFailed(String errorMsg) {
            received("onLoginFailed", errorMsg);
        }

        @Implementation
        protected static void onLogoutSucceed() {
            received("onLogoutSucceed");
        }

        @Implementation
        protected static void onShowErrorMsgByIndex(int nIndex) {
            received("onShowErrorMsgByIndex", nIndex);
        }

        @Implementation
        protected static void onAfterClickProtocol() {
            received("onAfterClickProtocol");
        }

        @Implementation
        protected static String getProductInfo(String productCode) throws JSONException {
            received("getProductInfo", productCode);
            for (String[] product : PRODUCTS) {
                if (product[0].equals(productCode)) {
                    return new JSONObject().put("product_id", product[0]).put("product_name", product[1])
                            .put("product_price", product[2]).toString();
                }
            }
            return "{}";
        }
    }

    @Implements(value = ImageCrop.class, isInAndroidSdk = false)
    public static class Crop {
        @Implementation
        protected static void onImageSaved(String path) {
            received("onImageSaved", path);
        }
    }
}
