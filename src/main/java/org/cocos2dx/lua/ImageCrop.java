/*
 * Runs an image flow: pick a gallery image or take a photo, crop it to a 600 by 600 square, then
 * report the saved file path to native code through onImageSaved. init must be given the activity
 * first, since every launch uses it, and that activity must forward its onActivityResult here. A
 * capture or pick result goes to cutPhoto, which starts the crop tool writing to m_imgUri. The
 * crop result is decoded from m_imgUri as a check, and its path is passed on.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageCrop {
    public static final int PHOTO_TAKE = 1;
    public static final int PHOTO_SELECT = 2;
    public static final int PHOTO_CUT = 3;
    public static final int NONE = 0;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Holds the capture target after openCamera and the crop output after cutPhoto;
     * onActivityResult depends on it surviving from the launch to the result.
     */
    private static Uri m_imgUri;

    private static Activity activity = null;
    private static ImageCrop instance = null;

    /**
     * Creates the shared instance lazily on the first call, without synchronization.
     */
    public static ImageCrop getInstance(){
        if(instance == null)
            instance = new ImageCrop();
        return instance;
    }

    public void init(Activity ac){
        activity = ac;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture, pick or crop ends the flow without any callback to native code.
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        switch (requestCode) {
            case PHOTO_TAKE:
                cutPhoto(m_imgUri);
                break;
            case PHOTO_SELECT:
                // A pick that returns no intent is ignored.
                if (data == null) {
                    break;
                }
                Uri uri = data.getData();
                cutPhoto(uri);
                break;
            case PHOTO_CUT:
                // Decoded only to confirm that a readable image was written; the bitmap is then
                // dropped, and only the path is reported.
                Bitmap bitmap = decodeUriAsBitmap(m_imgUri);
                if (bitmap != null) {
                    String filePath = getPathFromUri(m_imgUri);
                    onImageSaved(filePath);
                }
                break;
        }
    }

    /**
     * 选择照片
     */
    public static void openPhoto() {
        AppActivity appActivity = AppActivity.instance();
        if(appActivity != null)
        {
            // Without storage permission this only requests it, so the caller has to call
            // openPhoto again after it is granted.
            if(appActivity.hasStoragePermission()) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                activity.startActivityForResult(intent, PHOTO_SELECT);
            }
            else
            {
                appActivity.requestStoragePermission();
            }
        }
    }

    /**
     * 打开相机
     */
    public static void openCamera() {
        // When camera permission is missing, requests it with code 125 and returns, so the camera
        // opens only on a later call.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            String[] perms = { Manifest.permission.CAMERA };
            ActivityCompat.requestPermissions(activity, perms, 125);
            return;
        }

        String filePath = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        // Uses a fixed file name, so each capture overwrites the previous one.
        File sdcardTempFile = new File(filePath, "temp_take_001.jpg");
        if(!sdcardTempFile.getParentFile().exists())
            sdcardTempFile.getParentFile().mkdirs();

        // From Android N on, passing a file URI to another app throws FileUriExposedException, so
        // the camera gets a FileProvider content URI. Its authority must match the provider
        // declared for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            m_imgUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", sdcardTempFile);
        } else {
            m_imgUri = Uri.fromFile(sdcardTempFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);

        activity.startActivityForResult(intent, PHOTO_TAKE);
    }

    public void cutPhoto(Uri uri) {
        if (uri == null) {
            return;
        }
        // A millisecond timestamp gives each crop output its own name.
        String fileName = System.currentTimeMillis() + ".jpg";

        Intent intent = new Intent("com.android.camera.action.CROP");

        // On Android R and later the output is a new MediaStore image row under DCIM/lszt; below R
        // it is a file in the app's own pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/lszt");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            m_imgUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String filePath = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + fileName;
            File outputFile = new File(filePath);
            m_imgUri = Uri.fromFile(outputFile);
        } else {
            String filePath = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + fileName;
            File outputFile = new File(filePath);
            m_imgUri = Uri.fromFile(outputFile);
        }

            intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1); // 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 600); // 输出图片大小
            intent.putExtra("outputY", 600);
            // With return-data false, the crop tool writes the image to EXTRA_OUTPUT instead of
            // returning it inside the result intent.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
            // The grant flags cover only the source, so each crop tool is granted writing the output.
            for (ResolveInfo tool : activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))
                activity.grantUriPermission(tool.activityInfo.packageName, m_imgUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, PHOTO_CUT);
    }

    public String getPathFromUri(Uri uri) {
        String result = null;
        if (uri == null) {
            return null;
        }
        // A file URI yields its path directly. A content URI is resolved through the MediaStore
        // DATA column, and gives null when the query has no row. Any other scheme also gives null.
        if (uri.getScheme().equals("file")) {
            result = uri.getEncodedPath();
        } else if (uri.getScheme().equals("content")) {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                result = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return result;
    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = null;
        // try-with-resources closes the stream. Both an IOException and an undecodable image give
        // null.
        try (InputStream stream = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    public static native void onImageSaved(String path);
}
