/*
 * Carries one bank card's details between screens as a Parcelable, and can be filled from a server
 * JSON object or from a Parcel. The Parcel constructor and writeToParcel read and write the same
 * 15 strings in the same order, and the two must stay aligned. The JSON constructor fills only the
 * fields the server sends and supplies defaults for two of them.
 */
package com.fenvetix.platform.request.realname;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvetix.library.util.StringUtil;

import org.json.JSONObject;

public class BankCardInfoBean implements Parcelable {
    /**
     * Uses the raw Creator type, so createFromParcel returns Object and callers must cast the
     * result to BankCardInfoBean.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
            return new BankCardInfoBean(source);
        }

        @Override
        public final Object[] newArray(int size) {
            return new BankCardInfoBean[size];
        }
    };
    public String accountNo;//卡号
    public String accountType;
    public String authFlag;//鉴权结果
    String bankCode;
    public String bankName;//银行机构名称
    public String custName;
    public String identifier;
    String identifierType;
    String supportSms;
    public String logoName;//图标名称

    String bankCity;//开户行所在市区
    public String branchName = "";//开户行
    public String mobileNo = "";//手机号
    public String smsCode = "";//短信验证码

    public String sid;

    /**
     * Reads fields in exactly the order writeToParcel wrote them: branchName before bankCity, and
     * logoName last. Adding or reordering a field here without doing the same in writeToParcel
     * shifts every value that follows.
     */
    public BankCardInfoBean(Parcel source) {
        accountNo = source.readString();
        accountType = source.readString();
        authFlag = source.readString();
        bankCode = source.readString();
        bankName = source.readString();
        custName = source.readString();
        identifier = source.readString();
        identifierType = source.readString();
        supportSms = source.readString();
        branchName = source.readString();
        bankCity = source.readString();
        mobileNo = source.readString();
        smsCode = source.readString();
        sid = source.readString();
        logoName = source.readString();
    }

    /**
     * A null object leaves branchName, mobileNo and smsCode as empty strings and every other field
     * null. optString returns "" for missing keys, and bankCity, branchName, mobileNo and smsCode
     * are never read from the JSON.
     */
    public BankCardInfoBean(JSONObject data) {
        if (data != null) {
            accountNo = data.optString("AccountNo");
            bankName = data.optString("BankName");
            bankCode = data.optString("BankCode");
            accountType = data.optString("AccountType");
            supportSms = data.optString("SupportSMS");
            logoName = data.optString("LogoName");
            if (StringUtil.isEmpty(supportSms)) {
                // An empty or missing SupportSMS value becomes "1".
                supportSms = "1";
            }
            custName = data.optString("CustName");
            authFlag = data.optString("AuthFlag");
            identifierType = data.optString("IdentifierType");
            if (StringUtil.isEmpty(identifierType)) {
                // An empty or missing IdentifierType value becomes "00".
                identifierType = "00";
            }
            identifier = data.optString("Identifier");
            sid = data.optString("Sid");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountNo);
        dest.writeString(this.accountType);
        dest.writeString(this.authFlag);
        dest.writeString(this.bankCode);
        dest.writeString(this.bankName);
        dest.writeString(this.custName);
        dest.writeString(this.identifier);
        dest.writeString(this.identifierType);
        dest.writeString(this.supportSms);
        dest.writeString(this.branchName);
        dest.writeString(this.bankCity);
        dest.writeString(this.mobileNo);
        dest.writeString(this.smsCode);
        dest.writeString(this.sid);
        dest.writeString(this.logoName);
    }
}
