/*
 * Manages one map session on Android: it locates the device, searches points of interest around
 * the visible map area and draws POI, location and route overlays on a MapView. Location callbacks
 * and background threads report back through numeric messages on one Handler, whose switch
 * dismisses the shared progress dialog and notifies the ILocationCallback. init must run before
 * startLocating or searchPoi, since it sets the context, location manager and geocoder, and
 * searchPoi also needs the message view made by showProgressDialog. Fields such as cityName,
 * poiResult, routes and the target coordinates are shared between the handler and the code that
 * fills them.
 */
package com.fenvetix.ui.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;
import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.MapAbcException;
import com.mapabc.mapapi.core.c;
import com.mapabc.mapapi.core.e;
import com.mapabc.mapapi.geocoder.Geocoder;
import com.mapabc.mapapi.location.LocationManagerProxy;
import com.mapabc.mapapi.map.MapActivity;
import com.mapabc.mapapi.map.MapController;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.MyLocationOverlay;
import com.mapabc.mapapi.map.RouteMessageHandler;
import com.mapabc.mapapi.map.RouteOverlay;
import com.mapabc.mapapi.poisearch.PoiPagedResult;
import com.mapabc.mapapi.poisearch.PoiSearch;
import com.mapabc.mapapi.poisearch.b;
import com.mapabc.mapapi.poisearch.d;
import com.mapabc.mapapi.route.Route;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

public class LKLMapabcMapManeger {
	private static LKLMapabcMapManeger instance;
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static LKLMapabcMapManeger getInstance(){
		if (instance==null) {
			instance=new LKLMapabcMapManeger();
		}
		return instance;
	}
	
	public Context context;
	
	public MapController mapController;
	public MapView mapView;
	public GeoPoint location;
	
