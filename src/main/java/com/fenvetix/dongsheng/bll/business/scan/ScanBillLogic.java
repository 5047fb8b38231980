/*
 * Keeps scanned bill images as files named after their order id, writing the decoded Base64 bytes
 * there.
 */
package com.fenvetix.dongsheng.bll.business.scan;

import android.content.Context;
import android.util.Base64;

import com.fenvetix.library.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 账单图片保存在应用的图片目录 bill/<订单号>.png
 */
public class ScanBillLogic {

    public String getBillImagePath(Context context, String orderId) {
        // The same order id gives the same path, so saving again overwrites the file.
        return new File(context.getExternalFilesDir("bill"), orderId + ".png").getAbsolutePath();
    }

    /** avatar 为 Base64 的图片数据；返回保存的路径，失败返回 "" */
    public String saveBillImage(Context context, String avatar, String orderId) {
        String path = getBillImagePath(context, orderId);
        FileOutputStream out = null;
        try {
            // Bad Base64 throws and, like any write error, is caught and turned into "".
            byte[] data = Base64.decode(avatar, Base64.DEFAULT);
            new File(path).getParentFile().mkdirs();
            out = new FileOutputStream(path);
            out.write(data);
            return path;
        } catch (Exception e) {
            return "";
        } finally {
            // Runs after the return value is set, so the stream is closed on both success and
            // failure.
            FileUtil.closeQuietly(out);
        }
    }
}
