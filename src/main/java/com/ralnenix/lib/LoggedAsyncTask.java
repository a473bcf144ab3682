/*
 * Fetches a user record from the server in the background. doInBackground runs doGet, which sends
 * a GET to the host string resource plus "/v1/user" through the application's shared
 * DefaultHttpClient and parses the reply as JSON. It fills a User on HTTP 200 and an Error model
 * otherwise. The task returns "SC_OK" on success and an empty string in every other case; callers
 * then read getUser or getError, and httpAbort can cancel the request in flight.
 */
package com.ralnenix.lib;

import android.app.Activity;
import android.os.AsyncTask;

import com.ralnenix.car.CarApp;
import com.ralnenix.car.R;
import com.ralnenix.car.model.CarBrand;
import com.ralnenix.car.model.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggedAsyncTask extends AsyncTask<String, Void, String>{
	private CarApp myApplication;
	private String method ="/v1/user";	
	private String host = "";
	/**
	 * Stays "" unless a 200 response arrived whose body parsed as a JSON object.
	 */
	private String result = "";
	private HttpGet httpGet;
	private User user;
	private com.ralnenix.car.model.Error error;
		
	/**
	 * Host and application are taken from the activity here; getApplication must return a CarApp
	 * or the cast throws ClassCastException.
	 */
	public LoggedAsyncTask(Activity con){
		host =  con.getString(R.string.host);
		myApplication = (CarApp) con.getApplication();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {		
		super.onPostExecute(result);	
	}
	
	/**
	 * Runs on the worker thread; the returned string goes to onPostExecute.
	 */
	@Override
	protected String doInBackground(String... params) {
		doGet();
		return result;
	}
	
	protected void doGet()  {
		DefaultHttpClient httpClient = myApplication.getDefaultHttpClient();
		String url =host + method;
		System.out.println(url);
		httpGet = new HttpGet(url);
		JSONObject jsNet;
		try {
			// Blocks until the server answers; any IOException, including one from an aborted
			// request, is printed, and result stays "".
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			System.out.println("getStatusCode = " + status);
			InputStream inputStream = httpResponse.getEntity().getContent();
			// The body is read and parsed before the status is checked, so error replies must also
			// be JSON. Otherwise a JSONException leaves both user and error null. Bytes are
			// decoded with the platform default charset.
			String jsonSrc = new String(readStream(inputStream));
			jsNet = new JSONObject(jsonSrc);
			if(status == HttpStatus.SC_OK){
				result = "SC_OK";
				userToMap(jsNet);
			}else{
				errorToMap(jsNet);
			}		
			System.out.println(jsNet);
		} catch (ClientProtocolException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fields are read in order code, msg, request; get throws for a missing key, so a missing msg
	 * leaves request unset in a partly filled Error.
	 */
	private void errorToMap(JSONObject jsonObject){
		error = new com.ralnenix.car.model.Error();
		try {
			error.setCode(jsonObject.get("code").toString());
			error.setMsg(jsonObject.get("msg").toString());
			error.setRequest(jsonObject.get("request").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each field is copied only when present and not JSON null, since isNull is also true for
	 * absent keys; missing fields simply stay unset on the User.
	 */
	private void userToMap(JSONObject jsonObject){
		user = new User();
		try {
			if(!jsonObject.isNull("id")){
				String id = jsonObject.get("id").toString();	
				user.setId(id);
			}
			if (!jsonObject.isNull("nick")){
				String nick = jsonObject.get("nick").toString();	
				user.setNick(nick);
			}
			if (!jsonObject.isNull("name")){
				String name = jsonObject.get("name").toString();	
				user.setName(name);
			}
			if (!jsonObject.isNull("birthday")){			
				String birthday = jsonObject.get("birthday").toString();
				user.setBirthday(birthday);
			}
			if (!jsonObject.isNull("phone")){
				String phone = jsonObject.get("phone").toString();
				user.setPhone(phone);
			}
			if (!jsonObject.isNull("plate")){
				String plate = jsonObject.get("plate").toString();
				user.setPlate(plate);
			}
			if (!jsonObject.isNull("address")){
				String address = jsonObject.get("address").toString();
				user.setAddress(address);
			}
			if (!jsonObject.isNull("gender")){
				String gender = jsonObject.get("gender").toString();
				user.setGender(gender);
			}
			if (!jsonObject.isNull("fullname")){
				String fullname = jsonObject.get("fullname").toString();
				user.setFullname(fullname);
			}
			if (!jsonObject.isNull("mobile")){
				String mobile = jsonObject.get("mobile").toString();
				user.setMobile(mobile);
			}
			if (!jsonObject.isNull("carBrand")){
				// carBrand is re-parsed from its string form; if it is not an object, the
				// JSONException ends the method, and fields set before it remain.
				JSONObject jobj = new JSONObject(jsonObject.get("carBrand").toString()) ;
				CarBrand carBrand =new CarBrand();
				if(!jobj.isNull("id")){
					carBrand.setId(jobj.getString("id"));
				}
				if(!jobj.isNull("name")){
					carBrand.setName(jobj.getString("name"));
				}
				user.setCarBrand(carBrand);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * httpGet is null until doGet runs, so calling this earlier does nothing.
	 */
	public void httpAbort(){
		if(httpGet != null){
			httpGet.abort();
		}		
	}
	
	/**
	 * Reads to end of stream and closes it; an IOException goes to the caller.
	 */
	public  byte[] readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while((len = inputStream.read(buffer)) != -1){
				out.write(buffer,0,len);
			}
			out.close();
		} finally {
			// The finally block closes the input even when a read throws.
			inputStream.close();
		}
		return out.toByteArray();		
	}

	/**
	 * Both getters return null until doGet finishes; a run fills at most one of them, chosen by
	 * the status code, so read them after the task completes.
	 */
	public com.ralnenix.car.model.Error getError() {
		return error;
	}
	public User getUser() {
		return user;
	}
}
