/*
 * Main offers screen with eight venue buttons and a "more" button. Each venue button is tagged
 * with its number, 1 to 8. A venue tap points this activity's own launch intent at BrandActivity,
 * sets that number as the "flag" extra and starts it. "More" points the same intent at
 * MoreActivity.
 */
package com.ralnenix.car.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnenix.car.R;

/**
 * 优惠主界面
 */
public class PreferentialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferential);
		Button venues1_btn = (Button) this.findViewById(R.id.venues1_btn);
		// The int is boxed to an Integer, which VenuesToBrandOnClick casts back when reading the
		// tag.
		venues1_btn.setTag(1);
		venues1_btn.setOnClickListener(new VenuesToBrandOnClick());

		Button venues2_btn = (Button) this.findViewById(R.id.venues2_btn);
		venues2_btn.setTag(2);
		venues2_btn.setOnClickListener(new VenuesToBrandOnClick());

		Button venues3_btn = (Button) this.findViewById(R.id.venues3_btn);
		venues3_btn.setTag(3);
		venues3_btn.setOnClickListener(new VenuesToBrandOnClick());

		Button venues4_btn = (Button) this.findViewById(R.id.venues4_btn);
		venues4_btn.setTag(4);
		venues4_btn.setOnClickListener(new VenuesToBrandOnClick());

		Button venues5_btn = (Button) this.findViewById(R.id.venues5_btn);
		venues5_btn.setTag(5);
		venues5_btn.setOnClickListener(new VenuesToBrandOnClick());

		Button venues6_btn = (Button) this.findViewById(R.id.venues6_btn);
		venues6_btn.setTag(6);
		venues6_btn.setOnClickListener(new VenuesToBrandOnClick());

		Button venues7_btn = (Button) this.findViewById(R.id.venues7_btn);
		venues7_btn.setTag(7);
		venues7_btn.setOnClickListener(new VenuesToBrandOnClick());

		Button venues8_btn = (Button) this.findViewById(R.id.venues8_btn);
		venues8_btn.setTag(8);
		venues8_btn.setOnClickListener(new VenuesToBrandOnClick());

		/** 更多按钮 */
		Button moreBtn = (Button) findViewById(R.id.prefere_more_btn);
		moreBtn.setOnClickListener(new MoreOnClickListener());
	}

	private final class VenuesToBrandOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Button btn = (Button) view;
			int flag = (Integer) btn.getTag();
			// getIntent returns the intent that started this activity, and setClass and putExtras
			// change that same object, so its original extras travel along too. A flag set by an
			// earlier venue tap also stays in it and is sent on by the "more" button.
			Intent intent = getIntent();
			intent.setClass(PreferentialActivity.this, BrandActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("flag", flag);
			// putExtras merges into the intent's extras, so a new flag replaces the one from an
			// earlier tap.
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/** 更多按钮点击监听 */
	public final class MoreOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = getIntent();
			intent.setClass(PreferentialActivity.this, MoreActivity.class);
			startActivity(intent);
		}
	}

}
