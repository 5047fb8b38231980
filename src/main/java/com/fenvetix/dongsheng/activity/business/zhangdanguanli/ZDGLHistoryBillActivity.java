/*
 * Lists one card's saved bills and draws them as a bar graph, and expands a tapped bill to show
 * its consumer records. The bank id and card number come from the launching intent. Bills are read
 * from the local store, and the same list backs both the adapter and the graph. A tap on a bill
 * looks for its records in three places in order: the bill object, then the local store, then the
 * server. Whatever is found is kept on the bill, so the next tap on it is served from memory.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.zhangdanguanli.ZDGLRequestFactory;
import com.fenvetix.dongsheng.bll.dao.ZhangDanGuanLiDao;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.CrashlyticsUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.module.holographlibrary.Bar;
import com.fenvetix.ui.module.holographlibrary.BarGraph;
import com.fenvetix.ui.module.holographlibrary.BarGraph$1;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZDGLHistoryBillActivity extends BaseActivity implements LiShiZhangDanAdapter$OnLiShiZhangDanItemClickListener{
    private String bankId = "";
    private String cardNo = "";
    /**
     * Adapter positions index straight into this list. onItemClick stores each bill's records on
     * these same objects, so the list also works as the in-memory record cache.
     */
    ArrayList<CreditCardBill> bills = new ArrayList();
    LiShiZhangDanAdapter adapter;
    ZhangDanGuanLiDao dao;
    private ListView listView;
    private BarGraph barGraph;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lishizhangdan);

        this.dao = new ZhangDanGuanLiDao();
        this.navigationBar.setTitle(R.string.lishizhangdan_title);
        this.listView = ((ListView)findViewById(R.id.lv_lishizhangdan));
        this.barGraph = ((BarGraph)findViewById(R.id.id_bill_history_graph));
        Intent intent = getIntent();
        if (intent != null) {
            this.bankId = intent.getStringExtra("bankId");
            this.cardNo = intent.getStringExtra("cardNo");
            // If either extra is missing or empty, setup stops here, before any adapter or bars
            // are set, and the list and graph stay empty.
            if ((StringUtil.isEmpty(this.bankId)) || (StringUtil.isEmpty(this.cardNo))) {
                return;
            }
            this.bills = ((ArrayList) this.dao.queryBills(this.bankId, this.cardNo));

            this.adapter = new LiShiZhangDanAdapter(this, this.bills);
            // Taps from the adapter come back to onItemClick through this field.
            this.adapter.itemClickListener = this;
            this.listView.setAdapter(this.adapter);

            ArrayList bars = new ArrayList();
            int size = this.bills.size();
            // Bars run from the oldest bill to the newest; the newest one is highlighted
            for (int j = size - 1; j >= 0; j--) {
                CreditCardBill bill = this.bills.get(j);
                // The bar height is the bill's newBalance string parsed as a float.
                float value = StringUtil.toFloat(bill.newBalance);
                // Calendar.MONTH counts from zero, so a March bill reads 2 here and is labelled 3.
                int month = 1 + bill.billDate.get(Calendar.MONTH);
                Bar bar = new Bar();
                if (j == 0)
                    bar.color = getResources().getColor(R.color.yellow_FFCC00);
                else
                    bar.color = this.getResources().getColor(R.color.blue_414574);
                bar.label = String.format(getString(R.string.witch_month), month);
                bar.value = value;
                bars.add(bar);
            }
            this.barGraph.titleView.setText(R.string.bill_history_bar_graph);
            // The subtitle shows the number of bills, which is also the number of bars.
            this.barGraph.subtitleView.setText(String.format(getString(R.string.total_bill_mouth), size));
            // The bars are handed over through a global layout listener, which runs after the view
            // tree is laid out, when the bar area has its size.
            this.barGraph.barsView.getViewTreeObserver().addOnGlobalLayoutListener(new BarGraph$1(this.barGraph, bars));
            this.barGraph.showValues = true;
        }
    }

    @Override
    public final void onItemClick(int position, boolean goToDetail) {
        CreditCardBill bill = this.bills.get(position);
        // A bill with no records yet, or an empty records list, is filled from the local store
        // first.
        if ((bill.records == null) || (bill.records.size() == 0)) {
            ArrayList records = (ArrayList)this.dao.queryConsumerRecords(bill.billId);
            // Nothing is stored locally. The server is asked only when goToDetail is false. Either
            // way the method returns without changing the selection, which the response handler
            // sets later.
            if (records.size() == 0) {
                if (!goToDetail) {
                    ZDGLRequestFactory.createShoppingListQueryRequest(bill.billId).execute(new BusinessResponseHandler(this, true) {

                        @Override
                        public final void onSuccess(JSONObject response) {
                            super.onSuccess(response);

                            try {
                                // A missing ShoppingSheet key throws JSONException. It is reported
                                // through CrashlyticsUtil and the list is left unchanged.
                                JSONArray shoppingSheet = response.getJSONArray("ShoppingSheet");
                                try {
                                    ArrayList loadedRecords = new ArrayList();
                                    int length = shoppingSheet.length();
                                    for (int j = 0; j < length; j++) {
                                        JSONObject recordJson = shoppingSheet.getJSONObject(j);
                                        // Each record is built from its element's JSON text.
                                        loadedRecords.add(new ConsumerRecord(recordJson.toString()));
                                    }
                                    CreditCardBill selectedBill = bills.get(position);
                                    // Only a non-empty result is cached and saved. An empty sheet
                                    // leaves records unset, so the next tap asks the server again.
                                    if (loadedRecords.size() > 0) {
                                        bills.get(position).records = loadedRecords;
                                        dao.saveConsumerRecords(selectedBill.id, selectedBill.billId, shoppingSheet);
                                    }
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                    // The bill is expanded once its records have loaded.
                                    adapter.setSelectedPosition(position);
                                } catch (Exception e) {
                                    // Any failure while building, caching or saving the records is
                                    // only logged.
                                    LogUtil.log(e);
                                }
                            } catch (JSONException e) {
                                CrashlyticsUtil.logException(e);
                            }
                        }
                    });
                }
                return;
            } else {
                // Locally stored records are cached on the bill, and the method then goes on to
                // the selection step below.
                bill.records = records;
                if (this.adapter == null)
                    return;
                this.adapter.notifyDataSetChanged();
            }
        }
        // Reached when the records were already cached or were just read from the local store. A
        // tap on the expanded bill collapses it.
        this.adapter.setSelectedPosition(goToDetail ? -1 : position);
    }
}
