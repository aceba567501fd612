/*
 * Backs a ViewPager with a list of BaseFragment pages supplied by the caller, where pager position
 * i is list index i.
 */
package com.quadalor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quadalor.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * The main pager's pages, one fragment per tab in list order.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private final ArrayList<BaseFragment> fragmentList;

	public MainPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragmentList) {
		super(fm);
		// The list is held by reference, not copied, and getCount and getItem read it live on
		// every call.
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
