package com.albetra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albetra.R;
import com.albetra.models.Prize;
import com.viewpagerindicator.TabPageIndicator;

/**
 * The fixtures of a prize, one tab per level. Each tab is a LevelFixturesFragment; the pager opens
 * at the prize's current level.
 */
public class FixturesFragment extends BaseFragment {

	private Prize prize;
	private ViewPager viewPager;
	private TabPageIndicator indicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fixtures, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prize = (Prize) getArguments().getSerializable(Prize.class.getName());

		// The level pages are child fragments, so they live and die with this fragment.
		viewPager.setAdapter(new LevelPagerAdapter(getChildFragmentManager()));
		indicator.setViewPager(viewPager);

		// Level n is page n - 1.
		indicator.setCurrentItem(prize.getCurrentLevel() - 1);
	}

	private class LevelPagerAdapter extends FragmentStatePagerAdapter {

		public LevelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Prize.class.getName(), prize);
			bundle.putInt("EXTRA_LEVEL", position + 1);

			LevelFixturesFragment fragment = new LevelFixturesFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return prize.getTotalLevels();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "LEVEL " + (position + 1);
		}
	}

}
