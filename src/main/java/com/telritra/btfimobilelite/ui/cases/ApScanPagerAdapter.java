/*
 * Serves a fixed List of page views to a ViewPager. Each page's key object is the View itself:
 * instantiateItem adds the view to the pager and returns it, destroyItem removes it, and
 * isViewFromObject compares by identity. No state is saved or restored. The count follows views,
 * which is a public field.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * APScan Activity 自定义类
 */
public class ApScanPagerAdapter extends PagerAdapter {
	final ApScanAct activity;
    public List views;

    public ApScanPagerAdapter (ApScanAct act, List list){
    	activity = act;
        this.views = list;
    }

    @Override
    public void startUpdate(View container) {
    }


    /**
     * Inserts the view for position at child index 0 and returns that view itself, since isViewFromObject(View,
     * Object) matches by identity.
     */
    @Override
    public Object instantiateItem(View container, int position) {
    	((ViewPager) container).addView((View) views.get(position), 0);
        return views.get(position);
    }

    /**
     * Finds the view by position rather than using the passed object. The two are the same view as
     * long as views is unchanged.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) views.get(position));
    }
    
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == (arg1);
    }

    @Override
    public void finishUpdate(View container) {
    }

	@Override
    public Parcelable saveState() {
        return null;
    }
	
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }
    
    @Override
    public int getCount() {
        return views.size();
    }
}
