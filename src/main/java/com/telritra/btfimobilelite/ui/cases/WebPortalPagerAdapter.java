/*
 * Supplies a fixed list of page views to a ViewPager. instantiateItem adds the view at a position
 * and returns it as that page's key, destroyItem removes it by the same position, and
 * isViewFromObject matches by identity. No page state is saved or restored.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Web Portal Activity 自定义类
 */
public class WebPortalPagerAdapter extends PagerAdapter {
	final WebPortalAct activity;
    private List views;

    public WebPortalPagerAdapter (WebPortalAct act, List list){
    	activity = act;
        this.views = list;
    }
    @Override
    public void startUpdate(View arg0) {}


    /**
     * Inserts the view for arg1 at child index 0 and returns that same view, which
     * isViewFromObject matches by identity.
     */
    @Override
    public Object instantiateItem(View arg0, int arg1) {
        ((ViewPager) arg0).addView((View) views.get(arg1), 0);
        return views.get(arg1);
    }

    /**
     * Finds the view by position instead of using arg2. Both are the same view as long as views is
     * unchanged.
     */
    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) views.get(arg1));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == (arg1);
    }

    @Override
    public void finishUpdate(View arg0) {}

    @Override
    public Parcelable saveState() {
        return null;
    }
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {}
    @Override
    public int getCount() {
        return views.size();
    }
}
