package com.dornero.ocjpad.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over a fixed list of views, such as the intro images of the first-run guide.
 */
public class AdsPagerAdapter extends PagerAdapter {
	/** How many intro images the guide shows. */
	public static final int WELCOMNUM = 3;
	private ArrayList<View> views;

	/**
	 * The list is kept, not copied; its size must not change while the pager shows it.
	 */
	public AdsPagerAdapter(Context context, ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key is its own view, so identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view leaves the container but stays in the list, so it can be added again when its
		// page comes back.
		container.removeView((View) object);
	}
}
