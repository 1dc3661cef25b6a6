/*
 * Stand-in for the publisher's login and pay SDK: the listener that receives every SDK answer.
 */
package com.ztgame.mobileappsdk.common;

import org.json.JSONObject;

public interface IZTListener {
    void onFinished(int callbackWhat, int resultCode, JSONObject data);
}
