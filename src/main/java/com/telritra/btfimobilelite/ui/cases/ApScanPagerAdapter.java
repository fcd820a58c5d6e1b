package com.telritra.btfimobilelite.ui.cases;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * APScan Activity 自定义类
 */
public class ApScanPagerAdapter extends android.support.v4.view.x {
	final ApScanAct activity;
    public List views;

    public ApScanPagerAdapter (ApScanAct act, List list){
    	activity = act;
        this.views = list;
    }

    @Override
    public void a(View container) {
    }


    /**
     * Inserts the view for position at child index 0 and returns that view itself, since a(View,
     * Object) matches by identity.
     */
    @Override
    public Object a(View container, int position) {
    	((ViewPager) container).addView((View) views.get(position), 0);
        return views.get(position);
    }

    /**
     * Removes by position, so views must keep its order while pages are attached.
     */
    @Override
    public void a(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) views.get(position));
    }
    
    @Override
    public boolean a(View arg0, Object arg1) {
        return arg0 == (arg1);
    }

    @Override
    public void b(View container) {
    }

	@Override
    public Parcelable b() {
        return null;
    }
	
    @Override
    public void a(Parcelable arg0, ClassLoader arg1) {
    }
    
    @Override
    public int a() {
        return views.size();
    }
}
