/*
 * Supplies the side menu's rows from a list of SideMenuItem. The constructor takes the list first
 * and the context second, unlike the other adapters. Rows use layout_action_item and cache their
 * image and text views in a ViewHolder tag, so recycled rows are rebound without view lookups.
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
import com.albetra.models.SideMenuItem;

import java.util.List;

/**
 * Entries of the side menu, one icon and one title each. Titles are string resource ids.
 */
public class MenuListAdapter extends BaseAdapter {

    private List<SideMenuItem> menuItems;       // Menu entries
    private LayoutInflater inflater;            // Layout Inflater

    public MenuListAdapter(List<SideMenuItem> menuItems, Context context) {
        // Held by reference, so the adapter always reads the caller's current list.
        this.menuItems = menuItems;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public SideMenuItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a click listener gets the same value in its position
        // and id arguments.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();

            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without attaching it.
            convertView = inflater.inflate(R.layout.layout_action_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.tv_text);

            convertView.setTag(holder);
        } else {
            // A recycled row carries the ViewHolder that was set when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        SideMenuItem item = getItem(position);
        holder.imageView.setImageResource(item.getIcon());
        holder.text.setText(item.getTitle());

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView text;
    }
}
