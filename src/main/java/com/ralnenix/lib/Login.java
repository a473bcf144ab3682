/*
 * Builds the sign-in dialog and, from it, a sign-up dialog, and sends each form to the server
 * through BaseAsyncTask subclasses. alert() inflates the login layout and ties the auto-login
 * toggle to the shared preference "auto_login". When that toggle is on, submitting stores the name
 * and the DES.encrypt result of the password before a LoginTask starts. The host's Doit gets
 * doit() after a successful login, or exit() when the dialog is dismissed without one, because the
 * dismiss listener reads islogin, which only LoginTask sets.
 */
package com.ralnenix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnenix.car.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/*
 * 登录对话框
 */
public class Login {
	SharedPreferences preferences;
	/**
	 * Written only by LoginTask.onPostExecute; the dismiss listener reads it to decide whether to
	 * call doit.exit().
	 */
	boolean islogin = false;
	Doit doit;
	Brand brandC;
	/**
	 * Raised when a LoginTask is built or a Register request starts, and cleared in either task's
	 * onPostExecute; while it is true, the login button starts no new request.
	 */
	private boolean isloading = false;
	private Activity context;
	Dialog login_builder, register_builder;
	/**
	 * Latest login request, kept so that dismissing the dialog can abort it; it is null until the
	 * first accepted submit.
	 */
	LoginTask loginTask;
	private String imgDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/car/images";

	/**
	 * Takes an Activity because the dialogs and tasks are built on it and alert() checks
	 * isFinishing() on it.
	 */
	public Login(Activity context, Doit doit) {
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.doit = doit;

	}

