package com.ralnenix.car;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ralnenix.server.ServerStandIn;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test support: the server stand-in on this machine, the app's permissions, the device position, waiting. */
public final class Stand {
	static {
		ServerStandIn.start(18080, new File("stubs/seed.json"));
	}

	private Stand() {
	}

	/** Starts the stand-in once, grants the manifest's permissions and returns the app. */
	public static CarApp app() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(perms);
		return (CarApp) app;
	}

	/** Sets the device position that the platform's LocationManager reports. */
	public static void position(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setLastKnownLocation(provider, l);
		}
	}

	/** Holds the AsyncTask queue until the latch is counted down: tasks queued meanwhile have not begun. */
	public static CountDownLatch holdTasks() {
		final CountDownLatch go = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				go.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return go;
	}

	/** Waits, without running the main looper, until the AsyncTasks queued so far have done their background work. */
	public static void tasksDone() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue("timed out", done.await(15, TimeUnit.SECONDS));
	}

	/** Runs the main looper until the condition holds (real HTTP answers on other threads). */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
