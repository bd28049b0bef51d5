/*
 * Supplies a ViewPager with one page per fixture, showing the fixture's name and level, both
 * contestants' initials and pictures, and its time left. instantiateItem builds a fresh page, adds
 * it to the container and returns the page View itself as the page key. destroyItem and
 * isViewFromObject both rely on that key being the View.
 */
package com.albetra.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetra.R;
import com.albetra.fragments.HomeFragment;
import com.albetra.models.Fixture;
import com.albetra.utils.ImageManager;

import java.util.List;

public class ContestPagerAdapter extends PagerAdapter {

    private List<Fixture> fixtures;             // Fixture list
    private LayoutInflater inflater;            // Layout Inflater
    private ImageManager imageManager;          // Image Loader Manager
    /**
     * One listener instance is shared by every page and set as each page's click listener below.
     */
    private HomeFragment.PagerItemClickListener listener;    // Pager item click listener

    public ContestPagerAdapter(Context context, HomeFragment.PagerItemClickListener listener,
                               List<Fixture> fixtures) {
        this.listener = listener;
        this.fixtures = fixtures;

        inflater = LayoutInflater.from(context);
        imageManager = new ImageManager(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a root, so the page gets its layout parameters when the container adds
        // it below.
        View v = inflater.inflate(R.layout.layout_contest_pager_item, null);    // Inflate layout
        Fixture fixture = fixtures.get(position);                               // Get fixture object

        ((TextView) v.findViewById(R.id.tv_prize)).setText(fixture.getNameAndLevel());
        ((TextView) v.findViewById(R.id.tv_name_1)).setText(fixture.getContest1().getInitials());
        ((TextView) v.findViewById(R.id.tv_name_2)).setText(fixture.getContest2().getInitials());
        ((TextView) v.findViewById(R.id.tv_time_left)).setText("Time Left: " + fixture.getTimeLeft());

        // Load images
        if(!fixture.getContest1().getImage().isEmpty()) {
            // A picture is requested only for a non-empty image value; with an empty one the
            // layout's own image stays, and because each page is a new inflation it cannot show an
            // earlier fixture's picture.
            imageManager.loadImage((ImageView) v.findViewById(R.id.img_profile_1),
                    fixture.getContest1().getImage());
        }
        if(!fixture.getContest2().getImage().isEmpty()) {
            imageManager.loadImage((ImageView) v.findViewById(R.id.img_profile_2),
                    fixture.getContest2().getImage());
        }

        // Set click listener and tag
        v.setOnClickListener(listener);
        // Tagging the page with its Fixture lets the shared click listener find out which fixture
        // was tapped.
        v.setTag(fixture);

        // Add the View to ViewPager
        container.addView(v);
        // The returned page View is the key the pager keeps for this position, which is why
        // isViewFromObject can compare with ==.
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page View returned by instantiateItem, so it can be cast back and
        // removed.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Reads the list given to the constructor, which the adapter holds by reference rather
        // than copying.
        return fixtures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
