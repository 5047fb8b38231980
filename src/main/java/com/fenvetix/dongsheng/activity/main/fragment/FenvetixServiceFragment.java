/*
 * Builds its list once in onCreate from the fenvetix_service config, and both the adapter and the
 * click handler index that same list by position. Icon file paths depend on the screen density
 * reported by DimenUtil. The inflated root view is kept and reused when the view is recreated.
 * Page start and end are reported to AVAnalytics on resume and pause.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.avos.avoscloud.AVAnalytics;
import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.dongsheng.datadefine.Business;
import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Grid of services read from the "fenvetix_service" config. Tapping a cell launches that business by
 * its id.
 */
public class FenvetixServiceFragment
  extends BaseFragment
  implements AdapterView.OnItemClickListener
{
  /**
   * Filled in onCreate and shared with GridAdapter, which reads it for the count and for each
   * cell, and with onItemClick.
   */
  ArrayList businesses = new ArrayList();
  private View rootView;
  /**
   * Set on each ACTION_MOVE and read on ACTION_UP, measured from the touchStartX, touchStartY and
   * touchStartTime recorded on ACTION_DOWN.
   */
  boolean swipeBack;
  // A quick swipe to the right closes the activity
  private View.OnTouchListener touchListener = new View.OnTouchListener()
  {
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
      switch (event.getAction())
      {
      case MotionEvent.ACTION_DOWN:
        swipeBack = false;
        touchStartTime = System.currentTimeMillis();
        touchStartX = event.getX();
        touchStartY = event.getY();
        break;
      case MotionEvent.ACTION_UP:
        if (swipeBack)
        {
          getActivity().finish();
          return true;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        float deltaX = event.getX() - touchStartX;
        float deltaY = event.getY() - touchStartY;
        long duration = System.currentTimeMillis() - touchStartTime;
        // A move counts as a swipe when it is more than 100 px right of the down point, has
        // drifted at most 50 px vertically, and happens within 1500 ms. For example, 120 px right
        // and 30 px down after 800 ms qualifies, while the same move after 2000 ms does not. Each
        // move re-evaluates the flag, so sliding back left before lifting cancels it.
        swipeBack = deltaX > 100.0F && Math.abs(deltaY) <= 50.0F && duration <= 1500L;
        break;
      default:
        break;
      }
      // Returning false leaves the event to other handlers; only the ACTION_UP that finishes the
      // activity consumes it.
      return false;
    }
  };
  float touchStartX;
  float touchStartY;
  long touchStartTime;
  
  @Override
  public final void configureNavigationBar(NavigationBar navigationBar)
  {
    navigationBar.setTitle(R.string.fenvetix_service);
  }
  
  @Override
  public final void configureNavigationItem(NavigationBar$NavigationBarItem navigationBarItem) {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ConfigFileManager.getInstance().loadConfig("business_launcher");
    JSONArray configArray = ConfigFileManager.getInstance().loadConfig("fenvetix_service").optJSONArray("config");
    int count = configArray.length();
    // An empty config leaves any existing list untouched instead of clearing it.
    if (count > 0) {
      this.businesses.clear();
    }
    for (int i = 0; i < count; i++)
    {
      Business business = new Business(configArray.optJSONObject(i));
      String iconUrl = getIconBaseUrl() + business.icon + ".png";
      // Only businesses whose icon exists locally are shown
      if (new File(URI.create(iconUrl)).exists()) {
        this.businesses.add(business);
      }
    }
  }
  
  public void onResume()
  {
    super.onResume();
    AVAnalytics.onFragmentStart(StatisticManager.pageNames.get("FenvetixServiceFragment"));
  }
  
  public void onPause()
  {
    super.onPause();
    AVAnalytics.onFragmentEnd(StatisticManager.pageNames.get("FenvetixServiceFragment"));
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (this.rootView == null)
    {
      // The root is reused on later calls. If it is still attached to a previous parent it is
      // detached first, because Android rejects adding a view that already has a parent.
      this.rootView = inflater.inflate(R.layout.fragment_lakla_service, container, false);
    }
    else if (this.rootView.getParent() != null)
    {
      ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
    }
    return this.rootView;
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    GridView gridView = (GridView)view.findViewById(R.id.gv_service);
    gridView.setOnItemClickListener(this);
    // A new adapter is made for each view creation and reads the same businesses list.
    gridView.setAdapter(new FenvetixServiceFragment$GridAdapter(this));
  }
  
  final String getIconBaseUrl()
  {
    String baseUrl = "file:///" + PackageFileManager.getInstance().getImagesPath() + "/" + "business" + "/";
    switch (DimenUtil.getScreenDensity(getActivity()))
    {
    default: 
      return baseUrl;
    case MDPI: 
      return baseUrl + "drawable-mdpi/";
    case HDPI: 
      return baseUrl + "drawable-hdpi/";
    case XHDPI: 
      return baseUrl + "drawable-xhdpi/";
    case XXHDPI: 
      return baseUrl + "drawable-xxhdpi/";
    }
  }
  
  public void onItemClick(AdapterView adapterView, View view, int position, long id)
  {
    // The position maps directly into businesses, matching the order the adapter's getItem uses.
    Business business = (Business)this.businesses.get(position);
    BusinessLauncher.launchWithContext(getActivity(), business.id);
  }
}
