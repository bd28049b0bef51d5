/*
 * Shows one fixture between two contestants at a prize's current level, with entry animations, and
 * lets the first player start the game. onActivityCreated reads the Fixture from the arguments and
 * fills names, statuses and images from its two Contest objects and the level from
 * fixture.getPrize(), then starts the slide-in animations. A click on either profile picture
 * shakes it and vibrates. The play button, shown only when the first contest's status is "N", asks
 * for confirmation and then replaces the content frame with a GameFragment that carries the prize.
 */
package com.albetra.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetra.R;
import com.albetra.models.Contest;
import com.albetra.models.Fixture;
import com.albetra.models.Prize;
import com.albetra.ui.CircularImageView;
import com.albetra.utils.ImageManager;

public class FixtureFragment extends BaseFragment implements View.OnClickListener {

	private Fixture fixture;
	private View player1, player2;
	private View movingView1, movingView2;
	private TextView name1, name2;
	private TextView status1, status2;
	private TextView prizeName;
	private TextView level;
	private Animation leftIn, rightIn;
	private Animation leftInRightOut;
	private Animation shake;
	private ImageView profileImage1, profileImage2;
	private Button playBtn1;
	private Prize prize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fixture, container,
				false);

		player1 = view.findViewById(R.id.layout_player_1);
		player2 = view.findViewById(R.id.layout_player_2);
		movingView1 = view.findViewById(R.id.moving_view_1);
		movingView2 = view.findViewById(R.id.moving_view_2);
		name1 = (TextView) view.findViewById(R.id.tv_name_1);
		name2 = (TextView) view.findViewById(R.id.tv_name_2);
		status1 = (TextView) view.findViewById(R.id.tv_status_1);
		status2 = (TextView) view.findViewById(R.id.tv_status_2);
		prizeName = (TextView) view.findViewById(R.id.tv_prize_name);
		level = (TextView) view.findViewById(R.id.tv_level);
		// Both pictures are CircularImageView in the layout but are kept as plain ImageView, which
		// is all the loading and click code needs.
		profileImage1 = (CircularImageView) view.findViewById(R.id.img_profile_1);
		profileImage2 = (CircularImageView) view.findViewById(R.id.img_profile_2);
		profileImage1.setOnClickListener(this);
		profileImage2.setOnClickListener(this);
		playBtn1 = (Button) view.findViewById(R.id.btn_play_1);
		playBtn1.setOnClickListener(this);

		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageManager imageManager = new ImageManager(getActivity());
		fixture = (Fixture) getArguments().getSerializable(
				"com.albetra.models.Fixture");
		prize = fixture.getPrize();
		Contest contest1 = fixture.getContest1();
		Contest contest2 = fixture.getContest2();
		prizeName.setText("Playing for " + prize.getName());
		level.setText("Level " + prize.getCurrentLevel() + " / "
				+ prize.getTotalLevels());

		name1.setText(contest1.getFullName());
		name2.setText(contest2.getFullName());
		status1.setText(contest1.getStatusFull());
		status2.setText(contest2.getStatusFull());

		// Only the first contestant can get a play button, and only while that contest's status is
		// "N".
		if (contest1.getStatus().equals("N")) {
			playBtn1.setVisibility(View.VISIBLE);
		} else {
			playBtn1.setVisibility(View.GONE);
		}

		// A null or empty image URL skips loading, so the layout's default picture stays.
		if (contest1.getImage() != null && !contest1.getImage().isEmpty()) {
			imageManager.loadImage(profileImage1, contest1.getImage());
		}

		if (contest2.getImage() != null && !contest2.getImage().isEmpty()) {
			imageManager.loadImage(profileImage2, contest2.getImage());
		}

		leftIn = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_left);
		rightIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.in_from_right);
		leftInRightOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.in_left_out_right);
		shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		// The players slide in from opposite sides while both moving views run the
		// in-left-out-right animation.
		player1.startAnimation(leftIn);
		player2.startAnimation(rightIn);
		movingView1.startAnimation(leftInRightOut);
		movingView2.startAnimation(leftInRightOut);
	}

	@Override
	public void onClick(View view) {

		// Dispatch is by view id; the play button is matched through playBtn1's own id.
		if (view.getId() == R.id.img_profile_1
				|| view.getId() == R.id.img_profile_2) {
			// A fresh shake animation is loaded on each click instead of reusing the shake field.
			view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.shake));
			vibrate(100);
		} else if (view.getId() == playBtn1.getId()) {

			new AlertDialog.Builder(getActivity())
					.setTitle("Play Game")
					.setMessage(
							"You will get only one chance to play the game. Please read all the rules under "
									+ "'Game' tab on contest details screen. Do not navigate away from the game screen.")
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton("Play", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startGame();
						}
					}).show();

		}

	}

	/**
	 * Only the prize is passed on, not the fixture. The transaction is not added to the back
	 * stack, so pressing back does not return to this fixture.
	 */
	private void startGame() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.albetra.models.Prize", prize);
		GameFragment gameFragment = new GameFragment();
		gameFragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, gameFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Plays the shared shake animation on both pictures and vibrates once.
	 */
	private void shakeImages() {
		profileImage1.startAnimation(shake);
		profileImage2.startAnimation(shake);
		vibrate(100);
	}
}
