/*
 * Lists the practice games and starts the chosen one after the player confirms. launchGame
 * receives the tapped button and shows a warning dialog. Only on Play does it pass that button to
 * launchActivity, which maps game_btn_1 to game_btn_12 onto numbers 1 to 12 and sends the number
 * as EXTRA_ID to PracticeGameActivity.
 */
package com.albetra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class PracticeGamesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_games);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Cancel has a null listener, so the dialog just closes and nothing is launched; view is final
	 * so the Play listener can pass it on.
	 */
	public void launchGame(final View view) {
		new AlertDialog.Builder(this)
				.setTitle("Play Game")
				.setMessage(
						"You will get only one chance to play the game. Please read all the rules under 'Game' tab on contest details screen. Do not navigate away from the game screen.")
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton("Play", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						launchActivity(view);
					}
				}).show();
	}

	private void launchActivity(View view) {
		// An id outside the twelve cases keeps this default, so an unmapped button opens game 1.
		int id = 1;
		switch (view.getId()) {
		case R.id.game_btn_1:
			id = 1;
			break;
		case R.id.game_btn_2:
			id = 2;
			break;
		case R.id.game_btn_3:
			id = 3;
			break;
		case R.id.game_btn_4:
			id = 4;
			break;
		case R.id.game_btn_5:
			id = 5;
			break;
		case R.id.game_btn_6:
			id = 6;
			break;
		case R.id.game_btn_7:
			id = 7;
			break;
		case R.id.game_btn_8:
			id = 8;
			break;
		case R.id.game_btn_9:
			id = 9;
			break;
		case R.id.game_btn_10:
			id = 10;
			break;
		case R.id.game_btn_11:
			id = 11;
			break;
		case R.id.game_btn_12:
			id = 12;
			break;
		}
		Intent intent = new Intent(this, PracticeGameActivity.class);
		intent.putExtra("EXTRA_ID", id);
		startActivity(intent);
	}
}
