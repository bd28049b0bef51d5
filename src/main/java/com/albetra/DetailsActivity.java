/*
 * Reads the Prize from the launching intent, titles the screen with its name, and passes the same
 * Prize to a new DetailsFragment in an argument bundle. The up button and the back key both end
 * the screen.
 */
package com.albetra;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.albetra.fragments.DetailsFragment;
import com.albetra.models.Prize;

/**
 * Hosts a DetailsFragment for the Prize passed in the intent under its class name.
 */
public class DetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The caller must put the Prize under this key. Without it, prize is null and getName
		// throws.
		Prize prize = (Prize) getIntent()
				.getSerializableExtra(Prize.class.getName());
		
		setTitle(prize.getName());
		
		Bundle bundle = new Bundle();
		// The Prize goes into the bundle under the same key the intent used.
		bundle.putSerializable(Prize.class.getName(), prize);
		
		DetailsFragment fragment = new DetailsFragment();
		fragment.setArguments(bundle);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.content_frame, fragment);
		// As in FixturesActivity, onBackPressed finishes the screen, so this entry is never popped.
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case android.R.id.home :
			// Up goes through onBackPressed, so it finishes the screen instead of popping the
			// fragment.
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
