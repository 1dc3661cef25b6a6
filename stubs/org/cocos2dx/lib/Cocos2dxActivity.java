/*
 * Stand-in for the Cocos2d-x engine's activity: no GL view, no renderer, no native library.
 * It only hands itself to Cocos2dxHelper, as the engine's activity does when it is created.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}
