/*
 * Shows one fixture, passed in the intent as a serializable extra, in a fragment and titles the
 * screen with the fixture's prize name. The fixture goes to the fragment under the same class-name
 * key. Both the back key and the home button go through a press-twice-to-exit check.
 */
package com.albetra;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.albetra.fragments.FixtureFragment;
import com.albetra.models.Fixture;

public class FixtureActivity extends BaseActivity {
	
	private long backPressedAt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixture);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Fixture fixture = (Fixture) getIntent()
						.getSerializableExtra(Fixture.class.getName());
		
		setTitle(fixture.getPrize().getName());
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(Fixture.class.getName(), fixture);
	    
	    FixtureFragment fragment = new FixtureFragment();
	    fragment.setArguments(bundle);
	    
	    FragmentTransaction transaction = getSupportFragmentManager()
	    								.beginTransaction();
	    
		transaction.add(R.id.content_frame, fragment);
		transaction.commit();
		
		backPressedAt = 0;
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
		// A second press within 3000 ms of the first finishes the screen. For example, presses at
		// 10000 and 12500 ms finish it, while a press at 14000 after 10000 shows the hint again
		// and restarts the window.
		if(backPressedAt == 0 || System.currentTimeMillis()-backPressedAt > 3000) {
			showToast("Press back again to exit...");
			backPressedAt = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}
