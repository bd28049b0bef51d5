/*
 * Lists the fixtures currently in play, one row per fixture with both contestants' initials and
 * pictures, the fixture's name and level, and a status message. The message is chosen from the
 * first contestant's status code, which the code treats as the user's own. Rows reuse recycled
 * views through a ViewHolder kept in the view tag.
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

public class PlayingListAdapter extends BaseAdapter {

    private List<Fixture> fixtures;             // List of Fixtures
    private LayoutInflater inflater;            // Layout inflater object
    private ImageManager imageManager;          // Image Loader object

    public PlayingListAdapter(Context context, List<Fixture> fixtures) {
        this.fixtures = fixtures;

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
        // Row id is taken from the fixture's prize rather than from the fixture or its position,
        // so fixtures of the same prize share an id.
        return fixtures.get(position).getPrize().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_playing_item, parent, false);
            holder.image1 = (CircularImageView) convertView.findViewById(R.id.img_profile_1);
            holder.image2 = (CircularImageView) convertView.findViewById(R.id.img_profile_2);
            holder.name1 = (TextView) convertView.findViewById(R.id.tv_name_1);
            holder.name2 = (TextView) convertView.findViewById(R.id.tv_name_2);
            holder.prize = (TextView) convertView.findViewById(R.id.tv_prize);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Fixture fixture = getItem(position);
        // The equals calls below throw if this status is null, and they are case-sensitive, so "w"
        // matches none of the codes.
        String status = fixture.getContest1().getStatus();      // User status

        // Load images if available
        if(fixture.getContest1().getImage() != null
                && !fixture.getContest1().getImage().isEmpty()) {
            // A null image and an empty image both skip loading and set the blank square, which
            // replaces any picture left on a recycled row.
            imageManager.loadImage(holder.image1, fixture.getContest1().getImage());
        } else {
            holder.image1.setImageResource(R.drawable.blank_square);
        }
        // Same null-then-empty check as for the first contestant; testing null first keeps isEmpty
        // from being called on a null value.
        if(fixture.getContest2().getImage() != null
                && !fixture.getContest2().getImage().isEmpty()) {
            imageManager.loadImage(holder.image2, fixture.getContest2().getImage());
        } else {
            holder.image2.setImageResource(R.drawable.blank_square);
        }

        holder.name1.setText(fixture.getContest1().getInitials());
        holder.name2.setText(fixture.getContest2().getInitials());
        holder.prize.setText(fixture.getNameAndLevel());

        // Set Status text
        if(status.equals("P") || status.equals("Y")) {
            // Codes "P" and "Y" share the waiting message.
            holder.status.setText("Waiting for result");
        } else if(status.equals("L")) {
            holder.status.setText("You have lost this level");
        } else if(status.equals("W")) {
            holder.status.setText("You have won this level");
        } else if(status.equals("N")) {
            // Example: a time left of "2h" gives "Time Left: 2h Play Now!".
            holder.status.setText("Time Left: " + fixture.getTimeLeft() + " Play Now!");
        }

        return convertView;
    }

    /**
     * Caches the row's two pictures and four text views.
     */
    private class ViewHolder {
        CircularImageView image1, image2;
        TextView name1, name2, prize, status;
    }
}
