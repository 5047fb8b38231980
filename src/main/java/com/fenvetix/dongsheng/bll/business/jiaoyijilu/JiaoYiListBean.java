/*
 * parse fills one page from JSON. Each RecordList entry becomes a JiaoYiRecordBean with its date,
 * and each DetailList element becomes a JiaoYiDetailBean. A missing key throws JSONException.
 * recordList is appended to, never cleared, so calling parse twice on the same bean repeats the
 * groups.
 */
package com.fenvetix.dongsheng.bll.business.jiaoyijilu;

import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of query/queryTransInfoList.do: PageCount records on this page, TotalCount records in
 * all, and the page's records grouped by date in RecordList [{Date, DetailList:[..]}].
 */
public class JiaoYiListBean {
    public int pageCount;
    public int totalCount;
    public List<JiaoYiRecordBean> recordList = new ArrayList<>();

    public void parse(JSONObject json) throws JSONException {
        pageCount = json.getInt("PageCount");
        totalCount = json.getInt("TotalCount");
        JSONArray groups = json.getJSONArray("RecordList");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JiaoYiRecordBean record = new JiaoYiRecordBean();
            record.date = group.getString("Date");
            JSONArray details = group.getJSONArray("DetailList");
            for (int j = 0; j < details.length(); j++) {
                // getString hands parseJson each detail's JSON text rather than the JSONObject
                // itself.
                record.detailList.add(new JiaoYiDetailBean().parseJson(details.getString(j)));
            }
            recordList.add(record);
        }
    }
}
