/*
 * Shows the offers list fragment in content_frame. The up arrow and the back key both call finish,
 * so leaving the screen never pops fragments one at a time.
 */
package com.albetra;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.albetra.fragments.OffersFragment;

/**
 * Hosts OffersFragment in content_frame.
 */
public class OffersActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offers);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		OffersFragment fragment = new OffersFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// No back stack entry is added, so the fragment stays in place until finish ends the
		// screen.
		transaction.add(R.id.content_frame, fragment);
		transaction.commit();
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

}
