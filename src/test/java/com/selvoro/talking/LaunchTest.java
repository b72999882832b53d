/*
 * Drives the app as the launcher would, through Robolectric. It resolves the package's launch
 * intent, builds that activity, clicks its start button and checks that the next started activity
 * is MainActivity. The decor view of each screen is drawn into a bitmap and saved as a PNG.
 * device() sets up the shared test state and reset() clears it after each test.
 */
package com.selvoro.talking;

import static com.selvoro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does: the manifest's launcher, then its start button; a PNG of each
 * screen is written under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchTest {

	@After
	public void tearDown() {
		// Clears what device() set up, so the next test starts from a fresh state.
		reset();
	}

	@Test
	public void launcherLeadsToTheTalkingCharacter() throws Exception {
		device();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class comes from the resolved intent, so the test follows whichever activity the
		// manifest marks as launcher; setup() creates, starts and resumes it, so its views are
		// laid out before the screenshot.
		Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		screenshot(start, "start");

		start.findViewById(com.selvoro.talking.talkingprincessfarmvillage.R.id.ImageViewStartButton).performClick();
		// The click only records the started intent; the target activity is built from it on the
		// next line.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		screenshot(main.get(), "main");
		main.pause().stop().destroy();
	}

	static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Width and height come from layout at the configured 360x640 dp; a zero size would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
