/*
 * Offers four ways to send an invitation that carries the current user's invite code. showOptions
 * builds the list of actions, each with a numeric type. onItemClick builds one shared message and
 * launches the screen or chooser that matches the tapped action's type.
 */
package com.albetra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albetra.adapters.InviteActionAdapter;
import com.albetra.models.InviteAction;

import java.util.ArrayList;
import java.util.List;

public class InvitationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<InviteAction> actions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		
		showOptions();
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case android.R.id.home :
			onBackPressed();
			handled = true;
			break;

		default :
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
		
	@Override
	public void onBackPressed() {
		finish();
	}
	
	private void showOptions() {
		actions = new ArrayList<InviteAction>();
		
		// The types are not in list order (100, 102, 101, 103). Since onItemClick dispatches on
		// the type, reordering these entries needs no other change.
		actions.add(new InviteAction(
			100, "Invite on facebook", R.drawable.facebook_circle)
		);
		
		actions.add(new InviteAction(
			102, "Invite by email", R.drawable.email)
		);
		
		actions.add(new InviteAction(
			101, "Invite by SMS", R.drawable.sms)
		);
		
		actions.add(new InviteAction(
			103, "Other options", R.drawable.phone)
		);
		
		listView.setAdapter(new InviteActionAdapter(this, actions));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The subject and body built here are used by the email, SMS and generic options. The
		// facebook option uses neither of them.
		String link = "http://app-download.example/";
		String message = "Install PlayWin application for Android and get amazing gifts for free. Enter "+getUser().getInviteCode()+" as invitation code.";
		String subject = "Download PlayWin for Android!";
		String toList = "";
		
		String body = message+" Download from "+link;
		// Looks up by position in the same list given to the adapter, so both must hold the same
		// entries in the same order.
		InviteAction action = actions.get(position);
		
		if(action.getType() == 100) {
			Intent intent = new Intent(this, FacebookShareActivity.class);
			// Opens the share screen with paying for sharing turned off.
			intent.putExtra("EXTRA_PAY_FOR_SHARING", false);
			
			startActivity(intent);
		} else if(action.getType() == 102) {
			// A mailto URI with an empty recipient list leaves the address for the user to fill
			// in.
			Intent email_intent = new Intent(Intent.ACTION_SENDTO, 
				Uri.fromParts("mailto", toList, null)
			);
			
			email_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			email_intent.putExtra(Intent.EXTRA_TEXT, body);
			
			startActivity(Intent.createChooser(email_intent, "Send email..."));
		} else if(action.getType() == 101) {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			// An sms: URI with no number opens messaging with only the body filled in.
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", body);
			startActivity(sendIntent);
		} else if(action.getType() == 103) {
			// Generic plain-text share through a chooser. A type outside the four handled values
			// does nothing.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, body);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			
			startActivity(Intent.createChooser(intent, "Invite using.."));
		}
	}
}
