/*
 * Models one home-page entry parsed from a JSON object, and holds shared image-cache folder paths
 * plus an icon loader. The no-argument constructor rebuilds the static folder paths from the
 * package images path, so those paths stay empty until one such instance exists. The JSON
 * constructor leaves the paths untouched. loadImage scales any URL to a fixed square icon through
 * Picasso.
 */
package com.fenvetix.dongsheng.activity.business.homepage.data;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.PackageFileManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.json.JSONObject;

public class HomeItem {
    private static String cacheRoot = "";
    public static String operatorPath = "";
    public static String bankPath = "";
    public static String shortcutPath = "";
    /**
     * Icon edge in pixels: 28dp converted once at class load, so the application instance must be
     * ready by then.
     */
    private static final int iconSize = DimenUtil.dp2px(ApplicationEx.getInstance(), 28.0f);
    public boolean isNew;
    public String itemId;
    public String listName;
    public String subTitle;
    public String title;
    public JSONObject rawData = null;
    public JSONObject extraData = null;
    /**
     * Passes the bitmap through processBitmap and recycles the input only when a different bitmap
     * comes back, since recycling the returned bitmap would leave it unusable.
     */
    private Transformation imageTransform = new Transformation() {
        @Override
        public final Bitmap transform(Bitmap source) {
            Bitmap result = ImageUtil.processBitmap(source);
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public final String key() {
            return getClass().getName();
        }
    };

    public HomeItem() {
        cacheRoot = "file:///" + PackageFileManager.getInstance().getImagesPath();
        operatorPath = cacheRoot + "/operator/";
        bankPath = cacheRoot + "/bank/";
        shortcutPath = cacheRoot + "/shortcut/";
    }

    public HomeItem(JSONObject obj) {
        this.rawData = obj;
        this.itemId = obj.optString("id");
        this.listName = obj.optString("ListName");
        this.title = obj.optString("Title");
        this.subTitle = obj.optString("SubTitle");
        this.extraData = obj.optJSONObject("Data");
        // When the JSON has no "Data" object, extraData is null, so the put throws and the catch
        // leaves extraData null.
        try {
            this.extraData.put("_BusType", "1");
        } catch (Exception ignored) {
        }
        this.isNew = ("MessageList".equals(this.listName)) || (("ActivityList".equals(this.listName)));
    }

    public static void loadImage(ImageView iv, String url) {
        Picasso.with(iv.getContext()).load(url).resize(iconSize, iconSize).into(iv, null);
    }
}
