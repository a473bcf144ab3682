/*
 * Checks the server for a newer app build and, if the user agrees, downloads the APK to external
 * storage and opens the package installer. The constructor starts Contrast, which fetches JSON
 * with url, summary and ver; when ver is non-empty and differs from the local version code, this
 * dialog is shown with update and later buttons. Choosing update shows a spinner and runs
 * GetFileTask on host plus the fetched url. Cancel_Tag, set when the spinner is cancelled or the
 * download fails, stops the copy loop and keeps the installer from opening.
 */
package com.ralnenix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.ralnenix.car.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class Update extends AlertDialog implements DialogInterface.OnClickListener {
	public Boolean tag = false;
	public Toast toast;
	private Context context;
	private Boolean Cancel_Tag = false;
	private ProgressDialog pBar;
	private String downLoadApkUrl="";
	private String serverVer = "";
	private String summary = "";
	private String apkName = "car.apk";
	private String localVer = "";
	private String method = "/apk/update/com.ralnenix.car";
	private String url = "";
	private String host;
	/**
	 * When it is 1, a check that finds the same version shows a toast; any other value stays
	 * silent in that case.
	 */
	private int type = 0;

	public Update(Context context, int type) {
		super(context);
		this.context = context;
		this.localVer = Lib.getVersionCode(context);
		this.host = context.getString(R.string.image_host);
		this.url = host + method;
		this.type = type;
		autoCheck();
	}

	public void autoCheck() {
		// With no network, no request is made and no prompt appears.
		if (Lib.getNetworkInfo(context)) {
			new Contrast().execute(null, null, null);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			pBar = new ProgressDialog(context);
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍候...");
			pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					tag = false;
					Cancel_Tag = true;
				}
			});
			pBar.show();
			// url is reused: after the check it switches from the version endpoint to the download
			// address.
			this.url = host + downLoadApkUrl;
			downFile(this.url);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			tag = false;
			break;
		default:
			break;
		}

	}

	private void downFile(String url) {
		new GetFileTask().execute(url, null, null);
	}

	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), this.apkName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Reads 1024-byte chunks until end of stream, so a 2500-byte body arrives as 1024, 1024 and
	 * 452; the input stream is closed even when a read throws.
	 */
	public byte[] readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
		} finally {
			inputStream.close();
		}
		return out.toByteArray();
	}

	private class Contrast extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			HttpClientFactory httpClientFactory = new HttpClientFactory(context);
			HttpClient httpClient = httpClientFactory.getDefaultClient();
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					InputStream inputStream = httpResponse.getEntity()
							.getContent();
					String jsonSrc = new String(readStream(inputStream));
					JSONObject jsonObject = new JSONObject(jsonSrc);
					// ver is read last, so serverVer is non-empty only when all three keys parsed,
					// which is the condition onPostExecute tests.
					downLoadApkUrl = jsonObject.getString("url");
					summary = jsonObject.getString("summary");
					serverVer = jsonObject.getString("ver");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!serverVer.equals("") && !serverVer.equals(localVer)) {
				setButton(context.getText(R.string.update),
						Update.this);
				setButton2(context.getText(R.string.update_later),
						Update.this);
				setMessage(context.getString(R.string.new_version));
				setTitle(R.string.update_soft);
				// The cast requires the context to be an Activity; the prompt is not shown while
				// it is finishing, but tag is still set.
				if (!((Activity) context).isFinishing()) {
					show();
				}
				tag = true;
			} else if (type == 1 && !serverVer.equals("")) {
				Toast.makeText(context, "您已是最新版本", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private class GetFileTask extends AsyncTask<String, Void, InputStream> {
		@Override
		protected InputStream doInBackground(String... params) {
			InputStream inputStream = null;
			long seek = 0;
			try {
				File file = new File(Environment
						.getExternalStorageDirectory().toString(), apkName);
				// Any earlier download is deleted first, so a shorter new file is never mixed with
				// older bytes.
				if (file.exists()) {
					file.delete();
				}
				HttpClientFactory httpClientFactory = new HttpClientFactory(
						context);
				HttpClient httpClient = httpClientFactory.getDefaultClient();
				// Only spaces are escaped, so "car v2.apk" becomes "car%20v2.apk".
				String noblank = params[0].replace(" ", "%20");
				HttpGet httpGet = new HttpGet(noblank);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				StatusLine statusLine = httpResponse.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					inputStream = httpResponse.getEntity().getContent();
				} else {
					// A non-200 status goes to the catch below, like any other failure.
					throw new IOException("download failed: " + statusLine);
				}
				if (inputStream != null) {
					file.createNewFile();
					RandomAccessFile out = new RandomAccessFile(file, "rw");
					try {
						out.seek(seek);
						byte[] buffer = new byte[1024];
						int len = -1;
						// The flag is checked before each chunk, so a cancel stops writing within
						// one read and the partial file stays on disk.
						while ((len = inputStream.read(buffer)) != -1
								&& !Cancel_Tag) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
						inputStream.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Marks the failure so that onPostExecute does not launch the installer.
				Cancel_Tag = true;
				if (pBar != null && pBar.isShowing()) {
					pBar.dismiss();
				}
			}
			return inputStream;
		}

		@Override
		protected void onPostExecute(InputStream result) {
			tag = false;
			// The installer opens only when nothing set Cancel_Tag.
			if (!Cancel_Tag) {
				if (pBar != null && pBar.isShowing()) {
					pBar.dismiss();
				}
				update();
			}
			super.onPostExecute(result);
		}
	}

}
