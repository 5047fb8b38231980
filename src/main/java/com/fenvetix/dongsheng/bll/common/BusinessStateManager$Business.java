/*
 * One business state entry parsed from a JSON object. optString returns "" for missing keys, so
 * each field is a non-null string.
 */
package com.fenvetix.dongsheng.bll.common;

import org.json.JSONObject;

/**
 * 业务状态
 */

class BusinessStateManager$Business
{
    String channelId;//渠道id
    String funcState;//业务状态
    String phoneSysType;//系统类型
    String productId;//产品id
    String version;// 版本

    private BusinessStateManager$Business() {}

    BusinessStateManager$Business(JSONObject jsonObject) {
        productId = jsonObject.optString("ProductId");
        phoneSysType = jsonObject.optString("PhoneSysType");
        version = jsonObject.optString("Version");
        funcState = jsonObject.optString("FuncState");
        channelId = jsonObject.optString("ChannelId");
    }
}
