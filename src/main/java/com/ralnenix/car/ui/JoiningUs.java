/*
 * Collects a business's join request: name, legal name, phone, introduction and a category chosen
 * from a spinner. The category code comes from a second string array at the spinner position. On
 * send, every field must be filled and the name, legal name and introduction must hold none of the
 * filtered punctuation. The form then goes to /v1/join as a POST through SendJoin, and the screen
 * closes with a toast when the reply is "SC_OK".
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralnenix.car.R;
import com.ralnenix.lib.BaseAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JoiningUs extends Activity implements View.OnClickListener{
	private EditText name, legal_name, phone, intro;
	private Spinner spinner;
	/**
	 * Category code for the request; stays empty until the spinner reports a selection, and
	 * sendJoin refuses to send while it is empty.
	 */
	String cat = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joining_ly);
		name = (EditText) findViewById(R.id.name);
		spinner = (Spinner)findViewById(R.id.spinner1);
		legal_name = (EditText) findViewById(R.id.legal_name);
		phone = (EditText) findViewById(R.id.phone);
		intro = (EditText) findViewById(R.id.intro);
		
		ArrayAdapter<CharSequence> adapter =ArrayAdapter
				.createFromResource(this, R.array.category, R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);
		// category_value is indexed by the spinner position from category, so the two arrays need
		// the same order and length.
		final String[] categoryValues = getResources().getStringArray(R.array.category_value);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
            public void onItemSelected(AdapterView<?> arg0, View view, int arg2,long arg3) {
                // view即被选中的TextView
				cat = categoryValues[arg2];
            }
			@Override
            public void onNothingSelected(AdapterView<?> arg0) {
 
            }
		});
		
		Button send = (Button)findViewById(R.id.send);
		send.setOnClickListener(this);
		ImageView returnNormal = (ImageView) findViewById(R.id.return_normal);
		returnNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Any result other than "SC_OK" leaves the form open with no message.
	 */
	class SendJoin extends BaseAsyncTask{
		public SendJoin(Activity context,String method, Map<String, String> params) {
			super(context,method,params);
		}

		@Override
		protected String doInBackground(String... params) {

			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("SC_OK")){
				Toast.makeText(JoiningUs.this, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
				JoiningUs.this.finish();
			}
		}
	}
	
	/**
	 * Checks run in order and only the first failure is shown. The phone is checked only for being
	 * empty, not filtered, and "A&B" as a name gets the invalid company name message.
	 */
	private void sendJoin() {
		String name = this.name.getText().toString();
		String legal_name = this.legal_name.getText().toString();
		String phone = this.phone.getText().toString();
		String intro = this.intro.getText().toString();

		if (name.equals("") || cat.equals("") || legal_name.equals("")
				|| phone.equals("") || intro.equals("")) {
			Toast.makeText(this, getString(R.string.not_filled),
					Toast.LENGTH_SHORT).show();
		}else if(StringFilter(name)){
			Toast.makeText(this, "请输入合法的企业名称", Toast.LENGTH_SHORT).show();
		}else if(StringFilter(legal_name)){
			Toast.makeText(this, "请输入合法的法人姓名", Toast.LENGTH_SHORT).show();
		}else if(StringFilter(intro)){
			Toast.makeText(this, "请输入合法的企业简介", Toast.LENGTH_SHORT).show();
		}else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("name", name);
			params.put("cat", cat);
			params.put("legal_name", legal_name);
			params.put("phone", phone);
			params.put("intro", intro);
			new SendJoin(JoiningUs.this,"/v1/join",params).execute("doPost", null,null);
		}
	}
	
	/**
	 * Returns true when str holds any character from the class, which covers both ASCII and
	 * full-width punctuation. Spaces and letters pass, so "Auto Care" gives false and "Auto&Care"
	 * gives true.
	 */
	public boolean StringFilter(String   str) {            
		 String   regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？·]";                
		 Pattern   p   =   Pattern.compile(regEx);                    
		 Matcher   m   =   p.matcher(str);                    
		 return m.find();                    
		}   


	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.send:
			sendJoin();
			break;
		default:
			break;
		}
	}

}
