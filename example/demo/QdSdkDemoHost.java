package demo;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import air.AirHost;
import cn.obvifen.sdk.QdSdkDemo;
import standin.PlatformServer;

/**
 * The demo app's start: plays the device for QdSdkDemo in Robolectric, with the platform server
 * stand-in running and external storage mounted. Steps as AirHost's host steps (click NAME | type NAME TEXT | back | wait MS |
 * shot FILE), from -Dsteps=FILE, else standard input; at the end it saves target/demo.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QdSdkDemoHost {

	public static void main(String[] args) {
		AirHost.run(QdSdkDemoHost.class);
	}

	@Test
	public void run() throws Exception {
		PlatformServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(QdSdkDemo.class).setup();
		AirHost.settle(1000);
		AirHost.runSteps("target/demo.png");
	}
}
