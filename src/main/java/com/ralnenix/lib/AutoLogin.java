/*
 * Logs in again with credentials kept in the default shared preferences, starting as soon as an
 * AutoLogin is constructed. A LoginTask posts the stored name and the password, passed through
 * DES.decrypt, to /v1/user. On an SC_OK result a success toast is shown and the caller's
 * Login.Doit callback runs; any other result shows a fixed failure toast. The isloading flag is
 * set while the request runs and cleared when it finishes.
 */
package com.ralnenix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ralnenix.car.R;

import java.util.HashMap;
import java.util.Map;

public class AutoLogin {

	Activity context;
	Login.Doit doit;
	SharedPreferences preferences;
	private boolean isloading = false;

	public AutoLogin(Activity context, Login.Doit doit) {
		super();
		this.context = context;
		this.doit = doit;
		// Any exception from reading or decrypting the stored credentials is printed and
		// swallowed, so the constructor never throws.
		try {
			loginI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loginI() throws Exception {
		 preferences =  PreferenceManager.getDefaultSharedPreferences(context);
		String name = preferences.getString("name", "");
		String pwd = preferences.getString("pwd", "");
		DES des=new DES();
		String decrypt = des.decrypt(pwd);
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("pwd", decrypt);
		// A new task starts only when no login flagged by isloading is in progress.
		if(!isloading){
			new LoginTask(context, "/v1/user", params).execute("doPost", null, null);
		}
	}
	
	class LoginTask extends BaseAsyncTask {
		Context context;
		public LoginTask(Activity context, String method, Map<String, String> params) {
			super(context, method, params);
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			isloading = true;
			return super.doInBackground(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Any result other than the exact string SC_OK counts as a failure.
			if (!result.equals("SC_OK")) {
				Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, context.getString(R.string.login_success),Toast.LENGTH_SHORT).show();
				doit.doit();
			}
			// The flag is cleared on both branches so a later attempt can start.
			isloading = false;
		}
	}

}
