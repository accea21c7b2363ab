/* Stand-in for the game's native engine (libShellClient, loaded through ShellClient.loadShellLib; not rebuilt):
 * a Robolectric shadow of ShellClient whose native postResult records each result id with its text (the chars
 * before the terminating 0) and prints it. Used with
 * @Config(shadows = ShadowShellClient.class, instrumentedPackages = "com.jallevio.shellclient"). */
package com.jallevio.engine;

import com.jallevio.shellclient.ShellClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

@Implements(ShellClient.class)
public class ShadowShellClient extends ShadowActivity {
	public record Result(int id, String text) {
	}

	public static final List<Result> RESULTS = Collections.synchronizedList(new ArrayList<Result>());

	@Implementation
	protected void postResult(int resultID, char[] cmdResult) {
		int n = 0;
		while (n < cmdResult.length && cmdResult[n] != 0)
			n++;
		RESULTS.add(new Result(resultID, new String(cmdResult, 0, n)));
		System.out.println("result " + resultID + " " + new String(cmdResult, 0, n));
	}

	@Resetter
	public static void reset() {
		RESULTS.clear();
	}
}
