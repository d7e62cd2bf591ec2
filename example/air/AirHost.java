package air;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.adobe.air.BaseContext;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorratro.extension.DorraTroExtension;
import com.obvifen.platinfo.api.TestActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The AIR extension's start: plays the AIR runtime for DorraTroExtension in a Robolectric-hosted
 * Activity (TestActivity), with the platform server stand-in running. Reads lines (from
 * -Dsteps=FILE, else standard input): a JSON call {"action":...,"params":{...}} to "ANEUtils", or a
 * host step: pause | resume | stop | restart | click NAME (a view's resource name or its text) | type NAME TEXT | back | wait MS | shot FILE.
 * Prints each returned value, status event, started activity or service, stand-in order and new toast; activities and
 * services the SDK starts are brought up, services it stops are destroyed. The device's external
 * storage is mounted, as a phone's is. At the end it saves the windows, top one last, as target/air.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirHost {

	public static ActivityController<TestActivity> host;
	public static BaseContext context;
	public static FREFunction function;
	/** "code level" of every status event, in order. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) {
		run(AirHost.class);
	}

	/** Runs a start's test method as a program: prints a failure's trace, exits 0 or 1. */
	public static void run(Class<?> start) {
		Result result = JUnitCore.runClasses(start);
		for (Failure f : result.getFailures()) System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The host Activity, then the extension, its context and "ANEUtils", as the AIR runtime makes them. */
	public static void start() {
		PlatformServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// frames only as the clock moves on, so the login spinner's endless animation cannot hold idle()
		ShadowChoreographer.setPaused(true);
		events.clear();
		host = Robolectric.buildActivity(TestActivity.class).setup();
		FREContext.activity = host.get();
		FREContext.statusListener = (code, level) -> {
			events.add(code + " " + level);
			System.out.println("  event " + code + " " + level);
		};
		DorraTroExtension extension = new DorraTroExtension();
		extension.initialize();
		context = (BaseContext) extension.createContext("");
		function = context.getFunctions().get("ANEUtils");
	}

	public static String call(String json) {
		FREObject result = function.call(context, new FREObject[] { FREObject.newObject(json) });
		return result == null ? null : result.getAsString();
	}

	/** Moves the host Activity through a lifecycle step and forwards it to the context's hook. */
	public static void lifecycle(String step) {
		if (step.equals("pause")) {
			host.pause();
			context.extensionOnPause();
		} else if (step.equals("resume")) {
			host.resume();
			context.extensionOnResume();
		} else if (step.equals("stop")) {
			host.stop();
			context.extensionOnStop();
		} else if (step.equals("restart")) {
			host.restart();
			context.extensionOnRestart();
			context.extensionOnStart();
		} else {
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	@Test
	public void run() throws Exception {
		start();
		runSteps("target/air.png");
	}

	/** Runs the steps of -Dsteps=FILE (else standard input), then saves the top windows as png. */
	public static void runSteps(String png) throws Exception {
		String steps = System.getProperty("steps", "");
		BufferedReader in = new BufferedReader(steps.isEmpty() ? new InputStreamReader(System.in) : new FileReader(steps));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split(" ", 3);
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			System.out.println("> " + line.trim());
			if (w[0].startsWith("{")) System.out.println("  returned " + call(line.trim()));
			else if (w[0].equals("click")) click(find(w[1]));
			else if (w[0].equals("type")) ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
			else if (w[0].equals("back")) {
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			else if (w[0].equals("shot")) shot(w[1]);
			else if (!w[0].equals("wait")) lifecycle(w[0]);
			settle(w[0].equals("wait") ? Integer.parseInt(w[1]) : 500);
		}
		shot(png);
	}

	private static String lastToast;
	private static int orders;
	private static final List<ActivityController<Activity>> started = new ArrayList<ActivityController<Activity>>();
	private static final Map<String, ServiceController<Service>> services = new HashMap<String, ServiceController<Service>>();

	/** Runs the main looper for 20 ms of its clock. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper while background work finishes; brings up started activities and services; prints new stand-in orders and a new toast. */
	@SuppressWarnings("unchecked")
	public static void settle(int ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			idle();
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				System.out.println("  started " + (i.getComponent() != null ? i.getComponent().getClassName() : i));
				if (i.getComponent() != null) {
					started.add(Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup());
				}
			}
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				String name = i.getComponent().getClassName();
				System.out.println("  started service " + name);
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService((Class<Service>) Class.forName(name), i).create());
				}
				services.get(name).withIntent(i).startCommand(0, 1);
			}
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;) {
				ServiceController<Service> c = services.remove(i.getComponent().getClassName());
				if (c != null) {
					System.out.println("  stopped service " + i.getComponent().getClassName());
					c.destroy();
				}
			}
			for (ActivityController<Activity> c : new ArrayList<ActivityController<Activity>>(started)) {
				if (c.get().isFinishing()) {
					c.pause().stop().destroy();
					started.remove(c);
				}
			}
			Thread.sleep(20);
		}
		for (; orders < PlatformServer.orders.size(); orders++) {
			PlatformServer.Order o = PlatformServer.orders.get(orders);
			System.out.println("  stand-in order " + o.id + " " + o.ac + " " + o.money + " fen");
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) System.out.println("  toast " + toast);
		lastToast = toast;
	}

	/** A click; a view with no click listener (the float ball) gets a tap on its window instead. */
	private static void click(View v) {
		if (v.performClick()) return;
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static View top() {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
	}

	/** The first shown view with the given id or showing the given text (a list row), or null. */
	private static View shown(View v, int id, String name) {
		if (v.isShown() && (id != 0 && v.getId() == id || v instanceof TextView && name.equals(((TextView) v).getText().toString()))) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id, name);
			if (found != null) return found;
		}
		return null;
	}

	/** A view of the top-most window that has it shown, by resource name or by the text it shows; else a hidden one by name. */
	public static View find(String name) {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		View hidden = null;
		for (int i = names.length - 1; i >= 0; i--) {
			View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
			int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
			View v = shown(root, id, name);
			if (v != null) return v;
			if (hidden == null && id != 0) hidden = root.findViewById(id);
		}
		if (hidden != null) return hidden;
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
