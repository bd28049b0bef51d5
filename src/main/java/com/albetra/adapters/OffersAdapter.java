/*
 * Shows offers as rows with an image, name, text and coin reward. The images are fetched by an
 * ImageManager that is created once per adapter from the constructor's context. Rows are recycled
 * through a ViewHolder tag, so each bind only sets values and asks the image manager for the
 * picture.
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
import com.albetra.models.Offer;
import com.albetra.utils.ImageManager;

import java.util.List;

/**
 * Apps to install for coins, with their text and the coins they pay.
 */
public class OffersAdapter extends BaseAdapter {

    private List<Offer> offers;                 // Offer list
    private LayoutInflater inflater;            // Layout Inflater
    private ImageManager imageManager;          // Image Loader

    public OffersAdapter(Context context, List<Offer> offers) {
        // Kept by reference; the adapter reads whatever the caller's list holds at bind time.
        this.offers = offers;

        inflater = LayoutInflater.from(context);
        // One ImageManager serves every row of this adapter and is built from the same context as
        // the inflater.
        imageManager = new ImageManager(context);
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Offer getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions rather than offer ids, unlike ProductsAdapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.layout_offer_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.coins = (TextView) convertView.findViewById(R.id.tv_coins);

            convertView.setTag(holder);
        } else {
            // The recycled row's tag holds the four views found when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        Offer offer = getItem(position);
        holder.name.setText(offer.getName());
        holder.text.setText(offer.getText());
        // Integer.toString, because setText(int) would read the count as a string resource id.
        holder.coins.setText(Integer.toString(offer.getCoins()));

        // The image is requested on every bind, recycled rows included, because a reused ImageView
        // still holds the picture of the offer it showed before.
        imageManager.loadImage(holder.imageView, offer.getImage());

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView name, text, coins;
    }
}
