package com.albetra.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button as tall as it is wide, for the tiles of the coins game.
 */
public class SquareButton extends Button {

	public SquareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
