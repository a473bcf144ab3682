/*
 * Shows a static about screen whose layout is chosen from the launching intent's "name" extra,
 * with a back image that closes it.
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralnenix.car.R;

public class AboutUs extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent(); 
		String name = intent.getStringExtra("name");
		// The intent must carry a "name" extra, since a null value would throw here; only "sina"
		// picks the alternate layout.
		if(name.equals("sina")){
			setContentView(R.layout.about_sina_ly);
		}else{
			setContentView(R.layout.about_ly);
		}
		
		// Both layouts need a return_normal view, because this lookup runs after either one is
		// set.
		ImageView returnNormal = (ImageView) findViewById(R.id.return_normal); 
		returnNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
}
