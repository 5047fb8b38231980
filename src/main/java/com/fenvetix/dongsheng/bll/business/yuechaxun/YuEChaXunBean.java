/*
 * Holds an account record as seven string fields parsed from a JSON object. It crosses Parcels by
 * writing only the original JSON text. createFromParcel reads that text back and parses it again
 * through the JSON constructor, so the fields are rebuilt rather than copied. Values assigned
 * directly to the fields are not written and are lost in the round trip.
 */
package com.fenvetix.dongsheng.bll.business.yuechaxun;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class YuEChaXunBean implements Parcelable {

    public static final Parcelable.Creator CREATOR = new Creator() {

        @Override
        public YuEChaXunBean[] newArray(int size) {
            return new YuEChaXunBean[size];
        }

        @Override
        public YuEChaXunBean createFromParcel(Parcel source) {
            // A bean made without JSON comes back as it went, with every field null.
            String sourceJson = source.readString();
            return sourceJson == null ? new YuEChaXunBean() : new YuEChaXunBean(sourceJson);
        }
    };


    /**
     * Read only by writeToParcel; it is null when the no-argument constructor was used.
     */
    private String sourceJson;

    /**
     * Returns a fixed object with the same seven keys that the JSON constructor reads, so passing
     * its toString() there fills every field.
     */
    public static JSONObject buildSampleJson() {
        JSONObject sample = new JSONObject();
        try {
            sample.put("AccountNo", "6228480500812644911");

            sample.put("AccountType", "0");

            sample.put("BankName", "中国银行");

            sample.put("BankCode", "123456");

            sample.put("SignFlag", "0");

            sample.put("Amount", "125");

            sample.put("BankCardNo", "6228480****4911");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sample;
    }


    /**
     * 账户,卡号
     */
    public String accountNo;


    public String bankName;

    public String accountType;

    public String bankCode;

    public String signFlag;


    public String amount;


    public String bankCardNo;

    public YuEChaXunBean() {

    }


    public YuEChaXunBean(String sourceJson) {
        this.sourceJson = sourceJson;
        // On malformed JSON the exception is printed and every field stays null. sourceJson is
        // already set by then, so the same text is still written to a Parcel. Keys missing from
        // valid JSON become empty strings instead.
        try {
            JSONObject jsonObject = new JSONObject(sourceJson);
            this.accountNo = jsonObject.optString("AccountNo", "");
            this.accountType = jsonObject.optString("AccountType", "");
            this.bankName = jsonObject.optString("BankName", "");
            this.bankCode = jsonObject.optString("BankCode", "");
            this.signFlag = jsonObject.optString("SignFlag", "");
            this.amount = jsonObject.optString("Amount", "");
            this.bankCardNo = jsonObject.optString("BankCardNo", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sourceJson);
    }
}
