/*
 * Shows a sectioned city picker and returns the chosen area's JSON to the caller. initData reads
 * one JSON options string from the intent. It fills items in a fixed order: a location row (except
 * for type 1), then history, hot, and the full pinyin-grouped list. These come from a one-day
 * cache keyed by busId and type, or else from a server request or a passed-in list, both handled
 * by handleAreaList. allAreas holds the raw JSON objects in the same section order, so a tapped
 * row can be mapped back to its source. onListItemClick resolves the tap, records it in a history
 * of at most three entries and returns a result; in multiselect mode a start city is picked first,
 * then an arrival city, and both are returned together.
 */
package com.fenvetix.dongsheng.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.core.cache.CacheKey;
import com.fenvetix.core.cache.ExpireDate;
import com.fenvetix.core.cache.JSONCache;
import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.common.CommonRequest;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.ActivityResult;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.component.SortListView;
import com.fenvetix.ui.component.SortListView$ListItemClick;
import com.fenvetix.ui.component.SortListView$SortListData;
import com.fenvetix.ui.map.ILocationCallback;
import com.fenvetix.ui.map.LKLMapabcMapManeger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCityListActivity extends BaseActivity implements SortListView$ListItemClick {

    /**
     * Every row shown, in display order: the location row when present, then history, hot and
     * full-list rows. The positions passed to onListItemClick index into this list.
     */
    ArrayList<SortListView$SortListData> items = new ArrayList<SortListView$SortListData>();
    /**
     * Rows parsed from the full list only; the located city is matched against these.
     */
    ArrayList<SortListView$SortListData> commonItems = new ArrayList<SortListView$SortListData>();
    /**
     * These flags tell SortListView which leading sections exist. hasLocation turns false only for
     * requestType 1; the other two follow whether any history or hot rows were parsed.
     */
    private boolean hasLocation = true;
    private boolean hasHistory = true;
    private boolean hasHot = true;
    SortListView sortListView;

    // 缓存定位城市
    SortListView$SortListData locationItem;
    String currentCity = "";

    // 历史、热门及全部城市合并后的数据 无缓存时在列表数据请求后赋值
    private JSONArray allAreas;
    // 多选时已选的始发地和目的地
    private JSONObject selectedAreas;
    private JSONCache cache;

    /**
     * Becomes true when a tap on row 0 resolves to a full-list area. Nothing in this class sets it
     * back to false, so later taps also go through the matched branch.
     */
    private boolean matched = false;    // 匹配成功 存入历史
    private boolean historyEnabled = false;
    private String busId = "";  // 业务编号
    private String requestType = "";    // 业务类型 0 城市列表 1 旅游目的地 2 使用传入的列表

    private JSONArray requestList;  // 我的城市列表 type=2 时使用该请求参数

    /**
     * Full list sorted by first pinyin letter; it is the only array findAreaByName searches.
     */
    private JSONArray commonList;   // 地区列表 便于根据名称取详细信息
    private JSONArray historyList;  // 历史数据

    private boolean multiselect = false;    // 多选
    private boolean isStartArea = true; // 是否设置始发地
    private String startKey = "";  //已设置的始发地
    private String arriveKey = "";  //已设置的目的地


    private LinearLayout startLayout ;//始发地布局
    private LinearLayout arriveLayout ;//目的地布局
    private TextView startText ;
    private TextView arriveText ;


    /**
     * Keys of the JSON returned in multiselect mode, holding the start and arrival area objects.
     */
    private final String startAreaKey = "startArea";
    private final String arriveAreaKey = "arriveArea";

    /**
     * True while the next list tap fills the arrival city; it starts true only when the caller
     * passed isStartArea as false.
     */
    private boolean selectingArrive = false;

    private CacheKey historyKey;
    private CacheKey listKey;
    private CacheKey hotKey;


    @Override
    protected final void initData(Bundle savedInstanceState) {

        setContentView(R.layout.activity_common_sort_list);

        cache = new JSONCache();
        allAreas = new JSONArray();
        startLayout = (LinearLayout) findViewById(R.id.id_start_layout);
        arriveLayout = (LinearLayout) findViewById(R.id.id_arrive_layout);
        startText = (TextView) findViewById(R.id.id_start_text);
        arriveText = (TextView) findViewById(R.id.id_arrive_text);

        navigationBar.setTitle("城市选择");


        sortListView = (SortListView) findViewById(R.id.search_list);

        sortListView.listItemClick = this;

        startLayout.setOnClickListener(this);
        arriveLayout.setOnClickListener(this);

        items = new ArrayList<SortListView$SortListData>();
        commonItems = new ArrayList<SortListView$SortListData>();

        selectedAreas = new JSONObject();

        Intent intent = getIntent();

        // All options arrive as one JSON string under data. With no bundle, requestType stays
        // empty, so a location row is added but no request is made.
        Bundle params = intent.getBundleExtra("BUSINESS_BUNDLE_KEY");
        if (params != null) {
            String data = params.getString("data");
            try {
                // type, busid and history are required; if any is missing, the catch below clears
                // requestType, but fields already read stay set.
                requestType = new JSONObject(data).getString("type");
                busId = new JSONObject(data).getString("busid");
                historyEnabled = new JSONObject(data).getBoolean("history");
                /**
                 * type == 2 时传一个List
                 */
                if (new JSONObject(data).has("List")) {
                    requestList = new JSONObject(data).getJSONArray("List");
                }

                multiselect = new JSONObject(data).optBoolean("supportMultiselect", false);
                if(multiselect)
                {
                    startLayout.setVisibility(View.VISIBLE);
                    arriveLayout.setVisibility(View.VISIBLE);
                    isStartArea = new JSONObject(data).optBoolean("isStartArea",true);
                    startKey = new JSONObject(data).optString("startKey");
                    arriveKey = new JSONObject(data).optString("arriveKey");

                    // Blue marks the endpoint the next tap will fill and grey marks the other;
                    // onViewClick and onListItemClick use the same colouring.
                    if(this.isStartArea)
                    {
                        startLayout.setBackgroundColor(getResources().getColor(R.color.blue_008BCE));
                        arriveLayout.setBackgroundColor(getResources().getColor(R.color.gray_CCCCCC));
                    }
                    else
                    {
                        selectingArrive = true;
                        startLayout.setBackgroundColor(getResources().getColor(R.color.gray_CCCCCC));
                        arriveLayout.setBackgroundColor(getResources().getColor(R.color.blue_008BCE));
                    }
                    startText.setText(startKey);
                    arriveText.setText(arriveKey);
                }else {
                    startLayout.setVisibility(View.GONE);
                    arriveLayout.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                requestType = "";
            }
        }

        //赋址列表首项
        if (!"1".equals(requestType)) {
            // Row 0 is a placeholder until the locate callback replaces its name. Its placeholder
            // text also serves as a marker checked in onListItemClick.
            locationItem = new SortListView$SortListData();
            locationItem.type = "2";
            locationItem.code = "10001";
            locationItem.flag = "1";
            locationItem.name = "正在定位";
            locationItem.pinyin = "beijing";
            locationItem.sortCharacter = "定位";
            items.add(locationItem);
            startLocating();
        }
        else
        {
            hasLocation = false;
        }


         // Keys join busId and requestType; for example, busId A1 with type 0 gives
         // A10_HistorySelectList, A10 for hot and A10_List. The cache is read only when busId is
         // non-empty.
         historyKey = CacheKey.create(busId + requestType + "_HistorySelectList");
         hotKey = CacheKey.create(busId + requestType);
         listKey = CacheKey.create(busId + requestType +"_List");

        //初始化缓存数据进行解析
        JSONArray hot = null;
        JSONArray list = null;
        if (intent != null) {

            if (StringUtil.isNotEmpty(busId)) {
                historyList = (JSONArray) cache.get(historyKey);
                hot = (JSONArray) cache.get(hotKey);
                list = (JSONArray) cache.get(listKey);
            }
        }

        // History rows are shown only when the caller enabled them. allAreas starts as the history
        // array so that its order tracks items.
        if (historyEnabled && hasContent(historyList)) {
            allAreas = historyList;
            try {
                ArrayList<SortListView$SortListData> cityItems = parseAreas(historyList.toString(),CommonCityListActivity$DataType.HISTORY);
                if (cityItems.size() > 0) {
                    hasHistory = true;
                    items.addAll(cityItems);
                } else {
                    hasHistory = false;
                }


            } catch (Exception e) {
            }
        } else
        {
            hasHistory = false;
        }

        if (hasContent(hot)) {
            //缓存热门城市
            try {
                ArrayList<SortListView$SortListData> hotitems = parseAreas(hot.toString(),CommonCityListActivity$DataType.HOT);
                if (hotitems.size() > 0) {
                    hasHot = true;
                    items.addAll(hotitems);
                } else {
                    hasHot = false;
                }

            } catch (Exception e) {
            }

            // hasContent is true even for an empty array, so this length check decides between
            // merging and replacing; mergeAreas needs a non-empty first array.
            if (hasContent(allAreas) && allAreas.length() > 0) {
                allAreas = mergeAreas(allAreas, hot);
            } else {
                allAreas = hot;
            }

        }
        else
        {
            hasHot = false;
        }

        // A cached full list was already sorted by handleAreaList before it was stored, so it is
        // parsed as is.
        if (hasContent(list)) {
            //缓存其他列表
            try {
                commonList = list;
                commonItems = parseAreas(list.toString(), CommonCityListActivity$DataType.COMMON);
                if (commonItems != null && commonItems.size() > 0) {
                    items.addAll(commonItems);
                }

            } catch (Exception e) {
            }

            if (hasContent(allAreas) && allAreas.length() > 0) {
                allAreas = mergeAreas(allAreas, list);
            } else {
                allAreas = list;
            }

        }


        //用缓存数据显示边排列列表
        if (commonItems != null && commonItems.size() > 0) {

            //获取初始值
            if(multiselect)
            {
                try{
                    // An empty key (none preset) finds no city, and a null result removes that key
                    // from selectedAreas.
                    selectedAreas.put(arriveAreaKey,findAreaByName(arriveKey));
                    selectedAreas.put(startAreaKey,findAreaByName(startKey));
                }catch (Exception e) {}
            }

            // When a cached full list exists, no request is made and the whole list is shown from
            // the cache.
            sortListView.setData(items, hasLocation, hasHistory, hasHot);
        }

        else {
            // 进行第一次请求的  城市列表 用type进行区分
            if ("0".equals(requestType)) {
                // Types 0 and 1 fetch from the server and fill the list in handleAreaList on
                // success; the two branches differ only in the request and the title.
                CommonRequest.getCityList(busId).execute(new BusinessResponseHandler((FragmentActivity)context, true) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // 第一次请求成功时
                        super.onSuccess(response);

                        handleAreaList(response);

                    }
                });
            }

            if ("1".equals(requestType)) {

                navigationBar.setTitle("旅游目的地");
                CommonRequest.getTravelCityList(busId).execute(new BusinessResponseHandler((FragmentActivity)context, true) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // 第一次请求成功时
                        super.onSuccess(response);

                        handleAreaList(response);
                    }
                });

            }

            // Type 2 wraps the caller's list as a response's List field, so it goes through the
            // same handling; that handling skips caching for this type.
            if ("2".equals(requestType) && hasContent(requestList)) {
                try {
                    JSONObject response = new JSONObject();
                    response.put("List", requestList);
                    handleAreaList(response);
                } catch (Exception e) {
                    e.getMessage();
                    LogUtil.log();
                }
            }

        }
    }

    /**
     * Tapping the start or arrival box only chooses which one the next list tap fills; it returns
     * nothing.
     */
    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId())
        {
            case R.id.id_start_layout:
                /**
                 * 选择始发地
                 */
                startLayout.setBackgroundColor(getResources().getColor(R.color.blue_008BCE));
                arriveLayout.setBackgroundColor(getResources().getColor(R.color.gray_CCCCCC));
                selectingArrive = false;
                break;
            case R.id.id_arrive_layout:
                /**
                 * 选择目的地
                 */
                startLayout.setBackgroundColor(getResources().getColor(R.color.gray_CCCCCC));
                arriveLayout.setBackgroundColor(getResources().getColor(R.color.blue_008BCE));
                selectingArrive = true;
                break;
            default:
                break;
        }
    }

    /**
     * The location callback is assigned before locating starts. The located city name is read from
     * cityName.
     */
    private void startLocating() {
        //  定位一次
        final LKLMapabcMapManeger mapManager = LKLMapabcMapManeger.getInstance();
        mapManager.init(context, false);
        // Both failure paths turn row 0 into the failure marker, which onListItemClick answers
        // with a hint until onRefreshClick locates again.
        mapManager.callback = new ILocationCallback() {

            @Override
            public void onLocationFailed() {
                ToastUtil.showToast(context, "网络错误，定位失败");
                items.get(0).name = "定位失败";
                sortListView.refresh();
            }

            @Override
            public void onLocationError() {
                onLocationFailed();
            }

            @Override
            public void onLocationStart() {

            }

            @Override
            public void onLocationSuccess() {
                currentCity = mapManager.cityName;
                locationItem.name = currentCity;
                SortListView$SortListData returnItem = null;
                items.get(0).name = currentCity;
                // The first full-list row whose name contains the located name, or is contained in
                // it, supplies row 0's name, pinyin and code; for example, a located 杭州市 matches a
                // list row 杭州. With no match, row 0 keeps the raw located name and its default
                // code.
                if (commonItems != null && commonItems.size() > 0) {
                    for (int i = 0; i < commonItems.size(); i++) {

                        if (commonItems.get(i).name.contains(locationItem.name) || locationItem.name.contains(commonItems.get(i).name)) {
                            returnItem = commonItems.get(i);
                            break;
                        }
                    }
                }
                if (returnItem != null) {
                    items.get(0).name = returnItem.name;
                    items.get(0).pinyin = returnItem.pinyin;
                    items.get(0).code = returnItem.code;
                }
                // The refresh is posted with runOnUiThread, so it runs on the UI thread whichever
                // thread delivers the callback.
                CommonCityListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        sortListView.refresh();
                    }
                });


            }
        };
        mapManager.startLocating();
    }

    @Override
    public final void onListItemClick(SortListView$SortListData item, int position) {
        // Row 0's placeholder texts are compared literally, so a tap while locating, or after a
        // failed locate, only shows a hint.
        if (item.name.equals("定位失败")) {
            ToastUtil.showToast(context, "定位失败，点击按钮刷新");
        } else if (item.name.equals("正在定位")) {
            ToastUtil.showToast(context, "正在定位，请稍候");
        } else {
            try {

                JSONObject area = findAreaByName(item.name);

                // Only the location row can set matched, and only when the located city has a
                // full-list entry.
                if (position == 0 && area != null ) {
                    matched = true;
                }

                if (matched) {
                    sortListView.setSelectedName(item.name);

                    // saveHistory adds type, sortCharacter and saveTime to this same object, so
                    // the single-select result below carries those fields too.
                    saveHistory(area);

                    // In multiselect mode, a start pick only records the city and moves the focus
                    // to arrival; an arrival pick returns the JSON holding both keys.
                    if(multiselect)
                    {
                        if(this.selectingArrive)
                        {
                            arriveText.setText(item.name);
                            selectedAreas.put(arriveAreaKey,findAreaByName(item.name));
                            ActivityResult.returnResult(this, selectedAreas.toString());

                        } else
                        {
                            startText.setText(item.name);
                            selectedAreas.put(startAreaKey,findAreaByName(item.name));

                            startLayout.setBackgroundColor(getResources().getColor(R.color.gray_CCCCCC));
                            arriveLayout.setBackgroundColor(getResources().getColor(R.color.blue_008BCE));
                            selectingArrive = true;

                        }

                    }else
                    {
                        ActivityResult.returnResult(this, area.toString());
                    }


                } else if (position == 0) {
                    // Row 0 without a full-list match means the located city has no service, so
                    // nothing is returned.
                    ToastUtil.showToast(context, "当前城市暂无该业务服务！");
                    return;
                } else {
                    //检索库暂未找到

                    sortListView.setSelectedName(item.name);

                    // Stays an empty object unless allAreas has content and requestType is 0, 1 or
                    // 2.
                    JSONObject callback = new JSONObject();


                    // The raw object is taken by position from allAreas, whose order matches items
                    // without the location row. For type 0 or 2, position 5 reads allAreas index
                    // 4; type 1 has no location row, so its index is used unchanged.
                    if (hasContent(allAreas)) {
                        if (requestType.equals("0") || requestType.equals("2")) {
                            callback = allAreas.optJSONObject(position - 1);
                        } else if (requestType.equals("1")) {
                            callback = allAreas.optJSONObject(position);
                        }
                    }

                    saveHistory(callback);

                    if(multiselect){

                        if(this.selectingArrive)
                        {
                            arriveText.setText(item.name);
                            selectedAreas.put(arriveAreaKey,findAreaByName(item.name));
                            ActivityResult.returnResult(this, selectedAreas.toString());
                        }
                        else
                        {
                            startText.setText(item.name);
                            selectedAreas.put(startAreaKey,findAreaByName(item.name));
                            startLayout.setBackgroundColor(getResources().getColor(R.color.gray_CCCCCC));
                            arriveLayout.setBackgroundColor(getResources().getColor(R.color.blue_008BCE));
                            selectingArrive = true;
                        }
                    }else
                    {
                        ActivityResult.returnResult(this, callback.toString());
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    @Override
    public final void onRefreshClick() {
        // Row 0 is reset to the locating marker and a new one-shot locate starts; its callback
        // overwrites the name again.
        items.get(0).name = "正在定位";
        CommonCityListActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                sortListView.refresh();
            }
        });

        startLocating();
    }

    /**
     * 请求列表成功后对数据进行处理
     *
     * @param response 请求返回的数据
     */

    private void handleAreaList(JSONObject response) {

        // Handles both server responses and the type 2 wrapper. HotList becomes the hot section
        // and List the full list, and each is optional.
        JSONArray list = response.optJSONArray("List");
        JSONArray hot = response.optJSONArray("HotList");

        // Hot rows are appended to items and merged into allAreas before the full list, keeping
        // both in the same section order.
        if (hasContent(hot)) {
            ArrayList<SortListView$SortListData> hotitems = parseAreas(hot.toString(),CommonCityListActivity$DataType.HOT);

            if (hotitems.size() > 0) {
                hasHot = true;
            } else {
                hasHot = false;
            }

            items.addAll(hotitems);
            if (hasContent(allAreas) && allAreas.length() > 0) {
                allAreas = mergeAreas(allAreas, hot);
            } else {
                allAreas = hot;
            }

            try {
                // Server lists are cached for one day under the keys built in initData; a
                // caller-supplied type 2 list is not cached.
                if (!requestType.equals("2")) {
                    cache.put(hotKey, ExpireDate.afterDays(1), hot.toString());
                }

            } catch (Exception e) {
            }

        }
        else
        {
            hasHot = false;
        }
        if (hasContent(list)) {

            ArrayList<JSONObject> cityList = new ArrayList<JSONObject>();
            for (int i = 0; i < list.length(); i++) {
                cityList.add(list.optJSONObject(i));
            }

            // Compares only the first character of Cpy; because Collections.sort is stable, rows
            // sharing a letter keep their received order. An empty Cpy counts as # and sorts last.
            // For example, shanghai against beijing compares s with b and returns 1.
            Collections.sort(cityList, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject object1, JSONObject object2) {
                    String s1 = object1.optString("Cpy");
                    String s2 = object2.optString("Cpy");
                    if (StringUtil.isEmpty(s1)) s1 = "#";
                    if (StringUtil.isEmpty(s2)) s2 = "#";
                    if (!s1.equals("#") && !s2.equals("#")) {
                        if (s1.charAt(0) > s2.charAt(0)) {
                            return 1;
                        } else if (s1.charAt(0) < s2.charAt(0)) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } else if (s1.equals(s2)) {
                        return 0;
                    } else if (s1.equals("#")) {
                        return 1;
                    } else if (s2.equals("#")) {
                        return -1;
                    }

                    return 0;
                }
            });

            // The sorted copy replaces the received order everywhere: commonList, the rows,
            // allAreas and the cache all use it.
            JSONArray newList = new JSONArray();
            for (int i = 0; i < cityList.size(); i++) {
                newList.put(cityList.get(i));
            }


            commonList = newList;

            ArrayList<SortListView$SortListData> cityItems = parseAreas(newList.toString(),CommonCityListActivity$DataType.COMMON);

            // A non-empty cached full list skips the request, so commonItems is empty here unless
            // the cached list yielded no rows; items then gains exactly the new rows.
            commonItems.addAll(cityItems);
            items.addAll(commonItems);

            if (hasContent(allAreas) && allAreas.length() > 0) {
                allAreas = mergeAreas(allAreas, newList);
            } else {
                allAreas = newList;
            }
            try {
                if (!requestType.equals("2")) {
                    cache.put(listKey, ExpireDate.afterDays(1), newList.toString());
                }

            } catch (Exception e) {
            }

        }
        //填充数据显示

        if (items != null) {

            //获取附加值
            if(multiselect)
            {
                // Preset start and arrival names are resolved only here, once commonList has been
                // filled.
                try{
                    selectedAreas.put(arriveAreaKey,findAreaByName(arriveKey));
                    selectedAreas.put(startAreaKey,findAreaByName(startKey));
                }catch (Exception e) {}
            }
            sortListView.setData(items, hasLocation, hasHistory, hasHot);
        }

    }

    /**
     * Returns the first full-list entry where either name contains the other, so "北京" and "北京市"
     * match each other. Hot and history entries are not searched. Returns null when there is no
     * list, no name or no match.
     */
    private JSONObject findAreaByName(String name) {

        if (hasContent(commonList) && StringUtil.isNotEmpty(name)) {

            for (int i = 0; i < commonList.length(); i++) {
                JSONObject item = commonList.optJSONObject(i);
                String itemName = item.optString("Cname", "");
                if (itemName.contains(name) || name.contains(itemName)) {
                    return item;
                }

            }
        }

        return null;
    }


    /**
     * Any non-null array passes, an empty one too, because its text is [], so callers check
     * length() when emptiness matters.
     */
    private boolean hasContent(JSONArray list) {
        if (list != null) {
            return StringUtil.isNotEmpty(list.toString());
        } else
            return false;
    }

    /**
     * 将地区数据解析为列表项
     *
     * @param areas JSONArray
     */
    private ArrayList<SortListView$SortListData> parseAreas(String areas, CommonCityListActivity$DataType type) {

        // Reads Cname, Cpy and Ccode from each object; a parse error ends the loop, and the rows
        // built so far are returned.
        ArrayList<SortListView$SortListData> list = new ArrayList<SortListView$SortListData>();
        try {

            JSONArray data = new JSONArray(areas);

            for (int i = 0; i < data.length(); i++) {

                JSONObject areaJson = data.getJSONObject(i);

                SortListView$SortListData item = new SortListView$SortListData();
                item.name = areaJson.optString("Cname");
                item.pinyin = areaJson.optString("Cpy");
                item.code = areaJson.optString("Ccode");

                // Section markers by kind: history gets type 2 and 历史, hot gets type 0 and 热门, and
                // the full list gets type 1 and a letter. LOCATION is never passed here.
                if (type == CommonCityListActivity$DataType.HISTORY) {
                    item.type = "2";
                    item.sortCharacter = "历史";
                } else if (type == CommonCityListActivity$DataType.HOT) {
                    item.type = "0";
                    item.sortCharacter = "热门";
                } else if (type == CommonCityListActivity$DataType.COMMON) {
                    item.type = "1";
                    //拼音分组处理
                    if (item.pinyin != null && item.pinyin.length() > 2) {
                        // The letter is the first character of the trimmed pinyin, cased to match
                        // the index bar, so beijing gives B or b; pinyin of two characters or
                        // fewer is grouped under #.
                        if (sortListView.indexBar.upperCase) {
                            item.sortCharacter = (item.pinyin.trim()
                                    .substring(0, 1).charAt(0) + "").toUpperCase(Locale.getDefault());
                        } else {
                            item.sortCharacter = (item.pinyin.trim()
                                    .substring(0, 1).charAt(0) + "").toLowerCase(Locale.getDefault());
                        }
                    } else {
                        item.sortCharacter = "#";
                    }

                }

                list.add(item);
            }

        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Keeps at most three entries under historyKey for one day, newest first; the passed object
     * itself gains the history fields.
     */
    private void saveHistory(JSONObject item) {
        // With history off, nothing is written. A null object is turned away here only for type 2.
        if (!historyEnabled || (item == null && requestType.equals("2"))) {
            return;
        }

        JSONArray array = (JSONArray) cache.get(historyKey);


        try {
            item.put("type", "3");
            item.put("sortCharacter", "历史");
            item.put("saveTime", System.currentTimeMillis());

            // When an entry with the same Cname exists, only that entry's saveTime is refreshed;
            // the new object is not stored.
            int index = -1;
            boolean inHistory = false;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    if (array.optJSONObject(i).optString("Cname").equals(item.optString("Cname"))) {
                        inHistory = true;
                        index = i;
                        break;
                    }
                }

                if (inHistory) {

                    array.optJSONObject(index).put("saveTime", System.currentTimeMillis());

                } else {
                    // 最多保留三条，已满时替换最后一条
                    if (array.length() == 3) {

                        // Entries were saved sorted newest first, so index 2 holds the oldest and
                        // is the one replaced.
                        array.put(2, item);
                    } else {
                        array.put(array.length(), item);
                    }

                }

            } else {
                array = new JSONArray();
                item.put("saveTime", System.currentTimeMillis());
                array.put(0, item);
            }

            // Sorting before saving puts the latest pick on top on the next read and keeps index 2
            // as the oldest.
            array = sortByTime(array);
            cache.put(historyKey, ExpireDate.afterDays(1), array.toString());

        } catch (Exception e) {
        }

    }

    /**
     * Sorts in place by descending saveTime using swaps; after each swap, the running value
     * follows the new entry at i. For example, times 1, 3, 2 become 3, 2, 1.
     */
    private static JSONArray sortByTime(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                long saveTime = array.optJSONObject(i).optLong("saveTime");
                for (int j = i + 1; j < array.length(); j++) {
                    if (saveTime < array.optJSONObject(j).optLong("saveTime")) {
                        JSONObject temp = array.optJSONObject(j);
                        array.put(j, array.optJSONObject(i));
                        array.put(i, temp);
                        saveTime = temp.optLong("saveTime");
                    }
                }
            }
        } catch (Exception e) {
        }
        return array;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list's overlayView is removed through its viewManager once this activity's teardown
        // has run.
        sortListView.viewManager.removeView(sortListView.overlayView);
    }

    /**
     * Joins two arrays by writing their objects into one JSON text and reparsing it, so a, b plus
     * c gives a, b, c; any element that is not an object makes it return null. Callers pass only a
     * non-empty first array, so the text never starts with a stray comma.
     */
    private static JSONArray mergeAreas(JSONArray items1, JSONArray items2) {

        StringBuffer itemBuffer = new StringBuffer();
        JSONArray array = null;

        try {

            JSONObject item = null;
            int length = items1.length();
            for (int i = 0; i < length; i++) {
                item = (JSONObject) items1.get(i);
                if (i == length - 1) {
                    itemBuffer.append(item.toString());
                } else {
                    itemBuffer.append(item.toString()).append(",");
                }
            }

            length = items2.length();

            if (length > 0) {
                itemBuffer.append(",");
            }

            for (int i = 0; i < length; i++) {
                item = (JSONObject) items2.get(i);
                if (i == length - 1) {
                    itemBuffer.append(item.toString());
                } else {
                    itemBuffer.append(item.toString()).append(",");
                }
            }

            itemBuffer.insert(0, "[").append("]");

            array = new JSONArray(itemBuffer.toString());
        } catch (Exception e) {
        }

        return array;

    }
}
