/*
 * Shows the user's position on a map and marks nearby banks. initData binds the shared map manager
 * to this screen's MapView, map controller and location overlay, then installs a location
 * callback. On a successful fix the callback runs a "银行" POI search; on failure it shows a toast.
 * Locating starts only after the manager, overlay and callback are all set, and onDestroy turns
 * the overlay's location off again.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.os.Bundle;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.ui.map.ILocationCallback;
import com.fenvetix.ui.map.LKLMapabcMapManeger;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.MyLocationOverlay;

/**
 * 附近网点: the map moves to the user's position on the first fix, and once the city is known the
 * bank branches around the user in that city are marked on it.
 */
public class ZDGLBranchMapActivity extends BaseActivity {

    LKLMapabcMapManeger maneger;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zdgl_branch_map);
        navigationBar.setTitle(R.string.bank_branch_map);

        MapView mapView = (MapView) findViewById(R.id.branch_map);
        // getInstance returns one shared manager, so the assignments below overwrite whatever
        // mapView, controller, overlay and callback it held before.
        maneger = LKLMapabcMapManeger.getInstance();
        maneger.init(this, true);
        maneger.mapView = mapView;
        maneger.mapController = mapView.getController();
        maneger.locationOverlay = new MyLocationOverlay(this, mapView);
        mapView.c().add(maneger.locationOverlay);
        // 首次定位后移动到当前位置
        maneger.handler.sendEmptyMessage(99999);

        // The callback is set before startLocating so the first location result already reaches
        // this screen's handlers.
        maneger.callback = new ILocationCallback() {
            @Override
            public void onLocationStart() {
            }

            @Override
            public void onLocationSuccess() {
                // The search runs on every successful fix, so each new location triggers another
                // bank search.
                maneger.searchPoi("银行");
            }

            @Override
            public void onLocationFailed() {
                ToastUtil.showToast(context, "定位失败");
            }

            @Override
            public void onLocationError() {
                ToastUtil.showToast(context, "请打开定位服务");
            }
        };
        maneger.startLocating();
        // startLocating之后GPS才一定打开（关闭时由startLocating打开）
        maneger.locationOverlay.enableMyLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // maneger stays null if initData never ran, and the overlay may be unset, so both are
        // checked before the overlay's location is turned off.
        if (maneger != null && maneger.locationOverlay != null) {
            maneger.locationOverlay.disableMyLocation();
        }
    }
}
