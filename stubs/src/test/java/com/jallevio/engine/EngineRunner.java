/* The start: stands in for the game's native engine driving the client. Starts GameClientActivity under
 * Robolectric, grants WRITE_EXTERNAL_STORAGE as a user tapping "allow", then sends each line "<cmdID> <value>"
 * of the file named by -Dengine.commands through sendCommand and waits, within a bound, for its result, which
 * ShadowShellClient prints. Not a test: surefire's default includes leave it out; run it with
 * mvn -B test -Dtest=EngineRunner -Dengine.commands=engine-commands.txt */
package com.jallevio.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.dorveno.fenshuajiang.client.GameClientActivity;
import com.jallevio.shellclient.ShellClient;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowShellClient.class, instrumentedPackages = "com.jallevio.shellclient")
public class EngineRunner {
	static final long WAIT_MS = 5000;

	/** Grants what the activity asked for and answers its request, as a user tapping "allow" would. */
	public static void allow(ShellClient activity) {
		ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
		if (req == null)
			return;
		shadowOf(activity.getApplication()).grantPermissions(req.requestedPermissions);
		int[] grants = new int[req.requestedPermissions.length];
		Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, grants);
	}

	/** Runs the main looper until a result beyond the first {@code before} arrives or the bound passes. */
	public static boolean await(int before, long boundMs) throws InterruptedException {
		long end = System.currentTimeMillis() + boundMs;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowShellClient.RESULTS.size() > before)
				return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	@Test
	public void run() throws Exception {
		String file = System.getProperty("engine.commands", "");
		if (file.isEmpty())
			throw new IllegalArgumentException("name the commands file: -Dengine.commands=<file>");
		// the device's own id, which a real phone has and Robolectric leaves unset
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d846");
		GameClientActivity activity = Robolectric.buildActivity(GameClientActivity.class).setup().get();
		allow(activity);
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			int sp = line.indexOf(' ');
			int cmdID = Integer.parseInt(sp < 0 ? line : line.substring(0, sp));
			String value = sp < 0 ? "" : line.substring(sp + 1);
			System.out.println("command " + cmdID + " " + value);
			int before = ShadowShellClient.RESULTS.size();
			activity.sendCommand(cmdID, value);
			if (!await(before, WAIT_MS))
				System.out.println("no result within " + WAIT_MS + " ms");
		}
	}
}
