/*
 * Hosts the coins game fragment in the screen's content frame, adding it only on first creation,
 * and maps the action-bar home button to back navigation.
 */
package com.albetra;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.albetra.fragments.CoinsGameFragment;

public class CoinsGameActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coins_game);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// A recreated screen gets its fragment back from the saved state.
		if (savedInstanceState != null) return;

		CoinsGameFragment fragment = new CoinsGameFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.content_frame, fragment, null);
		ft.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		switch (item.getItemId()) {

		case android.R.id.home: {
			onBackPressed();
			result = true;
		}
			break;
		default: {
			result = super.onOptionsItemSelected(item);
		}
			break;
		}

		return result;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

}
