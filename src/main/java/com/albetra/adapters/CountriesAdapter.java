/*
 * Feeds an AdapterView with one text row per Country from a list the caller owns. getView inflates
 * a row only when no recycled view is handed in; otherwise it reuses the holder stored in that
 * view's tag.
 */
package com.albetra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetra.R;
import com.albetra.models.Country;

import java.util.List;

/**
 * Country names, one per row.
 */
public class CountriesAdapter extends BaseAdapter {

    private List<Country> countries;            // Country list
    private LayoutInflater inflater;            // Layout Inflater

    public CountriesAdapter(Context context, List<Country> countries) {
        // The list is kept by reference, so later changes the caller makes to it are what getCount
        // and getView read.
        this.countries = countries;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Country getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes when entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.layout_country_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            // The tag holds the ViewHolder set when this row was first inflated, which saves a
            // findViewById on every bind.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(getItem(position).getName());

        return convertView;
    }

    private class ViewHolder {
        TextView name;
    }
}
