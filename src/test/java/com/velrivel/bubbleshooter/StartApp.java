/*
 * Renders the launch path to images under Robolectric's native graphics at 640×400 mdpi. Splash is
 * built and drawn first. The application is then polled for the activity that Splash started, and
 * that class is built from the same intent and drawn too. show draws each window's decor view into
 * an ARGB bitmap and writes it out as a PNG.
 */
package com.velrivel.bubbleshooter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the host does: creates the launcher activity, lets its timer run, creates the
 * activity it started, saves each screen as target/NAME.png and prints each activity's name. Not
 * part of the test run: README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
		show(activity);
		Intent next = null;
		// Polls every 100 ms, at most 100 times, about ten seconds in all; if nothing starts, next
		// stays null and the following line throws a NullPointerException.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		show(Robolectric.buildActivity(started, next).setup().get());
	}

	private static void show(Activity activity) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String name = activity.getClass().getSimpleName();
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException.
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(name);
	}
}
