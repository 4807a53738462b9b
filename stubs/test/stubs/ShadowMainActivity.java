/*
 * Stand-in for the engine's native library: prints MainActivity's native calls and keeps them.
 */
package stubs;

import com.cp.app.MainActivity;

import java.util.*;

import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {

	public static final List<String> calls = new ArrayList<>();

	static void call(String text) {
		System.out.println("native " + text);
		calls.add(text);
	}

	@Implementation
	public void onTrackpadEvent(int pointerId, int action, int x, int y) {
		call("trackpad " + pointerId + " " + action + " " + x + " " + y);
	}

	@Implementation
	public void NativeKeyDown(int keyCode) {
		call("down " + keyCode);
	}

	@Implementation
	public void NativeKeyUp(int keyCode) {
		call("up " + keyCode);
	}
}
