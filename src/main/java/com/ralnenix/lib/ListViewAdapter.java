/*
 * Binds a list of string maps, one per place, to rows of the common_item layout. Each row shows a
 * name, a "Tel:" line, a 24-hour badge, an authentication badge, a logo fetched by Universal Image
 * Loader, and the distance in kilometres from a reference point. The reference coordinates come
 * from setLatitude and setLongitude and default to 0,0, so they are set before rows are bound. The
 * adapter keeps the caller's list itself, and getCount reads its size on each call.
 */
package com.ralnenix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ralnenix.car.R;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter{
	Context context;
	List<HashMap<String, String>> data;
	double latitude;
	double longitude;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Caches a row's child views; it is stored as the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		TextView title;
		TextView content;
		ImageView listImg;	
		ImageView hours;
		ImageView fast;
		TextView d;
		ImageView renzheng;
	}
	public ListViewAdapter(Context context,List<HashMap<String, String>> data) { 
		this.context = context;
		this.data = data;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();  
		if (convertView == null) {	        
			convertView = LayoutInflater.from(context).inflate(R.layout.common_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);		
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.listImg = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.hours = (ImageView) convertView.findViewById(R.id.hours);
			holder.fast = (ImageView) convertView.findViewById(R.id.fast);
			holder.d = (TextView)  convertView.findViewById(R.id.d);
			holder.renzheng = (ImageView) convertView.findViewById(R.id.renzheng);
	    } else {
	        // A recycled row reuses the holder saved by an earlier call, so its views are found
	        // without inflating again.
	        holder = (ViewHolder) convertView.getTag();
	    }
		HashMap<String, String> map = data.get(position); 
		// Every map must hold "tfHoursEmergency", "isAuthenticate", "latitude" and "longitude"; a
		// missing key gives null here and the call throws NullPointerException.
		if (map.get("tfHoursEmergency").equals("true")) {
			holder.hours.setBackgroundResource(R.drawable.ic_common_24);
			// Both branches give the fast badge the same drawable; only the hours badge follows
			// the flag.
			holder.fast.setBackgroundResource(R.drawable.ic_common_sale_no);
		}else {
			holder.hours.setBackgroundResource(R.drawable.ic_common_24_no);
			holder.fast.setBackgroundResource(R.drawable.ic_common_sale_no);
		}
		
		if (map.get("isAuthenticate").equals("true")) {
			holder.renzheng.setBackgroundResource(R.drawable.ic_common_auth);
		}else {
			holder.renzheng.setBackgroundResource(R.drawable.ic_common_auth_no);
		}
		
		// Baidu GeoPoint takes integer microdegrees: latitude 31.2304 becomes 31230400, and the
		// cast truncates toward zero.
		GeoPoint p1LL = new GeoPoint((int) (latitude  * 1E6), (int) (longitude * 1E6));
		int tempLat = (int) (Double.parseDouble(map.get("latitude")) * 1E6);
		int tempLon = (int) (Double.parseDouble(map.get("longitude")) * 1E6);
		GeoPoint p2LL = new GeoPoint(tempLat,tempLon);	
		double distance = DistanceUtil.getDistance(p1LL,p2LL);

		// DistanceUtil gives metres, so dividing by 1000 gives km. "#.#" keeps at most one decimal
		// and drops a trailing zero: 2345 m gives "2.3 Km", 1000 m gives "1 Km".
		distance = distance / 1000;
		DecimalFormat df=new DecimalFormat("#.#");
		holder.d.setText(df.format(distance)+" Km");
		
		holder.title.setText(map.get("name")); 
		holder.content.setText("Tel:" + map.get("telephone"));
		
		// The stored path is relative and gets the image_host string prefixed. With no path the
		// loader is still called with null, so a recycled row does not keep the previous place's
		// logo.
		String imgUrl = map.get("listImgUrl");
		if(!Lib.isEmpty(imgUrl)){
			String host = context.getString(R.string.image_host);
			imgUrl = host + imgUrl;
			imageLoader.displayImage(imgUrl, holder.listImg, animateFirstListener);
		}else{
			imageLoader.displayImage(null,holder.listImg, animateFirstListener);
		}
		// Set after binding, for new and recycled rows alike.
		convertView.setTag(holder); 
		convertView.setVisibility(View.VISIBLE);
	    return convertView;
	}
	
	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public Object getItem(int position) {	
		return position;
	}
    @Override
    public int getCount() {
        return data.size();
    }
    
	/**
	 * Fades an image in the first time its URI finishes loading. The URI list is static and
	 * synchronized, so it is shared by every adapter instance, and nothing here clears it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade runs for 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Only stores the value; rows read it when they are next bound.
	 */
	public void setLatitude(double lat){
		latitude = lat;
	}
	
	public void setLongitude(double lng){
		longitude = lng;
	}
}
