/*
 * Keeps, in a static map keyed by product id, the android entries whose state is not "2". A
 * product present there is unavailable and any other is available; clear empties the map.
 */
package com.fenvetix.dongsheng.bll.common;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**维护业务状态
 */
public class BusinessStateManager
{
	static Map stateMap = new HashMap();

	private static BusinessStateManager instance;

	public static BusinessStateManager getInstance()
	{
		if (instance == null)
		    instance = new BusinessStateManager();
		return instance;
	}

    public static void clear()
    {
        stateMap.clear();
    }

	public static void register(JSONObject json)
	{
        BusinessStateManager$Business business = new BusinessStateManager$Business(json);
        // 只记录 android 端且状态不为 "2" 的业务
        if (business.phoneSysType.equals("android") && !business.funcState.equals("2"))
        {
            // Example: {"ProductId":"p1","PhoneSysType":"android","FuncState":"0"} makes
            // isAvailable("p1") false. A later entry for "p1" replaces it, while one with state
            // "2" leaves the earlier entry in place.
            stateMap.put(business.productId, business);
        }
	}

	public static boolean isAvailable(String productId) {
		return !stateMap.containsKey(productId);
	}

}
