package com.ralnenix.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.car.R;
import com.ralnenix.car.model.Model;
import com.ralnenix.lib.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	private SettingAdapter adapter;
	/**
	 * Each map holds the six string fields of one target, with "" standing in for any field the
	 * response leaves null or omits.
	 */
	private List<HashMap<String, String>> appData = new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_ly);
		listView = (ListView) findViewById(R.id.list_view);
		adapter = new SettingAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// A 25-pixel divider made fully transparent leaves a blank gap between rows.
		listView.setDividerHeight(25);
		listView.getDivider().setAlpha(0);
		
		ImageView returnNormal = (ImageView) findViewById(R.id.return_normal); 
		returnNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//联网 获得application
		new AppData(this,"/v1/apprecommends",null).execute("doGet",null,null);  
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * Reuses row views through a ViewHolder stored as the view's tag, so findViewById runs only
	 * when a row is first inflated.
	 */
	class SettingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return appData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(App.this).inflate(R.layout.app_ly_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv);
				holder.title = (TextView) convertView.findViewById(R.id.tv);
				holder.download = (Button) convertView.findViewById(R.id.button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// bind on every call so recycled rows show and download their own item
			holder.download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry is looked up at tap time, so if appData was rebuilt since binding,
					// the tap reads whatever now sits at that index.
					HashMap<String, String> map = appData.get(position);
					if(map.get("downloadUrl").startsWith("http://")){
						Uri uri = Uri.parse(map.get("downloadUrl"));  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(it);
					}else{
						Toast.makeText(App.this, "无法解析下载地址", Toast.LENGTH_SHORT).show(); 
					}
				}
			});
			
			// A missing name shows as blank text, and a missing logo leaves the URL as just the
			// host string.
			HashMap<String, String> map = appData.get(position);
			holder.title.setText(map.get("name"));
			
			String host = getString(R.string.image_host);
			String url =host+map.get("logoImgUrl");
			imageLoader.displayImage(url,  holder.icon);
			
			convertView.setVisibility(View.VISIBLE);
			return convertView;
		}

		private class ViewHolder {
			Button download;
			ImageView icon;
			TextView title;
		}
	}

	/**
	 * Passes the endpoint path and optional parameters to BaseAsyncTask, which runs the request in
	 * doInBackground and exposes the parsed JSON through getJsNet.
	 */
	class AppData extends BaseAsyncTask {  
		public AppData(Activity context,String method,Map<String, String> params) {  
			super(context,method,params);  
		}  

		@ Override  
		protected String doInBackground(String... params) {
			return super.doInBackground(params);  
		}  

		@Override  
		protected void onPostExecute(String result) {
 
			// When getJsNet yields nothing, the list is left as it was, which is empty on first
			// load.
			if(getJsNet()!=null){
				JSONObject jsonObject = getJsNet();
				addDataToMap(jsonObject);
				adapter.notifyDataSetChanged();
			}
			
		}  
	}  
	
	/**
	 * Clears appData, copies the paging fields "start", "count" and "total" into a Model, then
	 * turns each element of "targets" into a map. If any of the four top-level keys is missing,
	 * the JSONException is caught and the list stays empty.
	 */
	private void addDataToMap(JSONObject jsonObject) {
		appData.clear();
		Model model = new Model();
		try {
			String start = jsonObject.get("start").toString();
			model.setStart(start);
			String count = jsonObject.get("count").toString();
			model.setCount(count);
			String total = jsonObject.get("total").toString();
			model.setTotal(total);
			String targetsText = jsonObject.get("targets")
					.toString(); 
			model.setTargets(new JSONArray(targetsText));
			for (int i = 0; i < model.getTargets().length(); i++) {
				JSONObject target = (JSONObject) model.getTargets().get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// isNull is true for both an absent key and a JSON null, so {"id":5,"name":null}
				// yields id "5" and name "".
				if(!target.isNull("id")){
					map.put("id", target.getString("id"));  
				}else{
					map.put("id", "");
				}
				if(!target.isNull("name")){
					map.put("name", target.getString("name"));  
				}else{
					map.put("name", "");
				}
				
				if(!target.isNull("summary")){
					map.put("summary", target.getString("summary"));  
				}else{
					map.put("summary", "");
				}
				
				if(!target.isNull("logoImgUrl")){
					map.put("logoImgUrl", target.getString("logoImgUrl"));  
				}else{
					map.put("logoImgUrl", "");
				}
				
				if(!target.isNull("downloadUrl")){
					map.put("downloadUrl", target.getString("downloadUrl"));  
				}else{
					map.put("downloadUrl", "");
				}
				
				if(!target.isNull("content")){
					map.put("content", target.getString("content")); 
				}else{
					map.put("content", "");
				}
				
				appData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
}
