/*
 * Keeps the live launcher activity in a static slot read through instance(), and passes Android
 * callbacks to ImageCrop: onCreate fills the slot and initializes ImageCrop with this activity,
 * and onActivityResult forwards each result after the engine has handled it. The permission
 * methods check through ContextCompat and ask through ActivityCompat, one permission per request.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. It is the activity the bridge and ImageCrop work with, answers and asks
 * for permissions, and hands every activity result to ImageCrop.
 */
public class AppActivity extends Cocos2dxActivity {
	private static AppActivity sInstance = null;

	public static AppActivity instance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		ImageCrop.getInstance().init(this);
	}

	@Override
	protected void onDestroy() {
		// A recreated activity can be created before the old one is destroyed; clearing the slot
		// only while it still holds this instance keeps the newer one reachable.
		if (sInstance == this)
			sInstance = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImageCrop.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void afterInit() {
		Log.d("gseal", "afterInit");
	}

	public static void writeLog(String txt) {
		Log.d("gseal", txt);
	}

	private boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestPermission(String permission) {
		// Every request uses request code 0, so their results cannot be told apart by code.
		ActivityCompat.requestPermissions(this, new String[] { permission }, 0);
	}

	public boolean hasStoragePermission() {
		return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public void requestStoragePermission() {
		requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public boolean hasRecordPermission() {
		return hasPermission(Manifest.permission.RECORD_AUDIO);
	}

	public void requestRecordPermission() {
		requestPermission(Manifest.permission.RECORD_AUDIO);
	}

	public void requestCameraPermission() {
		requestPermission(Manifest.permission.CAMERA);
	}

	public boolean needShowRationaleByKey(String permission) {
		return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
	}
}
