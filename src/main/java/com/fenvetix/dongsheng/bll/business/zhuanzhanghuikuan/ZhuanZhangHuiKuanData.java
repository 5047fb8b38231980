/*
 * Builds the mobile-number check request: the phone goes into the params under "Mobile", and the
 * request is initialised with the path "transfer/mobileCheck.do" for the caller to execute.
 */
package com.fenvetix.dongsheng.bll.business.zhuanzhanghuikuan;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class ZhuanZhangHuiKuanData
{
    /** 构建手机号校验请求 */
    public static BusinessRequest buildMobileCheckRequest(String phone)
    {
        BusinessRequestParams params = new BusinessRequestParams();
        params.put("Mobile",phone);
        BusinessRequest request=new BusinessRequest();
        request.init("transfer/mobileCheck.do",params);
        return request;
    }
}
