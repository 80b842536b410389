package com.elritia.ChainSurfer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

/** What the tests share: the game's renderer, the native stand-in's lines, waiting, a GL. */
final class Host {
	static DemoRenderer renderer(DemoActivity game) {
		return ((DemoGLSurfaceView) game.glView).renderer;
	}

	/** A static field of DemoActivity, such as its players and sound tables. */
	@SuppressWarnings("unchecked")
	static <T> T field(String name) throws Exception {
		java.lang.reflect.Field field = DemoActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(null);
	}

	interface Job {
		void run() throws Exception;
	}

	/** The lines the native stand-in printed while the job ran. */
	static List<String> natives(Job job) throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			job.run();
		} finally {
			System.setErr(err);
		}
		List<String> lines = new ArrayList<String>();
		for (String line : out.toString().split("\n"))
			if (line.matches("(DD\\w+\\.)?native\\w+\\(.*\\)"))
				lines.add(line);
		return lines;
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** A GL that records the calls made on it. */
	static GL10 gl(List<String> calls) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					calls.add(method.getName() + Arrays.toString(args));
					return null;
				});
	}
}