	/**
	 * Creates views and dialogs, so it must be called on the UI thread; each call builds a fresh
	 * dialog and replaces login_builder.
	 */
	public void alert() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.login, null, false);
		login_builder = new MyDialog(context);
		login_builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		login_builder.setContentView(view);
		login_builder.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Runs on every dismissal, including the one LoginTask triggers on success; islogin is
		// already true then, so exit() is skipped, while a plain close aborts any pending request
		// and tells the host to exit.
		login_builder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (loginTask != null) {
					loginTask.httpAbort();
				}
				if (!islogin) {
					doit.exit();
				}
			}
		});
		// Showing a dialog for a finishing Activity can throw, so the dialog is not shown then,
		// though the listeners below are still wired.
		if (context != null && !context.isFinishing()) {
			login_builder.show();
		}
		final ImageView login_off = (ImageView) view
				.findViewById(R.id.auto_login_off);
		final ImageView login_on = (ImageView) view
				.findViewById(R.id.auto_login_on);
		// Exactly one of the two images is visible, and it mirrors the stored preference, which
		// defaults to off.
		boolean isAutoLogin = preferences.getBoolean("auto_login", false);
		if (isAutoLogin) {
			login_on.setVisibility(view.VISIBLE);
			login_off.setVisibility(view.GONE);
		} else {
			login_off.setVisibility(view.VISIBLE);
			login_on.setVisibility(view.GONE);
		}

		// commit() saves the new value at once, so the login handler below reads it on its next
		// tap.
		login_on.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login_on.setVisibility(view.GONE);
				login_off.setVisibility(view.VISIBLE);
				Editor edit = preferences.edit();
				edit.putBoolean("auto_login", false);
				edit.commit();
			}
		});

		login_off.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login_off.setVisibility(view.GONE);
				login_on.setVisibility(view.VISIBLE);
				Editor edit = preferences.edit();
				edit.putBoolean("auto_login", true);
				edit.commit();
			}
		});

		Button register = (Button) view.findViewById(R.id.register);
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});

		Button register_help = (Button) view.findViewById(R.id.register_help);
		register_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("服务条款");
				builder.setMessage(R.string.terms_of_service);
				builder.setNegativeButton("确定", null);
				builder.show();
			}
		});

		Button login = (Button) view.findViewById(R.id.login);
		final EditText nameE = (EditText) view.findViewById(R.id.name);
		final EditText pwdE = (EditText) view.findViewById(R.id.pwd);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				String name = nameE.getText().toString();
				String pwd = pwdE.getText().toString();

				// An empty name or password stops here with a toast: nothing is stored and no
				// request is sent.
				if (name.equals("") || pwd.equals("")) {
					Toast.makeText(context, "账号或密码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				params.put("name", name);
				params.put("pwd", pwd);

				boolean isAutoLogin = preferences.getBoolean("auto_login",
						false);
				// The credentials are saved before the request runs, whatever its outcome; if
				// encrypt throws, nothing is saved but the login still goes ahead.
				if (isAutoLogin) {
					try {
						DES des = new DES();
						String key = des.encrypt(pwd);
						Editor editor = preferences.edit();
						editor.putString("pwd", key);
						editor.putString("name", name);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A tap while isloading is true is ignored; otherwise the form is posted to
				// "/v1/user" with "doPost".
				if (!isloading) {
					loginTask = new LoginTask(context, "/v1/user", params);
					loginTask.execute("doPost", null, null);
				}
			}
		});
	}

	/*
	 * 注册对话框
	 */
	private void register() {
		// Builds the sign-up dialog over the login one; a new Brand is created each time, and its
		// brandString is read as the chosen brand at submit.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.register, null);
		register_builder = new MyDialog(context);
		register_builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		register_builder.setContentView(view);
		brandC = new Brand(context);
		final Button brand = (Button) view.findViewById(R.id.brand);
		final EditText name, pwd, pwdcfm, nick, plate;
		name = (EditText) view.findViewById(R.id.name);
		pwd = (EditText) view.findViewById(R.id.pwd);
		pwdcfm = (EditText) view.findViewById(R.id.pwdcfm);
		nick = (EditText) view.findViewById(R.id.nick);
		plate = (EditText) view.findViewById(R.id.plate);

		final ImageView brand_iv = (ImageView) view.findViewById(R.id.brand_iv);
		brand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				brandC.selectBrand(brand_iv, brand);
			}
		});
		Button finish = (Button) view.findViewById(R.id.finish);
		finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				String nameV, pwdV, pwdcfmV, nickV, plateV;
				nameV = name.getText().toString();
				pwdV = pwd.getText().toString();
				pwdcfmV = pwdcfm.getText().toString();
				nickV = nick.getText().toString();
				plateV = plate.getText().toString();
				// Checks run in order and only the first failure is shown: required fields (the
				// plate is optional), then forbidden characters in the name, password,
				// confirmation and nickname, then matching passwords. For example, a fully filled
				// form with the name "a!b" shows only the username toast.
				if (isEmpty(brandC.brandString) || isEmpty(nameV)
						|| isEmpty(pwdV) || isEmpty(pwdcfmV) || isEmpty(nickV)) {
					Toast.makeText(context, "*为必填信息", Toast.LENGTH_SHORT).show();
				} else if (StringFilter(nameV)) {
					Toast.makeText(context, "请输入合法的用户名", Toast.LENGTH_SHORT)
							.show();
				} else if (StringFilter(pwdV)) {
					Toast.makeText(context, "请输入合法的密码", Toast.LENGTH_SHORT)
							.show();

				} else if (StringFilter(pwdcfmV)) {
					Toast.makeText(context, "请输入合法的确认密码", Toast.LENGTH_SHORT)
							.show();
				} else if (StringFilter(nickV)) {
					Toast.makeText(context, "请输入合法的昵称", Toast.LENGTH_SHORT)
							.show();
				} else if (!pwdV.equals(pwdcfmV)) {

					Toast.makeText(context, "密码与确认密码不同", Toast.LENGTH_SHORT)
							.show();
				} else {
					params.put("name", nameV);
					params.put("pwd", pwdV);
					params.put("pwdcfm", pwdcfmV);
					params.put("nick", nickV);
					params.put("brand", brandC.brandString);
					params.put("plate", plateV);
					// Only a form that passes every check is posted, to "/v1/users"; the login
					// dialog stays open underneath.
					Register register = new Register(context, "/v1/users",
							params);
					register.execute("doPost", null, null);
				}
			}
		});

		register_builder.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		register_builder.show();

	}

	/**
	 * Treats null and "" the same; text made only of spaces counts as not empty.
	 */
	public boolean isEmpty(String str) {
		if (str == null) {
			return true;
		}
		if (str.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when str holds at least one character from the class, which covers ASCII and
	 * full-width punctuation; letters, digits, spaces, '_' and '-' pass. For example, "abc_1"
	 * gives false and "abc@1" gives true.
	 */
	public boolean StringFilter(String str) {
		// 是否包含特殊字符
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？·]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * Posts the login form, and on the UI thread either finishes the login or reports a known
	 * server error.
	 */
	class LoginTask extends BaseAsyncTask {
		Context context;

		public LoginTask(Activity context, String method,
				Map<String, String> params) {
			super(context, method, params);
			this.context = context;
			// Raised on the UI thread, so a second tap before this request runs sends nothing.
			isloading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the exact result "SC_OK" counts as success; the dialog is dismissed before
			// doit() runs, so the dismiss listener already sees islogin as true.
			if (result.equals("SC_OK")) {
				islogin = true;
				login_builder.dismiss();
				Toast.makeText(context, context.getString(R.string.login_success),
						Toast.LENGTH_SHORT).show();
				doit.doit();
			} else {
				islogin = false;
				// Only the msg value "target_not_found" produces a toast; every other failure
				// leaves the dialog open with no message.
				if (this.getJsNet() != null && !this.getJsNet().isNull("msg")) {
					try {
						if (this.getJsNet().get("msg").toString()
								.equals("target_not_found")) {
							Toast.makeText(context, R.string.login_error,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Cleared on both outcomes so the login button works again.
			isloading = false;
		}
	}

	/**
	 * Host callbacks: doit() after a successful login, exit() when the login dialog closes without
	 * one.
	 */
	public interface Doit {
		public void doit();

		public void exit();
	}

	/**
	 * Posts the sign-up form; only "SC_CREATED" closes the sign-up dialog, and a msg of
	 * "user_exist" shows its own toast.
	 */
	class Register extends BaseAsyncTask {
		public Register(Activity context, String method,
				Map<String, String> params) {
			super(context, method, params);

		}

		@Override
		protected String doInBackground(String... params) {
			isloading = true;
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("SC_CREATED")) {
				register_builder.dismiss();
				Toast.makeText(Login.this.context, Login.this.context.getString(R.string.registe_success),
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					if (this.getJsNet() != null
							&& !this.getJsNet().isNull("msg")
							&& this.getJsNet().get("msg").toString()
									.equals("user_exist")) {
						Toast.makeText(Login.this.context, R.string.user_exist,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			isloading = false;
		}

	}

	/**
	 * Dialog whose window resizes around the soft keyboard and opens with the keyboard hidden;
	 * both modes are set in onCreate, before super.onCreate.
	 */
	class MyDialog extends Dialog {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			getWindow()
					.setSoftInputMode(
							LayoutParams.SOFT_INPUT_ADJUST_RESIZE
									| LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			super.onCreate(savedInstanceState);
		}

		public MyDialog(Context context, int theme) {
			super(context, theme);
		}

		public MyDialog(Context context) {
			super(context);
		}

	}

}
