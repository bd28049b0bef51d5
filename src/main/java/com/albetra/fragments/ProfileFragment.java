/*
 * Shows the signed-in user's profile. A two-page pager holds the name and photo on one page and
 * the coin balance on the other, followed by heading and value rows for the contact and address
 * fields. The user is captured once in onActivityCreated. Every onResume calls showValues, which
 * rebuilds the pager adapter and the rows from that object. The edit button opens
 * EditProfileActivity.
 */
package com.albetra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetra.EditProfileActivity;
import com.albetra.R;
import com.albetra.models.User;
import com.albetra.ui.CircularImageView;
import com.albetra.utils.ImageManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

	private ViewPager viewPager;
	private CirclePageIndicator indicator;
	private Button editButton;
	/**
	 * Captured from getUser() in onActivityCreated and read by showValues and the pager adapter;
	 * it is not fetched again on resume.
	 */
	private User user;
	private LinearLayout container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_profile, container, false);
		viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
		indicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);
		editButton = (Button) contentView.findViewById(R.id.btn_edit);
		this.container = (LinearLayout) contentView.findViewById(R.id.layout_container);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		editButton.setOnClickListener(this);
		user = getUser();
	}

	private void showValues(){
		// Clearing first keeps repeated onResume calls from adding a second set of rows.
		container.removeAllViews();
		// A new adapter each time makes the pager inflate its pages again from the current user
		// values.
		viewPager.setAdapter(new ProfilePagerAdapter());
		indicator.setViewPager(viewPager);
		List<ProfileItem> items = new ArrayList<>();
		items.add(new ProfileItem("EMAIL", user.getEmailId()));
		items.add(new ProfileItem("PHONE", user.getPhone()));
		items.add(new ProfileItem("ADDRESS", user.getAddress()));
		items.add(new ProfileItem("CITY", user.getCity()));
		items.add(new ProfileItem("STATE", user.getState()));
		items.add(new ProfileItem("COUNTRY", user.getCountry()));
		items.add(new ProfileItem("ZIP", user.getZip()));
		for(ProfileItem profileItem : items){
			View item = getActivity().getLayoutInflater().inflate(R.layout.layout_profile_item, null);
			((TextView) item.findViewById(R.id.tv_heading)).setText(profileItem.getHeading());
			((TextView) item.findViewById(R.id.tv_value)).setText(profileItem.getValue());
			container.addView(item);
		}
	}

	/**
	 * Holds one heading and value for a row; showValues builds seven of these in display order.
	 */
	private class ProfileItem{

		String heading, value;

		public ProfileItem(String heading, String value){
			this.heading = heading;
			this.value = value;
		}

		public String getHeading() {
			return heading;
		}

		public String getValue() {
			return value;
		}
	}

	@Override
	public void onClick(View v) {
		// Compares ids so that only the edit button starts the activity.
		if(v.getId() == editButton.getId()){
			Intent intent = new Intent(getActivity(), EditProfileActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showValues();
	}

	private class ProfilePagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			// Page 0 shows the name and profile image, and page 1 shows the coin balance.
			if(position == 0){
				view = getActivity().getLayoutInflater().inflate(R.layout.layout_profile_image_item, null);
				((TextView) view.findViewById(R.id.tv_name)).setText(user.getFullName());
				final CircularImageView imageView = (CircularImageView) view.findViewById(R.id.img_profile);
				// The image is loaded only for a non-null, non-empty path; otherwise the view
				// keeps its layout default.
				if(user.getImage() != null && !user.getImage().isEmpty())
					new ImageManager(getActivity()).loadImage(imageView, user.getImage());
			} else {
				view = getActivity().getLayoutInflater().inflate(R.layout.layout_profile_coins_item, null);
				((TextView) view.findViewById(R.id.tv_coins)).setText(Integer.toString(user.getCoins()));
			}
			// This method must add the page to the container itself, and the returned view is the
			// object that isViewFromObject and destroyItem receive.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Fixed at two pages, one for each branch of instantiateItem.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
