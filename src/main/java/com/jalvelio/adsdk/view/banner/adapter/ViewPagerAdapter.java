/*
 * A PagerAdapter over a list of prebuilt views. Each page object is the view itself, added to and
 * removed from the pager as the user scrolls.
 */
package com.jalvelio.adsdk.view.banner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * pages of the banner, one view each
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> list = new ArrayList<>();

    public void setData(List<View> views) {
        // The given list is stored, not copied, so later changes to it must be followed by another
        // setData or a notifyDataSetChanged call.
        list = views;
        notifyDataSetChanged();
    }

    public List getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because instantiateItem returns the view itself, an identity comparison matches a page
        // to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = list.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, so a new list
        // fully replaces the old views.
        return POSITION_NONE;
    }
}
