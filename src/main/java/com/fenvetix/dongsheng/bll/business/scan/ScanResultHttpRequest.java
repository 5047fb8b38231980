/*
 * Sends the requests of the scan flow. Each method puts its fields into parameters and fires them
 * through execute, and the reply goes only to the caller's handler. A bill id comes from one of
 * three calls, chosen by business type.
 */
package com.fenvetix.dongsheng.bll.business.scan;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;
import com.fenvetix.platform.http.BusinessResponseHandler;

/**
 * 扫码相关的请求：网址安全检查、账单查询、取账单号、账单图片
 */
public class ScanResultHttpRequest {

    /**
     * Builds a fresh request on every call; nothing is returned, so the caller holds no handle to
     * it.
     */
    private static void execute(String path, BusinessRequestParams params, BusinessResponseHandler handler) {
        BusinessRequest request = new BusinessRequest();
        request.init(path, params);
        request.execute(handler);
    }

    /** 二维码第 5、6、3 行：订单号、校验码、商户号 */
    public static void queryBill(String orderNo, String checkCode, String merchantId, BusinessResponseHandler handler) {
        BusinessRequestParams params = new BusinessRequestParams();
        // All three values come from the scanned code and are sent as strings.
        params.put("OrderNo", orderNo);
        params.put("CheckCode", checkCode);
        params.put("MerchantId", merchantId);
        execute("scan/queryBill.do", params, handler);
    }

    /** State "1" 为安全网址 */
    public static void checkUrl(String url, BusinessResponseHandler handler) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.put("Url", url);
        execute("scan/checkUrl.do", params, handler);
    }

    /** 商户订单（M00001）取账单号 BillId */
    public static void requestMerchantBillId(String orderId, String merchantId, BusinessResponseHandler handler) {
        BusinessRequestParams params = new BusinessRequestParams();
        // Unlike requestFenvetixPayBillId, no amount is sent; the order and the merchant are all
        // that identify it.
        params.put("OrderId", orderId);
        params.put("MerchantId", merchantId);
        execute("scan/merchantBillId.do", params, handler);
    }

    /** 账单（M50005）取账单号 BillId */
    public static void requestFenvetixPayBillId(ScanResultBillBean bill, BusinessResponseHandler handler) {
        BusinessRequestParams params = new BusinessRequestParams();
        // Three fields of the scanned bill are sent; the amount keeps the bean's unit, fen.
        params.put("OrderId", bill.orderId);
        params.put("BillNo", bill.billNo);
        params.put("Amount", bill.amount);
        execute("scan/payBillId.do", params, handler);
    }

    /** 账单图片 Avatar（Base64） */
    public static void requestBillAvatar(ScanResultBillBean bill, BusinessResponseHandler handler) {
        BusinessRequestParams params = new BusinessRequestParams();
        // Only the order id is sent; the Base64 reply is the form that ScanBillLogic.saveBillImage
        // decodes.
        params.put("OrderId", bill.orderId);
        execute("scan/billAvatar.do", params, handler);
    }

    /** 付款给个人钱包，金额单位元 */
    public static void requestWalletPayBillId(String payeeWallet, String amount, String remark,
            BusinessResponseHandler handler) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.put("PayeeWallet", payeeWallet);
        // Given in yuan here, unlike the fen held in ScanResultBillBean.amount; for example, 1.50
        // here matches 150 there.
        params.put("Amount", amount);
        params.put("Remark", remark);
        execute("scan/walletPayBillId.do", params, handler);
    }
}
