/*
 * Lists the fixtures of one tournament level as rows of two contestants, each with full name, full
 * status and picture, under sticky section headers. getHeaderId and getHeaderView decide in the
 * same way, by comparing the adapter's level with the prize's total levels. On the last level
 * every row falls under one "Final" header; on other levels rows are grouped by the first
 * contestant's group name. Both rows and headers reuse recycled views through holder objects kept
 * in the view tag.
 */
package com.albetra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetra.R;
import com.albetra.models.Fixture;
import com.albetra.ui.CircularImageView;
import com.albetra.utils.ImageManager;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LevelFixturesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private List<Fixture> fixtures;         // Fixture Objects
    /**
     * Level shown by this list; compared with the prize's total levels to detect the final.
     */
    private int level;                      // Level
    private LayoutInflater inflater;        // Layout Inflater obj
    private ImageManager imageManager;      // Image Loader

    public LevelFixturesAdapter(List<Fixture> fixtures, int level, Context context) {
        this.fixtures = fixtures;
        this.level = level;
        inflater = LayoutInflater.from(context);
        imageManager = new ImageManager(context);
    }

    @Override
    public int getCount() {
        return fixtures.size();
    }

    @Override
    public Fixture getItem(int position) {
        return fixtures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the list order rather than the fixture.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_fixtures_item, parent, false);
            holder.image1 = (CircularImageView) convertView.findViewById(R.id.img_profile_1);
            holder.image2 = (CircularImageView) convertView.findViewById(R.id.img_profile_2);
            holder.name1 = (TextView) convertView.findViewById(R.id.tv_name_1);
            holder.name2 = (TextView) convertView.findViewById(R.id.tv_name_2);
            holder.status1 = (TextView) convertView.findViewById(R.id.tv_status_1);
            holder.status2 = (TextView) convertView.findViewById(R.id.tv_status_2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Fixture fixture = getItem(position);
        holder.name1.setText(fixture.getContest1().getFullName());
        holder.name2.setText(fixture.getContest2().getFullName());
        holder.status1.setText(fixture.getContest1().getStatusFull());
        holder.status2.setText(fixture.getContest2().getStatusFull());

        // Load images if exists
        if(fixture.getContest1().getImage().isEmpty()) {
            holder.image1.setImageResource(R.drawable.blank_square);
        } else {
            imageManager.loadImage(holder.image1, fixture.getContest1().getImage());
        }

        if(fixture.getContest2().getImage().isEmpty()) {
            holder.image2.setImageResource(R.drawable.blank_square);
        }
        else {
            imageManager.loadImage(holder.image2, fixture.getContest2().getImage());
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if(convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.layout_fixtures_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.tv_group_name);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Set text
        String text = level == getItem(position).getPrize().getTotalLevels() ? "Final" :
                (getItem(position).getContest1().getGroupName().equals("A") ? "Group A" : "Group B");

        holder.text.setText(text);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows sharing an id share one sticky header, so this must agree with the text in
        // getHeaderView. The final level maps to 1; other levels use the character code of the
        // group name's first letter, so "A" gives 65 and "B" gives 66. An empty group name throws
        // from charAt(0).
        return level == getItem(position).getPrize().getTotalLevels() ? 1 :
                getItem(position).getContest1().getGroupName().charAt(0);
    }

    /**
     * View Holder Class
     */
    static class ViewHolder {
        /**
         * Static holder caching a row's two pictures, two names and two status views.
         */
        CircularImageView image1, image2;
        TextView name1, name2, status1, status2;
    }

    /**
     * Header View Holder Class
     */
    class HeaderViewHolder {
        /**
         * Holds the header's single label.
         */
        TextView text;
    }
}
