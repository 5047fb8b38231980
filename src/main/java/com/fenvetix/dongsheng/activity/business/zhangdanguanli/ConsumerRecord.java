/*
 * Holds one consumption record of a credit card bill, parsed from a JSON object string that is
 * kept as rawJson. Parcelling writes only rawJson and status. CREATOR rebuilds the record by
 * parsing that JSON again, so the parsed fields and status survive a parcel round trip. Values
 * assigned later, such as a changed desc, are lost.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvetix.library.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerRecord implements Parcelable {

    private String billId = "";
    private String appEmailKey = "";
    private String transDate = "";
    private String postDate = "";
    String desc = "";
    String amountMoney = "";
    private String rawJson = "";

    /**
     1：人民币金额
     2：美元金额
     */
    int currencyType;
    /**
     * Not read from the JSON; it is only carried across parcels next to rawJson.
     */
    int status;

    /**
     * Each record has its own formatter, using the default locale and time zone; it prints
     * year-month-day with zero-padded month and day.
     */
    private final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public ConsumerRecord() {

    }

    /**
     * Missing keys fall back to "" or 0. If the text is not valid JSON, the error is logged and
     * every field keeps its initial value.
     */
    public ConsumerRecord(String json) {
        rawJson = json;
        try {
            JSONObject bill = new JSONObject(json);

            billId = bill.optString("BillId", "");
            appEmailKey = bill.optString("AppEmailKey", "");
            transDate = bill.optString("TransDate", "");
            postDate = bill.optString("PostDate", "");
            desc = bill.optString("Desc", "");
            currencyType = bill.optInt("CurrencyType", 0);
            amountMoney = bill.optString("AmountMoney", "");
        }
        catch (JSONException e) {
            LogUtil.log(e);
        }
    }

    public final String getTransDateText() {
        return formatDate(transDate);
    }

    /**
     * TransDate is epoch milliseconds as text. Empty or non-numeric text is silently treated as 0,
     * so it formats as the epoch day in the local zone.
     */
    private String formatDate(String date) {
        long time = 0;
        try {
            time = Long.parseLong(date);
        }
        catch (NumberFormatException e) {
        }
        return dateFormat.format(new Date(time));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order, rawJson then status, must match the read order in createFromParcel.
        out.writeValue(rawJson);
        out.writeInt(status);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            // The record is rebuilt by parsing the stored JSON again, not by reading each field
            // back.
            ConsumerRecord record = new ConsumerRecord((String) in.readValue(String.class.getClassLoader()));
            record.status = in.readInt();
            return record;
        }

        @Override
        public Object[] newArray(int size) {
            return new ConsumerRecord[size];
        }
    };
}
