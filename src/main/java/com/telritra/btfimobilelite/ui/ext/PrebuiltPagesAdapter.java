/*
 * PagerAdapter over a list of views built elsewhere. instantiateItem adds the view at that
 * position to the ViewPager at child index 0 and returns it, and destroyItem removes it again, so
 * the pager never creates or inflates pages itself.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are prebuilt views. Each view is its own key object, so isViewFromObject compares
 * identity.
 */
public class PrebuiltPagesAdapter extends PagerAdapter {

	private List pages;

	public PrebuiltPagesAdapter(List pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {

		// Reads the list size on every call, so the list must not be null and its size is the page
		// count.
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		((ViewPager) container).addView((View) pages.get(position), 0);
		return pages.get(position);
	}

	/**
	 * Removes the view by list position rather than the passed object, so the list must not
	 * reorder while pages are attached.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		((ViewPager) container)
				.removeView((View) pages.get(position));
	}

}
