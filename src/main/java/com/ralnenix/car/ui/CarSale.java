/*
 * Presents a menu of car service categories. Tapping an entry opens CarSaleItem with a display
 * title and a category code as extras, and the return button closes the screen. initial wires
 * every entry to this activity's onClick, which maps the clicked view id to those two extras
 * before starting the activity. The return button is kept out of that switch by having its own
 * listener.
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnenix.car.R;

/**
 * One onClick serves every service entry. Adding a new entry needs both a registration in initial
 * and a case below, or the entry opens CarSaleItem without extras.
 */
public class CarSale extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_advertising);
		initial();
	}

	/**
	 * One local variable is reused for each entry. car_service_fours is wired twice, and because
	 * setOnClickListener replaces any earlier listener, the second call changes nothing.
	 */
	private void initial() {
		LinearLayout btn;
		ImageView returnNormal;
		btn = (LinearLayout)findViewById(R.id.car_service_fours);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_beauty);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_chauffeur);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_ditect);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_driving);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_fitting);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_fours);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_gasstation);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_insurance);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_mend);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_quikrepair);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_rent);
	    btn.setOnClickListener(this);
		btn = (LinearLayout)findViewById(R.id.car_service_repair);
	    btn.setOnClickListener(this);
	    
	    // Return gets its own listener so it never reaches onClick. There it would fall to the
	    // default case and start CarSaleItem with no extras instead of closing the screen.
	    returnNormal = (ImageView) findViewById(R.id.return_normal);
		returnNormal.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch. Unknown ids still start CarSaleItem, but with no
		// title or category extras.
		Intent intent=new Intent();
        intent.setClass(this, CarSaleItem.class);
        switch (v.getId()) {
		// Each case pairs a display title from resources with the category code that CarSaleItem
		// receives. The code is passed exactly as written.
		case R.id.car_service_fours:
			intent.putExtra("title", getString(R.string.sv_fours_sale));
			intent.putExtra("category", "XSD");
			break;
		case R.id.car_service_beauty:
			intent.putExtra("title", getString(R.string.sv_beauty_sale));
			intent.putExtra("category", "MRD");
			break;
		case R.id.car_service_chauffeur:
			intent.putExtra("title", getString(R.string.sv_chauffeur_sale));
			intent.putExtra("category", "DJGS");
			break;
		case R.id.car_service_ditect:
			intent.putExtra("title", getString(R.string.sv_ditect_sale));
			intent.putExtra("category", "JCZ");
			break;
		case R.id.car_service_driving:
			intent.putExtra("title", getString(R.string.sv_driving_sale));
			intent.putExtra("category", "JX");
			break;
		case R.id.car_service_fitting:
			intent.putExtra("title", getString(R.string.sv_fitting_sale));
			intent.putExtra("category", "PJD");
			break;
		case R.id.car_service_gasstation:
			intent.putExtra("title", getString(R.string.sv_gasstation));
			intent.putExtra("category", "JYZ");
			break;
		case R.id.car_service_insurance:
			intent.putExtra("title", getString(R.string.sv_insurance_sale));
			intent.putExtra("category", "BXGS");
			break;
		// mend and repair send the same title and the same category, so both entries open the same
		// listing.
		case R.id.car_service_mend:
			intent.putExtra("title", getString(R.string.sv_repair_sale));
			intent.putExtra("category", "XLC");
			break;
		case R.id.car_service_quikrepair:
			intent.putExtra("title", getString(R.string.sv_quikrepair_sale));
			intent.putExtra("category", "KXD");
			break;
		case R.id.car_service_rent:
			intent.putExtra("title", getString(R.string.sv_rent_sale));
			intent.putExtra("category", "ZCH");
			break;
		case R.id.car_service_repair:
			intent.putExtra("title", getString(R.string.sv_repair_sale));
			intent.putExtra("category", "XLC");
			break;
		default:
			break;
		}
        // The activity is started for every clicked id, whether or not a case set the extras.
        startActivity(intent); 
	}

}
