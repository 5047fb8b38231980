/*
 * Lets the user change their avatar. newInstance binds the helper to a FragmentActivity and a root
 * view, and showPhotoChooser pops up a chooser at the bottom of that view. A choice starts the
 * camera or the album through the activity, so the host must pass the result on to
 * handleActivityResult. That method decodes the picture, crops it to a square and uploads it; on
 * success the avatar is saved, shown and reported through uploadCallback. onClick dismisses the
 * chooser that showPhotoChooser created, so it must be called after that popup exists.
 */
package com.fenvetix.dongsheng.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;
import com.fenvetix.platform.http.BusinessResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Changes the user's avatar: a chooser at the bottom of the screen offers the camera or the
 * album; the picture is cropped to a centred square, uploaded (common/avatarUpload.do), saved
 * under the account for ImageUtil.loadBitmap and shown.
 */
public class UserPhotoSetting implements View.OnClickListener {

    /**
     * Both codes are below 65536, so their upper 16 bits are zero, which is the condition
     * MainActivity uses to forward results to the tab shown.
     */
    public static final int REQUEST_CAMERA = 3021;
    public static final int REQUEST_ALBUM = 3022;
    /** Side of the uploaded square, in pixels. */
    static final int AVATAR_SIZE = 200;

    public interface UploadCallback {
        void onUploaded();
    }

    /**
     * Optional hook, called only after a successful upload and after the avatar has been saved and
     * shown.
     */
    public UploadCallback uploadCallback;

    private FragmentActivity activity;
    private int rootViewId;
    PopupWindow chooser;

    public static UserPhotoSetting newInstance(Activity activity, int rootViewId) {
        UserPhotoSetting setting = new UserPhotoSetting();
        // The activity passed in must be a FragmentActivity, or this cast throws.
        setting.activity = (FragmentActivity) activity;
        setting.rootViewId = rootViewId;
        return setting;
    }

    public void showPhotoChooser() {
        View content = View.inflate(activity, R.layout.ui_photo_chooser, null);
        content.findViewById(R.id.photo_chooser_camera).setOnClickListener(this);
        content.findViewById(R.id.photo_chooser_album).setOnClickListener(this);
        content.findViewById(R.id.photo_chooser_cancel).setOnClickListener(this);
        chooser = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The root view only anchors the popup to the activity's window; Gravity.BOTTOM with
        // offsets 0,0 places it at the bottom edge, full width.
        chooser.showAtLocation((View) activity.findViewById(rootViewId), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // Every button, cancel included, closes the chooser first; cancel does nothing more.
        chooser.dismiss();
        if (view.getId() == R.id.photo_chooser_camera) {
            // With no EXTRA_OUTPUT given, the camera returns only a small thumbnail Bitmap in the
            // "data" extra, which handleActivityResult reads back.
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else if (view.getId() == R.id.photo_chooser_album) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    /**
     * Takes the camera's picture or the album's choice; other requests and cancels are ignored.
     * target, when given, shows the new avatar once uploaded.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, String account, ImageView target) throws Exception {
        // A cancelled pick or a missing result intent leaves the avatar unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap picture = null;
        if (requestCode == REQUEST_CAMERA) {
            picture = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_ALBUM) {
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            // decodeStream returns null for data it cannot decode, and a null picture is skipped
            // below without uploading.
            picture = BitmapFactory.decodeStream(in);
            in.close();
        }
        if (picture != null) {
            upload(crop(picture), account, target);
        }
    }

    static Bitmap crop(Bitmap picture) {
        // The crop takes the largest centred square. For example, a 640x480 picture gives side
        // 480, an x offset of (640-480)/2 = 80 and a y offset of 0; the square is then scaled to
        // 200x200.
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
    }

    private void upload(final Bitmap avatar, final String account, final ImageView target) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.multipart = true;
        // The avatar travels as the multipart part "Avatar", holding the bytes that
        // ImageUtil.encodeBitmap produces.
        params.put("Avatar", new ByteArrayInputStream(ImageUtil.encodeBitmap(avatar)), null);
        BusinessRequest request = new BusinessRequest();
        request.init("common/avatarUpload.do", params);
        request.execute(new BusinessResponseHandler(activity, true) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The avatar is saved locally only after the server accepts it, so a failed upload
                // leaves the stored avatar as it was.
                ImageUtil.saveBitmap(activity, account, avatar);
                // The wallet compares this time with the server's before downloading the avatar.
                LklPreferences.getInstance().putString("CreateTime", response.optString("CreateTime"));
                // target is optional; when it is null, only the saved copy and the callback
                // reflect the change.
                if (target != null) {
                    target.setImageBitmap(avatar);
                }
                if (uploadCallback != null) {
                    uploadCallback.onUploaded();
                }
            }
        });
    }
}
