/*
 * Draws the letters array in equal slots down the view's height and maps a touch back to a slot by
 * the same proportion. dispatchTouchEvent updates the shared choose and showBkg state and calls
 * invalidate, and onDraw reads that state to tint the background and highlight the chosen letter.
 * The listener hears only of moves onto a new in-range slot; lifting or cancelling the finger
 * clears the highlight without a callback.
 */
package com.ralnenix.car.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的A-Z字母导航栏，触摸某个字母时通知监听者
 */
public class MySideBar extends View {
	// 与PinyinComparator的顺序一致，"#"在最后
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 当前按下的字母，-1为没有
	private int choose = -1;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, while onDraw fills the bar with a
	 * translucent dark color.
	 */
	private boolean showBkg = false;
	private Paint paint = new Paint();

	public MySideBar(Context context) {
		super(context);
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		// With 27 letters on a 540-pixel bar, each slot is 20 pixels high.
		float singleHeight = (float) height / letters.length;
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.parseColor("#ff555555"));
			// Text is 12sp but never taller than a slot, so letters on a short bar don't overlap.
			paint.setTextSize(Math.min(textSize, singleHeight));
			paint.setAntiAlias(true);
			if (i == choose) {
				paint.setColor(Color.parseColor("#ff3399ff"));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			}
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of slot i: with 20-pixel slots, "A" is drawn at 20
			// and "#" at 540.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// Clears the highlight color and bold typeface, so the next letter starts from plain
			// settings.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// 按触摸点在栏中的高度比例算出字母
		final int c = (int) (y / getHeight() * letters.length);

		// A finger below the bar gives an index past the end (y 600 on a 540 bar gives 30), which
		// changeLetter ignores.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			changeLetter(oldChoose, c);
			// DOWN redraws even when the slot is unchanged, so the background appears.
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			changeLetter(oldChoose, c);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		}
		// Claiming every event keeps MOVE and UP coming to this view for the whole gesture.
		return true;
	}

	private void changeLetter(int oldChoose, int c) {
		// Further MOVEs within the same slot neither call the listener nor redraw.
		if (oldChoose != c && c >= 0 && c < letters.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
			choose = c;
			invalidate();
		}
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
