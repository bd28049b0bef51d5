/*
 * Shows a fixed list of settings actions and opens the matching screen or intent when one is
 * tapped. onCreateView only inflates the layout and finds the list. onActivityCreated then builds
 * the Setting list, hands it to SettingsListAdapter and registers this fragment as the click
 * listener. onItemClick reads the Setting at the tapped position and branches on its numeric type,
 * so the adapter must keep the rows in the order of this list.
 */
package com.albetra.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albetra.HelpActivity;
import com.albetra.InvitationCodeActivity;
import com.albetra.R;
import com.albetra.WebViewActivity;
import com.albetra.adapters.SettingsListAdapter;
import com.albetra.models.Setting;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Backs both the adapter and onItemClick; a row's position indexes straight into this list.
     */
    private List<Setting> settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(this);
        // The list is rebuilt each time the activity is created. Each entry's first argument is
        // the type that onItemClick branches on; the order here (0, 5, 2, 4, 3) only sets the
        // display order.
        settings = new ArrayList<Setting>();
        settings.add(new Setting(0, "Enter Invitation Code", R.drawable.email));
        settings.add(new Setting(5, "Rate Application", R.drawable.star));
        settings.add(new Setting(2, "Privacy Policy", R.drawable.terms));
        settings.add(new Setting(4, "How To Use", R.drawable.notes));
        settings.add(new Setting(3, "Help", R.drawable.help));
        showActions();
    }

    private void showActions() {
        listView.setAdapter(new SettingsListAdapter(getActivity(), settings));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was given this same list, so position maps straight to an entry: tapping the
        // third row (position 2) yields the type-2 entry, which opens the privacy page.
        Setting setting = this.settings.get(position);
        if (setting.getType() == 0) {
            Intent intent = new Intent(getActivity(), InvitationCodeActivity.class);
            startActivity(intent);
        } else if (setting.getType() == 3) {
            Intent intent = new Intent(getActivity(), HelpActivity.class);
            startActivity(intent);
        } else if (setting.getType() == 4) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // Types 4 and 2 both open WebViewActivity and differ only in the URI and title passed
            // under EXTRA_URI and EXTRA_TITLE.
            intent.putExtra("EXTRA_URI", "http://webapp.example/how_to.html");
            intent.putExtra("EXTRA_TITLE", "How To Use");
            startActivity(intent);
        } else if (setting.getType() == 2) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("EXTRA_URI", "http://webapp.example/terms.html");
            intent.putExtra("EXTRA_TITLE", "Privacy Policy");
            startActivity(intent);
        } else if (setting.getType() == 5) {
            // Type 5 sends a generic view intent for this app's market details URI and lets the
            // system choose the handler; a type that matches no branch does nothing.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.albetra"));
            startActivity(intent);
        }
    }
}
