/*
 * Shared Robolectric setup and helpers: device puts the emulated device on a connected wifi
 * network, runs background tasks inline and gives every media source a duration, reset restores
 * the ad and store statics that tests change, and the rest idle the main looper, build touch
 * events and reach private members by reflection.
 */
package com.selvoro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;

import com.selvoro.settings.MyApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** What the tests share: a device on wifi whose ad hosts do not answer, and ways to wait and reach in. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Background downloads run at once (the ad hosts do not answer here); media files can be played. */
	public static void device() {
		// AsyncTask work runs on the calling thread, so a test sees its result without waiting.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Set by reflection so that getTypeName on this network info returns "WIFI".
		ReflectionHelpers.setField(networkInfo, "mTypeName", "WIFI");
		shadowOf(connectivityManager).setActiveNetworkInfo(networkInfo);
		// Every data source prepares with a 1000 ms duration and no delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ReflectionHelpers.setStaticField(com.selvoro.marketing.VideoAd.class, "timeLastConnected", 0L);
	}

	public static void reset() {
		MyApplication.setAds(true);
		// Tests that switch the store get GOOGLE back after each one.
		MyApplication.store = MyApplication.Store.GOOGLE;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for work of another thread that posts to the main thread. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds; it then returns without failing, so the
		// caller's own assertions report the timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// Takes the first method with this name and argument count, searching the class
				// before its superclasses; argument types are not compared.
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static Object readField(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static MotionEvent down() {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
	}

	public static MediaPlayer preparedPlayer(String uri) throws Exception {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(uri);
		mediaPlayer.prepare();
		return mediaPlayer;
	}
}
