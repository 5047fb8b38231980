/*
 * Holds one credit card bill parsed from a JSON object string. The constructor reads the bill,
 * card and amount fields, turns millisecond timestamps into Calendars, and keeps the raw text.
 * records starts empty here and is the list that LiShiZhangDanAdapter$RecordAdapter shows.
 * Parcelling stores only rawJson and id in a Bundle, and CREATOR parses the JSON again, so records
 * and any field changed after parsing are not carried over.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvetix.library.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardBill implements Parcelable {

    public String billId;
    public String appEmailKey;
    public String rawJson;
    /**
     * Not part of the JSON; callers set it, and it is kept through parcels.
     */
    public int id;
    Calendar billStartDate;
    public Calendar billDate;
    String nameOnCard;
    Calendar paymentDueDate;
    String newBalance;
    String usdNewBalance;
    String minPayment;
    String usdMinPayment;
    public String cardNo;
    public String mailSender;
    public String bankId;
    String bankName;
    String newCharges;
    String creditLimitRmb;

    /**
     * Raw list whose elements RecordAdapter casts to ConsumerRecord, so only ConsumerRecord items
     * may be added.
     */
    ArrayList records = new ArrayList();

    public CreditCardBill() {
    }

    /**
     * optString with no fallback returns "" for a missing key, so once the JSON parses no string
     * field is null. Missing dates become the epoch. If parsing fails, every field stays null.
     */
    public CreditCardBill(String json) {
        rawJson = json;
        try {
            JSONObject bill = new JSONObject(json);
            billId = bill.optString("BillId");
            appEmailKey = bill.optString("AppEmailKey");
            billStartDate = toCalendar(bill.optString("BillStartDate"));
            billDate = toCalendar(bill.optString("BillDate"));
            nameOnCard = bill.optString("NameOnCard");
            paymentDueDate = toCalendar(bill.optString("PaymentDueDate"));
            newBalance = bill.optString("NewBalance");
            usdNewBalance = bill.optString("USDNewBalance");
            // An empty USD balance becomes "0.00", so the history label shows $0.00 instead of a
            // bare $.
            usdNewBalance = "".equals(usdNewBalance) ? "0.00" : usdNewBalance;
            minPayment = bill.optString("MinPayment");
            usdMinPayment = bill.optString("USDMinPayment");
            usdMinPayment = "".equals(usdMinPayment) ? "0.00" : usdMinPayment;
            cardNo = bill.optString("CardNo");
            mailSender = bill.optString("MailSender");
            bankId = bill.optString("BankId");
            bankName = bill.optString("BankName");
            newCharges = bill.optString("NewCharges");
            creditLimitRmb = bill.optString("CreditLimit");
        } catch (JSONException e) {
            LogUtil.log(e);
        }
    }

    /**
     * Parses epoch milliseconds in the default time zone. Empty or non-numeric text is logged and
     * gives the epoch instant, so the result is never null.
     */
    private static Calendar toCalendar(String timeMillis) {
        long millis = 0;
        try {
            millis = Long.parseLong(timeMillis);
        } catch (NumberFormatException e) {
            LogUtil.log(e);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(millis));
        return cal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Bundle keys "json" and "id" must match those read in createFromParcel.
        Bundle data = new Bundle();
        data.putString("json", rawJson);
        data.putInt("id", id);
        out.writeBundle(data);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            Bundle data = in.readBundle();
            CreditCardBill bill = new CreditCardBill(data.getString("json"));
            bill.id = data.getInt("id");
            return bill;
        }

        @Override
        public Object[] newArray(int size) {
            return new CreditCardBill[size];
        }
    };
}
