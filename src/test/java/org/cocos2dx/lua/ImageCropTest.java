/*
 * Drives ImageCrop's pick, camera and crop flow through AppActivity, while Robolectric plays the
 * other apps: MediaProvider serves the MediaStore authority, GrantRecorder keeps the URI grants,
 * and setUpMedia registers CROP_TOOL for the crop action. Each step takes the next intent started
 * for a result and answers it with receiveResult, which AppActivity hands to ImageCrop.
 * cropAndSave plays the crop tool and checks that the game heard of the saved file.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContextImpl;

@Config(shadows = ImageCropTest.GrantRecorder.class)
public class ImageCropTest extends GameTestCase {
	/** Plays MediaStore: each insert is a file of its own, read back through the DATA column. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Slot i holds the file of the URI with id i + 1. Insert hands out the list size after
		 * adding, so the first image gets id 1.
		 */
		final List<File> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Id 3 reads slot 2; an id this provider never gave out throws IndexOutOfBoundsException.
		 */
		File file(Uri uri) {
			return files.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// RELATIVE_PATH becomes a folder under the app's cache dir, created here so that the
			// file can later be opened for writing.
			File dir = new File(getContext().getCacheDir(), values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
			dir.mkdirs();
			files.add(new File(dir, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)));
			return ContentUris.withAppendedId(uri, files.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Whatever is asked, the one row holds the file's path. The projection must therefore
			// name exactly one column, since MatrixCursor rejects a row of another length.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { file(uri).getPath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	/** Records the URI grants that the activity hands out, which Robolectric drops. */
	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class GrantRecorder extends ShadowContextImpl {
		/**
		 * The list is static, so it outlives a test; setUpMedia empties it.
		 */
		static final List<String> grants = new ArrayList<>();

		@Implementation
		protected void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
			grants.add(toPackage + " " + uri + " " + modeFlags);
		}
	}

	static final ComponentName CROP_TOOL = new ComponentName("com.example.crop", "com.example.crop.CropActivity");

	MediaProvider media;

	@Before
	public void setUpMedia() throws Exception {
		media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// Decoding bytes that are not an image then fails instead of yielding a placeholder
		// bitmap, which is why cropAndSave writes a real PNG.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GrantRecorder.grants.clear();
		// Without an activity answering the crop action for ImageCrop's image type, the crop
		// intent would resolve to nothing, so CROP_TOOL is registered for it.
		IntentFilter crop = new IntentFilter("com.android.camera.action.CROP", ImageCrop.IMAGE_UNSPECIFIED);
		crop.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(CROP_TOOL);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(CROP_TOOL, crop);
	}

	IntentForResult started() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Plays the crop tool: checks what it was asked for, writes a small image to its output. */
	void cropAndSave(Uri source) throws Exception {
		IntentForResult crop = started();
		// The crop request must ask for output 600 wide with aspectY 1, on the very URI the
		// previous step produced.
		assertEquals(ImageCrop.PHOTO_CUT, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(source, crop.intent.getData());
		assertEquals(600, crop.intent.getIntExtra("outputX", 0));
		assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output is a new MediaStore entry under DCIM/lszt, inserted through MediaProvider.
		// The only grant is write access for the crop tool's package.
		assertTrue(media.file(output).getPath().contains("/DCIM/lszt/"));
		assertEquals(Collections.singletonList(CROP_TOOL.getPackageName() + " " + output + " " + Intent.FLAG_GRANT_WRITE_URI_PERMISSION), GrantRecorder.grants);
		try (OutputStream out = new FileOutputStream(media.file(output))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result carries no data; the path the game must hear is the one the provider stores
		// for the output URI.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals("onImageSaved [" + media.file(output).getPath() + "]", last(GAME, "onImageSaved"));
	}

	@Test
	public void pickedPhotoIsCroppedAndSaved() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ImageCrop.openPhoto();
		IntentForResult pick = started();
		assertEquals(ImageCrop.PHOTO_SELECT, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		Uri picked = Uri.parse("content://media/external/images/media/77");
		// The picked URI comes back as the result's data and must become the crop's source.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		cropAndSave(picked);
	}

	@Test
	public void cameraShotIsCroppedAndSaved() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ImageCrop.openCamera();
		IntentForResult shot = started();
		assertEquals(ImageCrop.PHOTO_TAKE, shot.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to a fixed FileProvider file, temp_take_001.jpg. Its result carries no
		// data, so that URI becomes the crop source.
		assertEquals("content://com.zenlemex.lszt.hero.FileProvider/pictures/temp_take_001.jpg", target.toString());
		shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
		cropAndSave(target);
	}

	@Test
	public void withoutPermissionItAsksAndStartsNothing() {
		ImageCrop.openPhoto();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		ImageCrop.openCamera();
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Request code 125 belongs to the camera's permission request.
		assertEquals(125, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Robolectric records permission requests as started activities, so draining the queue
		// shows that nothing but those requests was started.
		for (IntentForResult request; (request = started()) != null; )
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
	}

	@Test
	public void cancelledOrEmptyPickEndsTheFlow() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ImageCrop.openPhoto();
		Intent pick = started().intent;
		// A cancel starts no crop even though data came back, and an OK without data starts none
		// either.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://media/external/images/media/77")));
		assertNull(started());
		ImageCrop.openPhoto();
		shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, null);
		assertNull(started());
	}
}
