package com.telritra.btfimobilelite.ui.cases;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Web Portal Activity 自定义类
 */
public class WebPortalPagerAdapter extends android.support.v4.view.x {
	final WebPortalAct activity;
    private List views;

    public WebPortalPagerAdapter (WebPortalAct act, List list){
    	activity = act;
        this.views = list;
    }
    @Override
    public void a(View arg0) {}


    /**
     * Inserts the view for arg1 at child index 0 and returns that same view, which a(View, Object)
     * matches by identity.
     */
    @Override
    public Object a(View arg0, int arg1) {
        ((ViewPager) arg0).addView((View) views.get(arg1), 0);
        return views.get(arg1);
    }

    /**
     * Removes by position, so the list must keep its order between add and remove.
     */
    @Override
    public void a(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) views.get(arg1));
    }

    @Override
    public boolean a(View arg0, Object arg1) {
        return arg0 == (arg1);
    }

    @Override
    public void b(View arg0) {}

    @Override
    public Parcelable b() {
        return null;
    }
    @Override
    public void a(Parcelable arg0, ClassLoader arg1) {}
    @Override
    public int a() {
        return views.size();
    }
}
