/*
 * Lists redeemable products with their image, name and coin price. Each adapter owns one
 * ImageManager built from the constructor's context. Rows are recycled with their views cached in
 * a ViewHolder tag. Unlike the other list adapters, item ids are the products' own ids.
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
import com.albetra.models.Product;
import com.albetra.utils.ImageManager;

import java.util.List;

/**
 * Products that can be redeemed, with their price in coins.
 */
public class ProductsAdapter extends BaseAdapter {

    private List<Product> products;             // Product list
    private LayoutInflater inflater;            // Layout Inflater
    private ImageManager imageManager;          // Image Loader

    public ProductsAdapter(Context context, List<Product> products) {
        // Kept by reference, so getCount, getItem and getItemId always read the caller's current
        // list.
        this.products = products;

        inflater = LayoutInflater.from(context);
        imageManager = new ImageManager(context);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The product's own id becomes the item id, so an item click listener receives it directly
        // as its id argument, whatever the row's position.
        return products.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();

            // attachToRoot is false because the list attaches the returned row itself.
            convertView = inflater.inflate(R.layout.layout_product_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.coins = (TextView) convertView.findViewById(R.id.tv_coins);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Product product = getItem(position);
        holder.name.setText(product.getName());
        // Integer.toString, because setText(int) would read the count as a string resource id.
        holder.coins.setText(Integer.toString(product.getCoins()));

        // Requested on every bind because a recycled ImageView still holds the previous product's
        // picture.
        imageManager.loadImage(holder.imageView, product.getImage());

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView name, coins;
    }
}
