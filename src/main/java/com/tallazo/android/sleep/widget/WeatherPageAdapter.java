/*
 * Pager adapter backed by a caller-supplied list: getItem returns the fragment at the index, and
 * getCount returns the list size. The list is held rather than copied, so a caller that changes it
 * afterwards must notify the pager's adapter.
 */
package com.tallazo.android.sleep.widget;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages through a fixed list of fragments, in list order. The fragments stay in the fragment
 * manager while the pager lives.
 */
public class WeatherPageAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments;

	public WeatherPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
