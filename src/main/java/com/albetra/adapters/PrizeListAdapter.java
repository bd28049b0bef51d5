/*
 * Lists available prizes, one row per Prize with its picture, name, coin count, slots left out of
 * total, and a time-left line shown only for one enrollment type. Rows reuse recycled views
 * through a ViewHolder kept in the view tag. Each bind rewrites every field, so nothing carries
 * over from the row's previous prize.
 */
package com.albetra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetra.R;
import com.albetra.models.Prize;
import com.albetra.utils.ImageManager;

import java.util.List;

public class PrizeListAdapter extends BaseAdapter {

    private List<Prize> prizes;                 // Prize list
    private LayoutInflater inflater;            // Layout Inflater
    private ImageManager imageManager;          // Image Loader

    public PrizeListAdapter(Context context, List<Prize> prizes) {
        this.prizes = prizes;

        inflater = LayoutInflater.from(context);
        imageManager = new ImageManager(context);
    }

    @Override
    public int getCount() {
        return prizes.size();
    }

    @Override
    public Prize getItem(int position) {
        return prizes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the Prize id.
        return prizes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.layout_prize_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.prize_image);
            holder.name = (TextView) convertView.findViewById(R.id.prize_name);
            holder.coins = (TextView) convertView.findViewById(R.id.tv_coins);
            holder.slots = (TextView) convertView.findViewById(R.id.tv_slots);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Prize prize = getItem(position);
        holder.name.setText(prize.getName());

        // Only enroll type "T" shows the timer. Any other type hides it with GONE, which collapses
        // its space and clears a timer left on a recycled row.
        if(prize.getEnrollType().equals("T")) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText("Time Left: " + prize.getFullTimeLeft());
        } else {
            holder.time.setVisibility(View.GONE);
        }

        // Integer.toString keeps setText from receiving an int, which it would read as a string
        // resource id.
        holder.coins.setText(Integer.toString(prize.getCoins()));
        // Example: 3 slots left of 10 shows "Slots Left: 3 / 10".
        holder.slots.setText("Slots Left: " + prize.getSlotsLeft() + " / "
                                + prize.getSlots());

        imageManager.loadImage(holder.imageView, prize.getImage());

        return convertView;
    }

    /**
     * Caches the row's picture and four text views.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView name, coins, time, slots;
    }
}
