/*
 * Stand-in for the Android host, the GL host and the content server (serves -Dcontent over HTTP on
 * 127.0.0.1): launches Main, creates the GL surface, waits for the result and prints it.
 */
package stubs;

import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.*;
import android.view.ViewGroup;

import com.cp.app.MainActivity;
import com.ea.thesims3.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {

	static File folder;
	static HttpServer server;

	public static ActivityController<Main> launch(File content) throws Exception {
		folder = content;
		if (server == null) {
			var app = RuntimeEnvironment.getApplication();
			URL url = new URL(app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("content_url"));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
			server.createContext("/", exchange -> {
				File file = new File(folder, exchange.getRequestURI().getPath());
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? file.length() : -1);
				if (file.isFile())
					Files.copy(file.toPath(), exchange.getResponseBody());
				exchange.close();
			});
			server.start();
		}
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Field renderer = MainActivity.class.getDeclaredField("renderer");
		renderer.setAccessible(true);
		// Every GL10 call on this proxy does nothing and returns null, and onSurfaceCreated gets a
		// null EGLConfig. GLSurfaceView instead passes the config it chose, on its own GL thread.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
		((GLSurfaceView.Renderer) renderer.get(null)).onSurfaceCreated(gl, null);
		return controller;
	}

	public static void await(MainActivity activity) throws Exception {
		for (int i = 0; i < 400 && activity.statusGame == 0; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Main main = launch(new File(System.getProperty("content"))).get();
		await(main);
		File assets = new File(Environment.getExternalStorageDirectory(), "/Games/." + main.getPackageName());
		System.out.println("package " + main.getPackageName() + "\nassets " + assets);
		Files.walk(assets.toPath()).forEach(System.out::println);
		System.out.println("content view " + ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
	}
}
