/*
 * Shows a static layout under an action bar with an up arrow. The up arrow and the back key both
 * end the screen through onBackPressed, which calls finish.
 */
package com.albetra;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Shows the help text; the layout takes it from the help_text string.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case android.R.id.home :
			// Up goes through onBackPressed so that it acts exactly like the back key.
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
