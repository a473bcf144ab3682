/*
 * Settings screen that shows the app version and the current cache size, and wires rows for update
 * check, cache cleanup and sharing. The cache size is the sum of an image folder on external
 * storage and the image loader's cache directory, shown in megabytes. Clearing deletes that folder
 * recursively, clears the image loader's disc cache, and then recomputes the label so it reflects
 * the result.
 */
package com.ralnenix.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ralnenix.car.R;
import com.ralnenix.lib.Lib;
import com.ralnenix.lib.Update;

import java.io.File;
import java.text.DecimalFormat;

public class SystemSetting extends Activity{
	/**
	 * check_update is reused as a temporary for all three rows, so after onCreate it refers to the
	 * share row.
	 */
	LinearLayout check_update,clean_cache,share_app;
	TextView cv;
	TextView cache_text;	
	private String imgDir=Environment.getExternalStorageDirectory().getAbsolutePath()+"/car/images";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_ly);
		check_update=(LinearLayout)findViewById(R.id.check_update);
		check_update.setOnClickListener(new CheckUpdate());
		check_update=(LinearLayout)findViewById(R.id.clean_cache);
		check_update.setOnClickListener(new CleanCache());
		check_update=(LinearLayout)findViewById(R.id.share_app);
		check_update.setOnClickListener(new ShareApp());
		cv=(TextView)findViewById(R.id.cv);
		// The version code is formatted into the R.string.cv pattern.
		String string=String.format(getResources().getString(R.string.cv), Lib.getVersionCode(this));		
		cv.setText(string);
		cache_text=(TextView)findViewById(R.id.cache_text);
		String cache_value=getCache();
		cache_text.setText(cache_value);
		ImageView returnNormal = (ImageView)findViewById(R.id.return_normal);
		returnNormal.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SystemSetting.this.finish();
			}
		});
	}

	/**
	 * Treats the summed directory sizes as bytes and converts them to megabytes with two decimals,
	 * so 3145728 becomes "3.00" before being formatted into R.string.cache_value.
	 */
	private String getCache() {
		Resources resources=getResources();
		double size=Lib.getDirSize(new File(imgDir))+0.0;
		double size1=Lib.getDirSize(StorageUtils.getCacheDirectory(this));
		size=size+size1;
		size=size/(1024*1024);
		DecimalFormat df = new DecimalFormat("0.00");
		String filesize=df.format(size);
		String cache_value=String.format(resources.getString(R.string.cache_value), filesize);
		return cache_value;
	}
	/**
	 * Returns silently for a null, missing or non-directory argument; otherwise it deletes the
	 * plain files, recurses into subfolders, and removes the directory itself last, since a
	 * directory must be empty to be deleted.
	 */
	public void deleteDir(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
         
        for (File file : dir.listFiles()){
            if (file.isFile())
                file.delete(); 
            else if (file.isDirectory()) 
                deleteDir(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }
	class CheckUpdate implements View.OnClickListener {			
			@Override
			public void onClick(View arg0) {
				new Update(SystemSetting.this, 1);
			}
		}
	class CleanCache implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Removes the app's own image folder first, then the image loader's disc cache, so
			// both sources counted by getCache() are emptied.
			deleteDir(new File(imgDir));
			imageLoader.clearDiscCache();
			String cache_value=getCache();
			cache_text.setText(cache_value);
		}
		
	}
	class ShareApp implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String shareBody = getResources().getString(R.string.share_content_text);
			// Plain-text send intent; the chooser lets the user pick which installed app receives
			// the share text and subject.
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share));
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
		}
		
	}
}
