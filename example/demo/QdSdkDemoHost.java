package demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;

import cn.obvifen.sdk.QdSdkDemo;
import standin.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The demo app's start: plays the device for QdSdkDemo in Robolectric, with the platform server
 * stand-in running. Reads steps (from -Dsteps=FILE, else standard input), one a line:
 * click NAME | type NAME TEXT | back | wait MS | shot FILE. After each step it prints the top
 * window and any new toast; at the end it saves the top window as target/demo.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QdSdkDemoHost {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(QdSdkDemoHost.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		PlatformServer.start();
		Activity demo = Robolectric.buildActivity(QdSdkDemo.class).setup().get();
		String steps = System.getProperty("steps", "");
		BufferedReader in = new BufferedReader(steps.isEmpty() ? new InputStreamReader(System.in) : new FileReader(steps));
		settle(1000);
		report("start");
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split(" ", 3);
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			if (w[0].equals("click")) find(w[1]).performClick();
			else if (w[0].equals("type")) ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
			else if (w[0].equals("back")) top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
			else if (w[0].equals("shot")) shot(w[1]);
			settle(w[0].equals("wait") ? Integer.parseInt(w[1]) : 500);
			report(line.trim());
		}
		shot("target/demo.png");
	}

	/** Runs the main looper while background requests finish. */
	private static void settle(int ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastToast;

	private static void report(String step) {
		System.out.println("> " + step + "  [top window: " + top().getClass().getSimpleName() + " " + top().getContext().getClass().getSimpleName() + "]");
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) System.out.println("  toast: " + toast);
		lastToast = toast;
	}

	private static View top() {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
	}

	/** A view of the top-most window that has it, by resource name. */
	private static View find(String name) {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
			int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
			View v = id == 0 ? null : root.findViewById(id);
			if (v != null) return v;
		}
		throw new IllegalArgumentException("no view " + name + " on screen");
	}

	/** Draws every window, bottom to top, into one PNG. */
	private static void shot(String file) throws Exception {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		View base = WindowManagerGlobal.getInstance().getRootView(names[0]);
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (String n : names) {
			View v = WindowManagerGlobal.getInstance().getRootView(n);
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			v.draw(canvas);
			canvas.restore();
		}
		new File(file).getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + file);
	}
}
