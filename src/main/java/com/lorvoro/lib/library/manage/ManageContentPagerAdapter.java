/*
 * Pages two ManageContentFragment2 instances, caching each fragment and its argument bundle by
 * position. Bundles are built lazily from the launch intent, are reused for titles, and are kept
 * even after a fragment is destroyed.
 */
package com.lorvoro.lib.library.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bn.nook.app.NookApplication;

public class ManageContentPagerAdapter extends FragmentStatePagerAdapter {

	private Fragment[] fragments;
	private Bundle[] fragmentArguments;
	/**
	 * Defaults to two pages; setCount can change it. Positions other than 0 and 1 get a plain
	 * empty Fragment with no title.
	 */
	private int count = 2;
	private Intent intent;

	public ManageContentPagerAdapter(FragmentManager fm, Intent intent) {
		super(fm);
		fragments=new Fragment[2];
		fragmentArguments = new Bundle[2];
		this.intent = intent;
	}

	private Bundle createArguments(int position) {
		// Built once per position and reused for both the fragment and its page title.
		if (fragmentArguments[position] == null) {
			Bundle args = ManageInterfaceFactory.createBundle(NookApplication.getContext(), intent, position);
			fragmentArguments[position] = args;
		}
		return fragmentArguments[position];
	}

	public void setCount(int count) {
		this.count = count;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		super.destroyItem(container, position, object);
		// Clearing the cache makes getItem build a new fragment the next time.
		if (position==0 ||position==1) {
			fragments[position]=null;
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0 || position==1) {
			if(fragments[position]==null){
				fragments[position]=new ManageContentFragment2();
				fragments[position].setArguments(createArguments(position));
			}
			return fragments[position];
		} else {
			return new Fragment();
		}
	}

	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		if (position != 0 && position != 1) {
			return null;
		}
		return createArguments(position).getString("manage_content_title");
	}
}
