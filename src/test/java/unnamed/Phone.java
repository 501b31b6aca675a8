/*
 * Starts the MIDlet in MicroEmulator's headless launcher and gives tests a small toolkit around
 * it: key presses through the display, polling for a condition, counting threads by stack frame,
 * and reflection on private fields. start() must run first, since current(), waitForMenu() and the
 * key methods all use the MIDlet it stores.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher at 240x320 and presses its keys the way
 * the emulated device delivers them.
 */
public class Phone {
	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Set by start() once the emulator reports a DreamBubbleMidlet as current.
	 */
	public static DreamBubbleMidlet midlet;

	/** Starts the MIDlet and waits for the menu to take keys. */
	public static DreamBubbleMidlet start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				DreamBubbleMidlet.class.getName() });
		waitFor(60000, () -> MIDletBridge.getCurrentMIDlet() instanceof DreamBubbleMidlet);
		midlet = (DreamBubbleMidlet) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/** Waits for the menu to show and its intro spin to end. */
	public static void waitForMenu() throws Exception {
		// The menu is ready only when it is current, its firstTime flag is no longer true and
		// circling is false.
		waitFor(60000, () -> midlet.menu != null && current() == midlet.menu
				&& !field(midlet.menu, "firstTime").equals(Boolean.TRUE)
				&& field(midlet.menu, "circling").equals(Boolean.FALSE));
	}

	public static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	public static void press(int key) throws InterruptedException {
		hold(key, 0);
	}

	/** Holds the key down for the given time. */
	public static void hold(int key, long millis) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		Thread.sleep(millis);
		display.keyReleased(key);
		// Each key, even a plain press, ends with a 200 ms pause, so the screen has handled it
		// before the next key comes.
		Thread.sleep(200);
	}

	public static void waitFor(long millis, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before the deadline, so it runs at least once, and any
		// exception it throws stops the wait.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** How many threads are running the method, named "Class.method". */
	public static int threadsIn(String method) {
		int running = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// Every matching frame counts, so a thread with the method twice on its stack
				// counts twice.
				running += (frame.getClassName() + "." + frame.getMethodName()).equals(method) ? 1 : 0;
			}
		}
		return running;
	}

	/** Reads a field that the screens keep to themselves. */
	public static Object field(Object object, String name) throws Exception {
		return declared(object, name).get(object);
	}

	/** Sets a field that the screens keep to themselves. */
	public static void set(Object object, String name, Object value) throws Exception {
		declared(object, name).set(object, value);
	}

	/**
	 * Looks in the object's class and then each superclass; when none declares the name, the last
	 * NoSuchFieldException is thrown.
	 */
	private static java.lang.reflect.Field declared(Object object, String name) throws Exception {
		Class c = object.getClass();
		while (true) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}
}
