/*
 * Fills a list with past prizes, one row per Prize showing its picture, name, full result text and
 * a W or L badge on a green or red circle. Rows are recycled with the view-holder pattern: child
 * views are looked up once when a row is inflated and kept in the row's tag for later binds.
 */
package com.albetra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetra.R;
import com.albetra.models.Prize;
import com.albetra.utils.ImageManager;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter {

    private List<Prize> prizes;                 // Prize list
    private LayoutInflater inflater;            // Layout Inflater
    private ImageManager imageManager;          // Image Manager to load image

    public HistoryListAdapter(Context context, List<Prize> prizes) {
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
        // Row ids come from the Prize id, not from the position.
        return prizes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();

            // Inflated against the parent without attaching, so the list itself adds the row.
            convertView = inflater.inflate(R.layout.layout_history_item, parent, false);

            holder.imageView = (ImageView) convertView.findViewById(R.id.prize_image);
            holder.name = (TextView) convertView.findViewById(R.id.prize_name);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.sign = (TextView) convertView.findViewById(R.id.tv_sign);
            holder.layoutSign = (RelativeLayout) convertView.findViewById(R.id.layout_sign);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the ViewHolder stored when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        Prize prize = getItem(position);
        holder.name.setText(prize.getName());
        holder.status.setText("Result: " + prize.getFullUserStatus());
        // Only a status of exactly "W" gives "W" and the green circle; "L" or any other code gives
        // "L" and red. Both the letter and the background are set on every bind, so a recycled row
        // never keeps the previous prize's badge.
        holder.sign.setText(prize.getUserStatus().equals("W") ? "W" : "L");
        holder.layoutSign.setBackgroundResource(prize.getUserStatus().equals("W") ?
                R.drawable.drawable_green_circle : R.drawable.drawable_red_circle);

        // Called on every bind with no empty check, so each recycled row's image view is handed
        // this prize's image value.
        imageManager.loadImage(holder.imageView, prize.getImage());

        return convertView;
    }

    /**
     * Caches the row's child views so getView skips repeated findViewById lookups.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView status;
        TextView sign;
        RelativeLayout layoutSign;
    }
}
