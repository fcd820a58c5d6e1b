package com.telritra.btfimobilelite.ui.ext;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views, where each page's key is its view.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private   List views;

    public ViewPagerAdapter(List views){
        this.views = views;
    }
    
    // Number of pages.
    @Override
    public int getCount(){
        return this.views.size();
    }

    // Adds the page view to the pager and returns it as the page key.
    @Override
    public Object instantiateItem(View container, int position){
        ((ViewPager) container).addView((View)views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader){
    }

    @Override
    public void startUpdate(View container){
    }

    // Removes the page view from the pager.
    @Override
    public void destroyItem(View container, int position, Object object){
        ((ViewPager) container).removeView((View) views.get(position));
    }

    // A page's key is its own view.
    @Override
    public boolean isViewFromObject(View view, Object object){
        // The identity check matches because the page is added and returned as views.get(position)
        // itself.
        return view == (object);
    }

    @Override
    public Parcelable saveState(){
        // No state is saved.
        return null;
    }

    @Override
    public void finishUpdate(View container){
    }

}
