/*
 * Binds InviteAction entries to layout_action_item rows with an icon and a line of text. A row
 * view is inflated only when the list hands in none to recycle. The ViewHolder kept in the tag
 * saves looking up the row's child views again.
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
import com.albetra.models.InviteAction;

import java.util.List;

/**
 * Ways to invite friends, one icon and one line of text each.
 */
public class InviteActionAdapter extends BaseAdapter {

    private List<InviteAction> actions;         // Invite actions
    private LayoutInflater inflater;            // Layout Inflater

    public InviteActionAdapter(Context context, List<InviteAction> actions) {
        // Stored by reference, so the caller's later changes to the list are what the adapter
        // reads.
        this.actions = actions;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public InviteAction getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which is enough for click handlers that index back into the same
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();

            // attachToRoot is false because the ListView attaches the returned row itself; with
            // true the row would also be added to the parent here.
            convertView = inflater.inflate(R.layout.layout_action_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.tv_text);

            convertView.setTag(holder);
        } else {
            // A recycled row always came from this method, so its tag is always a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        InviteAction item = getItem(position);
        holder.imageView.setImageResource(item.getIcon());
        holder.text.setText(item.getText());

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView text;
    }
}