	public MyLocationOverlay locationOverlay;
	/**
	 * Handler() binds to the Looper of the thread running this constructor, so the first
	 * getInstance call must come from a thread that has one, usually the main thread.
	 */
	public LKLMapabcMapManeger(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				//通知回调并关闭进度框
				case 9090:
					if (callback!=null) {
						callback.onLocationSuccess();
					}
					if (progressDialog!=null) {
						progressDialog.dismiss();
					}
					break;
				//定位首次定位失败
				case 8880:
					if (progressDialog!=null) {
						progressDialog.dismiss();
					}
					// Only "LOCATION_ERROR" reports a failure. Any other value, including the
					// initial empty string, still reports the location as finished.
					if (cityName.equals("LOCATION_ERROR")) {
						if (callback!=null) {
							callback.onLocationFailed();
						}
					}else {
						if (callback!=null) {
							callback.onLocationSuccess();
						}
					}
					break;
				//添加覆盖物
				case 1000:
					try {
						// Runs after searchPoi stored poiResult and sent 1000. Only page 1 is
						// shown: when its slot in result.a is still null, it is filled from
						// result.b or result.c, chosen by c.a, and written back so later reads
						// reuse it.
						PoiPagedResult result = poiResult;
						if (!result.a()) {
							throw new IllegalArgumentException("page out of range");
						}
						// 取第一页结果，未加载时先请求
						ArrayList pois = (ArrayList) result.a.get(1);
						if (pois == null) {
							if (c.a) {
								result.b.b = 1;
								pois = (ArrayList) result.b.f();
							} else {
								result.c.a = 1;
								pois = (ArrayList) result.c.f();
							}
							result.a.set(1, pois);
						}
						showPoiOverlay(pois);
					} catch (MapAbcException e) {
						e.printStackTrace();
					}
					// Reached whether or not the page fetch threw MapAbcException, so the dialog
					// closes after a failed fetch too.
					if (progressDialog!=null) {
						progressDialog.dismiss();
					}
					break;
				//清除覆盖物
				case 1001:
					// Sent by searchPoi when the search left poiResult null.
					if (progressDialog!=null) {
						progressDialog.dismiss();
					}
					clearOverlays();
					break;
				//移动到当前地点
				case 88888: {
					// Animates the map to the location overlay's point, with a listener that wraps
					// this handler.
					GeoPoint point = MyLocationOverlay.a(LKLMapabcMapManeger.this.locationOverlay.i);
					mapController.g.a(point, new LKLMapabcMapAnimationListener(this));
					break;
				}
				//首次定位后执行，尚未定位时排队等待
				case 99999: {
					// When overlay.i and overlay.h are both set, the task runs at once on its own
					// thread; otherwise it is appended to overlay.f instead of being run here.
					MyLocationOverlay overlay = locationOverlay;
					LKLMapabcFirstFixRunnable firstFixTask = new LKLMapabcFirstFixRunnable(this);
					if (overlay.i != null && overlay.h != null) {
						new Thread(firstFixTask).start();
						break;
					}
					overlay.f.addLast(firstFixTask);
					break;
				}
				//画线成功，添加到覆盖物上
				case 2002: {
					// 一个驾车结果包含起始点到终点的一至多条路线，这里只取得第一条进行浏览
					Route route = (Route) routes.get(0);
					// Removing the previous route overlay before adding the new one keeps at most
					// one route on the map. routes must hold at least one route, or get(0) throws.
					if (routeOverlay != null) {
						routeOverlay.b(mapView);
					}
					routeOverlay = new RouteOverlay((MapActivity)context, route);
					routeOverlay.e.add(routeMessageHandler);
					routeOverlay.a(mapView);
					if (progressDialog!=null) {
						progressDialog.dismiss();
					}
					break;
				}
				//画线失败
				case 2004:
					if (progressDialog!=null) {
						progressDialog.dismiss();
					}
					break;
				//定位结束,关闭监听,获取经纬度
				case 8080:
					// This mirrors startLocating, which toggles GPS when it was off. GPS is
					// toggled back only if startLocating switched it on.
					if (gpsSwitchedOn) {
						gpsSwitchedOn = false;
						if (MapUtil.isGpsEnabled(context)) {
							MapUtil.toggleGps(context);
						}
					}
					// The proxy is detached and nulled, so the next startLocating builds a fresh
					// one and registers it again.
					if (locationListenerProxy!=null) {
						locationListenerProxy.locationListener=null;
						locationListenerProxy.locationManager.a(locationListenerProxy);
						locationListenerProxy.locationManager.a();
						locationListenerProxy.locationManager=null;
					}
					locationListenerProxy=null;
					if (initialized) {
						// The geocoder thread starts only after init and when both coordinates are
						// nonzero, so a fix that lies exactly at 0 on either axis is never
						// geocoded.
						if (targetLatitude!=0 && targetLongitude!=0) {
							new Thread(new LKLMapabcGeocoderThread(LKLMapabcMapManeger.this,targetLatitude,targetLongitude)).start();
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	public ILocationCallback callback;
	
	Dialog progressDialog = null;
	private TextView messageView;
	private int state = 0;
	
	//定位管理器
	private LocationManagerProxy locationManager = null;

	// 是否初始化
	boolean initialized = false;
	// ===========定位相关变量
	private final long locationIntervalMs = 1000;
	private final float locationMinDistance = 10;

    /**
     * 0 on both axes is what case 8080 reads as no coordinates.
     */
    double targetLatitude =0;
    double targetLongitude=0;
	
	private boolean showProgress = true;

	/**
	 * Set by init. When true, startLocating switches GPS on if it is off.
	 */
	public boolean locationServiceRequested=false;
	// startLocating switched GPS on, so the end of locating switches it off again
	boolean gpsSwitchedOn=false;

	public Handler handler;

	/**
	 * Must come before startLocating and searchPoi: locationManager is what startLocating wraps in
	 * its listener proxy, and context is used by both.
	 */
	public final void init(Context context, boolean showProgress) {
		initialized = true;
		this.context = context;
	
		locationServiceRequested = true;

		this.showProgress = showProgress;
		final String mapKey=context.getResources().getString(R.string.fenvetix_map_key);
		// 创建定位管理器
		locationManager = LocationManagerProxy.a(this.context);

		geocoder=new Geocoder(this.context,mapKey);
	}
	
	public final void showProgressDialog() {
		// Builds a new dialog on each call, which cannot be cancelled by the user. messageView is
		// kept so searchPoi can change the text and show it again.
		progressDialog = new Dialog(context, R.style.loading_dialog);
		progressDialog.setCancelable(false);
		LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.ui_progress_dialog_layout, null);
		messageView = (TextView)layout.findViewById(R.id.progress_dialog_layout_message);
		progressDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		messageView.setText(R.string.ui_progress_dialog_location_message);
		progressDialog.show();
	}

	/**
	 * Returns true when at least one gps or lbs registration succeeded, and also when no location
	 * service is available, after onLocationError. It returns false only when a service exists but
	 * no gps or lbs provider is found: with providers [network, passive] and no lbs, nothing
	 * registers, the dialog closes and onLocationFailed runs.
	 */
	public final boolean startLocating() {
		boolean started = false;
		if (showProgress) {//显示进度
			showProgressDialog();
		}
		if (locationServiceRequested) {
			if (!MapUtil.isGpsEnabled(this.context)) {
				//未打开GPS_PROVIDER跳转到设置页面
				MapUtil.toggleGps(this.context);
				gpsSwitchedOn = true;
			}
		}
		//检查GPS服务是否打开，或者wifi是否打开
		if (MapUtil.isLocationServiceAvailable(this.context)) {
			if (locationListenerProxy == null) {
				locationListenerProxy = new LocationListenerProxy(LKLMapabcMapManeger.this.locationManager);
			}
			// The listener is bound again on each call, since case 8080 clears it.
			locationListenerProxy.locationListener=locationListener;
			LocationManagerProxy proxyManager = locationListenerProxy.locationManager;
			List<String> providers = proxyManager.a.getProviders(true);
			// 网络定位可用时加入"lbs"
			if (e.c(proxyManager.c)) {
				if (providers == null) {
					providers = new ArrayList<>();
				}
				providers.add("lbs");
			}
			// 只在gps和lbs上注册监听
			for (String provider : providers) {
				// Other providers, such as network or passive, are skipped.
				if (!"gps".equals(provider) && !"lbs".equals(provider)) {
					continue;
				}
				locationListenerProxy.locationManager.a(provider, this.locationIntervalMs, this.locationMinDistance, locationListenerProxy);
				started = true;
			}
			if (!started) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				if (callback!=null) {
					callback.onLocationFailed();
				}
			}
		}else {
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
			if (callback!=null) {
				callback.onLocationError();
			}
			started = true;
		}
		return started;
	}
	
	/**
	 * Built at field initialisation with this manager, before the constructor body runs.
	 */
	private LocationListener locationListener=new LKLMapabcLocationListener(this);
	LocationListenerProxy locationListenerProxy = null;
	
	private MapabcPoiOverlay poiOverlay;
	
	/**
	 * All overlays are cleared and the location overlay is added back, so it stays visible. A null
	 * or empty list leaves only the location overlay.
	 */
	public final void showPoiOverlay(final List poiItems) {
		if (mapView!=null&&mapView.c()!=null) {
			mapView.c().clear();
		}
		mapView.removeAllViewsInLayout();
		mapView.postInvalidate();
		mapView.c().add(locationOverlay);
		if (poiItems!=null && poiItems.size()!=0) {
			Drawable defaultMarker = context.getResources().getDrawable(R.drawable.map_mark);
	        poiOverlay = new MapabcPoiOverlay(context, defaultMarker, poiItems);
	        
	        poiOverlay.a(mapView);
	        poiOverlay.d(0);
	        
	        mapView.invalidate();
		}
	}
	
	/**
	 * Unlike showPoiOverlay, this also removes the location overlay.
	 */
	public final void clearOverlays() {
        // 清除所有marker
		mapView.c().clear();
		mapView.removeAllViewsInLayout();
		mapView.postInvalidate();
    }
	
	
	
	/**
	 * Starts empty. It is the city passed to the POI query and the value case 8880 checks.
	 */
	public String cityName="";
	String statusText="";

	final String defaultErrorText = "定位失败";
	
    Geocoder geocoder;
	
	/**
	 * Requires init and showProgressDialog first, since it uses context, mapView, messageView and
	 * progressDialog. The query runs on a new thread and the outcome is handed to the handler as
	 * message 1000 or 1001.
	 */
	public final void searchPoi(final String keyWord) {
		messageView.setText("搜索网点中...");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 构造PoiSearch
					PoiSearch poiSearch = new PoiSearch((Activity)context, new PoiSearch.Query(keyWord, "金融保险服务|", cityName));
					//设置搜索区域
		            int latitudeSpan = mapView.d();
					int longitudeSpan = mapView.e();
					GeoPoint point = mapView.b();
					// Each bound is the centre point shifted by half of the span on each axis,
					// using integer division. With point.d 1000 and a span of 201, the bounds are
					// 900 and 1100.
					GeoPoint minGP = new GeoPoint((long)((int)point.d-latitudeSpan/2),(long)((int)point.e-longitudeSpan/2));
					GeoPoint maxGP = new GeoPoint((long)(latitudeSpan/2+(int)point.d),(long)((int)point.e+longitudeSpan/2));
					poiSearch.a = new PoiSearch.SearchBound(minGP,maxGP);// 设置搜索区域
					PoiPagedResult result;
					// 查询第一页，每页最多20条
					if (c.a) {
						d request = new d(poiSearch.b, poiSearch.a);
						Proxy proxy = e.b(poiSearch.c);
						String key = poiSearch.d;
						e.a(poiSearch.c);
						b pageSearch = new b(request, proxy, key);
						pageSearch.b = 1;
						int pageSize = poiSearch.e;
						// Page size is capped to the range 1 to 20: 50 becomes 20, 15 stays 15,
						// and 0 or a negative value becomes 20. The other branch keeps the same
						// rule.
						if (pageSize > 20) {
							pageSize = 20;
						}
						pageSearch.c = pageSize > 0 ? pageSize : 20;
						pageSearch.n = poiSearch.f;
						result = PoiPagedResult.a(pageSearch, (ArrayList)pageSearch.f());
					} else {
						d request = new d(poiSearch.b, poiSearch.a);
						Proxy proxy = e.b(poiSearch.c);
						String key = poiSearch.d;
						e.a(poiSearch.c);
						com.mapabc.mapapi.poisearch.c pageSearch = new com.mapabc.mapapi.poisearch.c(request, proxy, key);
						pageSearch.a = 1;
						int pageSize = poiSearch.e;
						if (pageSize > 20) {
							pageSize = 20;
						}
						pageSearch.b = pageSize <= 0 ? 20 : pageSize;
						pageSearch.d = poiSearch.f;
						result = PoiPagedResult.a(pageSearch, (ArrayList)pageSearch.f());
					}
					// On a MapAbcException this field is cleared, so the check below clears the
					// markers instead of showing an earlier result again.
					LKLMapabcMapManeger.this.poiResult = result;
				} catch (MapAbcException e) {
					e.printStackTrace();
					LKLMapabcMapManeger.this.poiResult = null;
				}
				// A non-null result sends 1000, which draws the markers; null sends 1001, which
				// clears them.
				if (poiResult != null) {
					if (progressDialog!=null) {
						progressDialog.dismiss();
					}
					handler.sendMessage(Message.obtain(handler, 1000));
				}else {
					if (progressDialog!=null) {
						progressDialog.dismiss();
					}
					handler.sendMessage(Message.obtain(handler, 1001));
				}
			}
		}).start();
	}
	
	/**
	 * Written by the searchPoi thread and read by the handler in case 1000.
	 */
	PoiPagedResult poiResult;
	
	/**
	 * Read in case 2002, where only the first element is drawn.
	 */
	List routes;
	RouteOverlay routeOverlay;
	RouteMessageHandler routeMessageHandler;
	List dataList;
}
