/*
 * Lists the setting menu entries from R.array.menu_item and opens the screen at the same index in
 * TARGETS. The string array and TARGETS must keep the same length and order. The last two entries
 * both open AboutUs and are told apart by the "name" extra.
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.car.R;

/**
 * 设置菜单：系统设置、精品应用、商家加盟、关于我们、官方微博
 */
public class SettingActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Indexed by list position: five screens for five menu items, with AboutUs twice at the end.
	 */
	private static final Class<?>[] TARGETS = { SystemSetting.class, App.class, JoiningUs.class, AboutUs.class, AboutUs.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.setting);
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.setting_item, R.id.tv, getResources().getStringArray(
				R.array.menu_item)));
		listView.setOnItemClickListener(this);
		findViewById(R.id.return_normal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, TARGETS[position]);
		// AboutUs 以 "name" 选择布局：最后一项为新浪微博
		intent.putExtra("name", position == TARGETS.length - 1 ? "sina" : "about");
		startActivity(intent);
	}
}
