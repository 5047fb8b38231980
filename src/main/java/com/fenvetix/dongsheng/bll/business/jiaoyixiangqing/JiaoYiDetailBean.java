/*
 * Holds one transaction as strings. parseJson fills every field from its capitalized key and
 * returns the same bean, so a bean can be built and filled in one expression. tradeTime keeps the
 * compact form that JiaoYiDetailView.formatTime turns into display text.
 */
package com.fenvetix.dongsheng.bll.business.jiaoyixiangqing;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一条交易记录，由记录列表和消息（MessageData）的 JSON 解析而来。Absent keys read as "".
 */
public class JiaoYiDetailBean implements Serializable {
    /**
     * Kept fixed so beans written with Serializable read back as the same class version.
     */
    private static final long serialVersionUID = 1L;

    /** 交易码，如 U02、U16、U28、U29、U34 */
    public String tradeCode = "";
    /** 交易状态，"00" 成功，"03" 失败 */
    public String tradeStatus = "";
    public String statusMessage = "";
    public String statusRemark = "";
    /** 记录状态，"2" 的记录不能删除 */
    public String status = "";
    public String tradeType = "";
    public String terminal = "";
    public String tradeName = "";
    public String merchantName = "";
    public String amount = "";
    public String payMethod = "";
    public String fee = "";
    public String payCardNo = "";
    public String payeeBank = "";
    public String payeeCardNo = "";
    public String payerMobile = "";
    public String payeeMobile = "";
    public String payeeName = "";
    public String currentRepayAmount = "";
    public String installmentCount = "";
    public String installableAmount = "";
    public String remark = "";
    /** 交易流水号 */
    public String transJnlNo = "";
    /** 交易时间 yyyyMMddHHmmss */
    public String tradeTime = "";

    /** Text that is not a JSON object leaves every field empty. */
    public JiaoYiDetailBean parseJson(String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            // The bean comes back as it stood: a new bean stays all "", but one that was filled
            // before keeps its old values.
            return this;
        }
        // optString gives "" for an absent key and turns a number into its text, so after a
        // successful parse no field is null.
        tradeCode = json.optString("TradeCode");
        tradeStatus = json.optString("TradeStatus");
        statusMessage = json.optString("StatusMessage");
        statusRemark = json.optString("StatusRemark");
        status = json.optString("Status");
        tradeType = json.optString("TradeType");
        terminal = json.optString("Terminal");
        tradeName = json.optString("TradeName");
        merchantName = json.optString("MerchantName");
        amount = json.optString("Amount");
        payMethod = json.optString("PayMethod");
        fee = json.optString("Fee");
        payCardNo = json.optString("PayCardNo");
        payeeBank = json.optString("PayeeBank");
        payeeCardNo = json.optString("PayeeCardNo");
        payerMobile = json.optString("PayerMobile");
        payeeMobile = json.optString("PayeeMobile");
        payeeName = json.optString("PayeeName");
        currentRepayAmount = json.optString("CurrentRepayAmount");
        installmentCount = json.optString("InstallmentCount");
        installableAmount = json.optString("InstallableAmount");
        remark = json.optString("Remark");
        transJnlNo = json.optString("TransJnlNo");
        // Every field is assigned on each parse, so reusing a bean leaves nothing behind from the
        // earlier JSON.
        tradeTime = json.optString("TradeTime");
        return this;
    }
}
