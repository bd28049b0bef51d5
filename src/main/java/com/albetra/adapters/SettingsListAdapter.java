/*
 * Binds Setting entries to layout_action_item rows with an icon and text. The list is read in
 * place and positions serve as ids. Recycled rows reuse the image and text views cached in a
 * ViewHolder tag.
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
import com.albetra.models.Setting;

import java.util.List;

/**
 * Settings entries, one icon and one line of text each.
 */
public class SettingsListAdapter extends BaseAdapter {

    private List<Setting> settings;             // Settings
    private LayoutInflater inflater;            // Layout Inflater

    public SettingsListAdapter(Context context, List<Setting> settings) {
        // Kept by reference, so getCount and getItem always read the caller's current list.
        this.settings = settings;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public Setting getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id; a click handler reading the id gets the index into the same
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();

            // attachToRoot is false because the list attaches the returned row itself.
            convertView = inflater.inflate(R.layout.layout_action_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.tv_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Setting item = getItem(position);
        // The icon and the text are both set on every bind, recycled rows included, so nothing
        // from an earlier entry is left behind.
        holder.imageView.setImageResource(item.getIcon());
        holder.text.setText(item.getText());

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView text;
    }
}
