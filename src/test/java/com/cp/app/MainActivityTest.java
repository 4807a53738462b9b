/*
 * Robolectric tests that drive Main through the content download, its failure exits, lifecycle
 * exits and input forwarding. Start serves the temporary folder over HTTP and fires the renderer's
 * onSurfaceCreated, which starts the download. Start.await then idles the main looper until
 * statusGame changes. The security manager installed for the class turns System.exit into a
 * SecurityException, so an app exit becomes an assertion. Native engine calls are checked through
 * the list kept by ShadowMainActivity.
 */
package com.cp.app;

import static org.junit.Assert.*;
import static stubs.ShadowMainActivity.calls;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.*;
import android.view.MotionEvent.PointerCoords;
import android.widget.FrameLayout;

import com.ea.thesims3.Main;

import java.io.*;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.zip.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import stubs.Start;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder content = new TemporaryFolder();

	@BeforeClass
	public static void trapExit() {
		// The manager is set for the whole class. checkExit turns each System.exit into a
		// SecurityException, so the tests can assert an exit without the JVM ending.
		// checkPermission is left empty, so every other check passes.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void releaseExit() {
		// Removed after the class so that exit works normally again for later classes.
		System.setSecurityManager(null);
	}

	/**
	 * The first child of android.R.id.content is the view last passed to setContentView. This is
	 * how the tests tell the GL download screen from the game's layout.
	 */
	static View contentView(MainActivity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void downloadUnpacksContentAndHandsOver() throws Exception {
		// Start serves this folder over HTTP, so the archive written here is what the download
		// fetches.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(content.newFile("content.zip")))) {
			zip.putNextEntry(new ZipEntry("data/a.txt"));
			zip.write("hi".getBytes());
		}
		Main main = Start.launch(content.getRoot()).get();
		assertTrue(contentView(main) instanceof GLSurfaceView);
		Start.await(main);
		assertEquals(1, main.statusGame);
		// The two bytes of "hi" must arrive unpacked under the external asset folder.
		assertEquals(2, new File(Environment.getExternalStorageDirectory(), "Games/.com.ea.thesims3/data/a.txt").length());
		assertTrue(contentView(main) instanceof FrameLayout);
	}

	@Test
	public void failedDownloadEndsApp() throws Exception {
		// With null the folder stays empty and the server answers 404; "not a zip" yields an
		// archive with no entries. Both cases must end in System.exit while await idles the
		// looper.
		for (String body : new String[] { null, "not a zip" }) {
			if (body != null)
				Files.writeString(content.newFile("content.zip").toPath(), body);
			Main main = Start.launch(content.getRoot()).get();
			assertThrows(SecurityException.class, () -> Start.await(main));
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void backFinishesAndDestroyEndsApp() {
		// Pause and resume must pass without ending the app; only destroy must reach System.exit.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup().pause().resume();
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		assertThrows(SecurityException.class, controller::destroy);
	}

	/**
	 * Builds two pointers with ids 3 and 4, the first at x 1 and the second at y 12. The source
	 * sets which input device the activity sees.
	 */
	static MotionEvent event(int action, int source) {
		PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
		coords[0].x = 1;
		coords[1].y = 12;
		return MotionEvent.obtain(0, 0, action, 2, new int[] { 3, 4 }, coords, 0, 1, 1, 0, 0, source, 0);
	}

	@Test
	public void inputReachesEngine() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertFalse(main.EnableTrackpad());
		calls.clear();
		KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 4, 0, 0, 0, 158);
		// enablePS is still 0 for this press, so it adds no native call, and calls holds a single
		// down.
		main.onKeyDown(4, down);
		main.enablePS = 1;
		main.onKeyDown(4, down);
		main.onKeyUp(4, KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		assertTrue(main.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHPAD)));
		// 0x0105 is ACTION_POINTER_DOWN (5) for pointer index 1. So only pointer id 4 is reported,
		// with action 0 and coordinates 0 12.
		assertTrue(main.dispatchTouchEvent(event(0x0105, InputDevice.SOURCE_TOUCHPAD)));
		// A touchscreen move adds nothing to calls, unlike the touchpad move above, which reported
		// both pointers with action 2.
		main.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN));
		assertEquals(Arrays.asList("down 262302", "up 262302", "trackpad 3 2 1 0", "trackpad 4 2 0 12", "trackpad 4 0 0 12"), calls);
	}
}
