/*
 * Bitmap helpers for decoding from files, bytes or base64, saving PNGs under a key in
 * files/images, encoding JPEG, and rounding corners. Most methods are static and take a Context
 * argument where they need one. toDrawable, however, reads the Context stored by the first
 * getInstance call, so getInstance must run before toDrawable is used.
 */
package com.fenvetix.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap helpers: decode and encode, the images saved under a key in the app's files, and the
 * rounding of list icons.
 */
public class ImageUtil {

    private static ImageUtil instance;
    /**
     * Set only by the first getInstance call; later calls with other contexts keep this one.
     */
    private static Context context;

    private ImageUtil(Context context) {
        // The constructor stores the context in the static field, which is how toDrawable gets a
        // context without an argument.
        ImageUtil.context = context;
    }

    public static synchronized ImageUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ImageUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Creates files/images on every call if it is absent, so saving needs no other setup; the key
     * "avatar" maps to files/images/avatar.png.
     */
    private static File imageFile(Context context, String key) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return new File(dir, key + ".png");
    }

    /**
     * The bitmap saved under key, or null when none is saved.
     */
    public static Bitmap loadBitmap(Context context, String key) {
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        return loadBitmap(imageFile(context, key).getPath());
    }

    /**
     * Decodes an image file; null when it is missing or unreadable.
     */
    public static Bitmap loadBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // decodeFile also returns null when the file exists but isn't a decodable image.
        return BitmapFactory.decodeFile(path);
    }

    public static boolean saveBitmap(Context context, String key, Bitmap bitmap) {
        if (bitmap == null || StringUtil.isEmpty(key)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile(context, key));
            // PNG is lossless, so the quality of 100 has no effect; the result is whatever
            // compress returns.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Failures are logged and reported as false, and the stream is closed either way.
            LogUtil.log(e);
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static Bitmap toBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        // Throws a NullPointerException if getInstance has never been called, because context is
        // still null.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The bitmap as JPEG bytes, as images are uploaded.
     */
    public static byte[] encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent areas don't survive this encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Decodes an image sent as base64 text.
     */
    public static Bitmap decodeBitmap(String base64) {
        if (StringUtil.isEmpty(base64)) {
            return null;
        }
        // Base64.decode throws IllegalArgumentException for malformed text, and it isn't caught
        // here.
        return toBitmap(Base64.decode(base64, Base64.DEFAULT));
    }

    /**
     * A copy with rounded corners (radius a sixth of the shorter side).
     */
    public static Bitmap processBitmap(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        // ARGB_8888 gives the copy the alpha channel that its transparent corners need; the source
        // bitmap isn't changed.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // For a 120 by 90 source, the radius is 90 / 6 = 15.
        float radius = Math.min(w, h) / 6f;
        // The rounded rectangle drawn first acts as a mask: SRC_IN then keeps source pixels only
        // where that shape was painted, leaving the corners transparent.
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }
}
