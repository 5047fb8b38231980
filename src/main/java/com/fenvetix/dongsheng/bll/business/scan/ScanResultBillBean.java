/*
 * Carries one scanned bill between screens as strings; every field starts null until set.
 */
package com.fenvetix.dongsheng.bll.business.scan;

import java.io.Serializable;

/**
 * 扫码查到的账单，由扫码页填写，付款页读取
 */
public class ScanResultBillBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 业务类型：M00001 商户订单，M50005 账单，M00000 付款给个人 */
    public String busType;
    public String orderId;
    public String billNo;
    public String merchantId;
    public String merchantName;
    public String merchandiseName;
    /** 金额，单位分 */
    public String amount;
    public String orderTime;
    public String fee;
    public String sid;
    /** 收款人姓名和钱包账号（付款给个人） */
    public String payeeName;
    public String payeeWallet;
}
