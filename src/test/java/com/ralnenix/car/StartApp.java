package com.ralnenix.car;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README): launches the manifest's launcher activity in Robolectric, with the server
 * stand-in and the manifest's permissions, saves target/home.png and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CarApp app = Stand.app();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first launcher match; a manifest with none throws IndexOutOfBoundsException
		// here.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Class.forName(launcher.activityInfo.name);
		// visible attaches the window so the views are laid out and have a size to draw.
		Activity activity = Robolectric.buildActivity(cls, main).setup().visible().get();
		final View root = activity.getWindow().getDecorView();
		Stand.until(() -> pages(root) > 0);
		// The pause lets images requested for the pages finish, and the extra idle runs their
		// results on the main looper before drawing.
		Thread.sleep(1500);
		Stand.until(() -> true);
		// createBitmap throws when the root has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.activityInfo.name + ", screenshot target/home.png, focus images: " + pages(root));
		print(root);
	}

	private static int pages(View v) {
		// A pager with an adapter counts its pages and is not descended into; the counts of all
		// pagers found are summed.
		if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
			return ((ViewPager) v).getAdapter().getCount();
		}
		int n = 0;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += pages(((ViewGroup) v).getChildAt(i));
			}
		}
		return n;
	}

	private static void print(View v) {
		// A view that is not visible is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
