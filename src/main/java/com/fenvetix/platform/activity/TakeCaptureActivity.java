/*
 * Starts the camera straight from initData and waits for its result. A result with request code 1
 * finishes the screen either with the photo's path or with RESULT_CANCELED.
 */
package com.fenvetix.platform.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 拍照业务（"Camera"）：打开系统相机，照片存入应用缓存目录，以 result_bundle {"path":...} 返回
 */
public class TakeCaptureActivity extends BaseActivity {
    private static final int REQUEST_CAPTURE = 1;
    private File photo;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The external cache directory is used when it exists; when it is null the internal cache
        // is used instead. The timestamp gives each shot its own file.
        photo = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                "capture_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // Both must hold; RESULT_OK alone is not taken as proof that the picture was written.
        if (resultCode == Activity.RESULT_OK && photo.exists()) {
            JSONObject result = new JSONObject();
            try {
                result.put("path", photo.getAbsolutePath());
            } catch (JSONException e) {
            }
            setResult(Activity.RESULT_OK, new Intent().putExtra("result_bundle", result.toString()));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
