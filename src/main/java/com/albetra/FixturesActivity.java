/*
 * Shows the fixtures for a prize passed in the intent, titling the screen with the prize name. The
 * prize goes to the fragment under its class-name key.
 */
package com.albetra;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.albetra.fragments.FixturesFragment;
import com.albetra.models.Prize;

public class FixturesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixtures);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Prize prize = (Prize) getIntent()
						.getSerializableExtra(Prize.class.getName());
		
		setTitle(prize.getName());
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(Prize.class.getName(), prize);
	    
		FixturesFragment fragment = new FixturesFragment();
	    fragment.setArguments(bundle);
	    
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.content_frame, fragment);
		// The transaction goes on the back stack, but onBackPressed finishes without calling
		// super. So back never pops this entry and instead closes the whole screen.
		transaction.addToBackStack(null);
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
