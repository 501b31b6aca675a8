/*
 * Runs in name order on one shared phone, so each test starts from the menu index the previous one
 * left. The a_ tests follow the intro and the wave screen; b_ to e_ then turn the ring and visit
 * Set, Help and exit.
 */
package Menu;

import static org.junit.Assert.*;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.sound.midi.MidiSystem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import Begin.WaveAnimate;
import unnamed.DreamBubbleMidlet;
import unnamed.Phone;

/**
 * The screens that need no game, in the order a user meets them on one phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
	private static DreamBubbleMidlet midlet;

	private static int index() throws Exception {
		// index is private, so it is read reflectively.
		return ((Integer) Phone.field(midlet.menu, "index")).intValue();
	}

	/** Turns the ring with the key and waits for the turn to end. */
	private static void turn(int key) throws Exception {
		Phone.press(key);
		// press returns before the turn's thread ends, so waitForMenu is what waits for it.
		Phone.waitForMenu();
	}

	@Test
	public void a_startRunsTheIntroIntoTheMenu() throws Exception {
		midlet = Phone.start();
		Vector screens = new Vector();
		int loaded = 0;
		// Polls every 2 ms and records a screen class only when it differs from the last one
		// recorded.
		while (midlet.menu == null || Phone.current() != midlet.menu) {
			Object screen = Phone.current();
			if (screen != null && (screens.isEmpty() || screens.lastElement() != screen.getClass())) {
				screens.addElement(screen.getClass());
			}
			if (midlet.setup != null) {
				loaded = Math.max(loaded, midlet.setup.loadPercent);
			}
			Thread.sleep(2);
		}
		assertEquals(100, loaded);
		assertEquals("[class unnamed.SetUp, class Begin.Start, class Begin.WaveAnimate, class Begin.BeforeMenu]",
				screens.toString());
		Phone.waitForMenu();
		// showMe clears the intro screens on its first call.
		assertNull(midlet.start);
		// the music is a MIDI file that a device can play
		MidiSystem.getSequence(getClass().getResourceAsStream("/Sound/start.mid"));
	}

	@Test
	public void a_theWaveRedrawsTheWholeScreenForAnyPictureHeight() throws Exception {
		WaveAnimate wave = new WaveAnimate(midlet);
		// a picture of 3k + 2 rows
		Phone.set(wave, "img", Image.createImage(200, 50));
		Phone.set(wave, "imgHeight", Integer.valueOf(50));
		new Thread(wave).start();
		Phone.waitFor(5000, () -> ((Integer) Phone.field(wave, "height")).intValue() > 3);
		// what an earlier screen left in a corner
		Image screen = (Image) Phone.field(wave, "offscreenBuffer");
		Graphics g = screen.getGraphics();
		g.setColor(0x000000);
		g.fillRect(0, 0, 10, 10);
		Phone.waitFor(5000, () -> Phone.field(wave, "timer") != null);
		Thread.sleep(200);
		int[] corner = new int[2];
		Image.createImage("/Begin/StartBG.png").getRGB(corner, 0, 1, 0, 0, 1, 1);
		screen.getRGB(corner, 1, 1, 0, 0, 1, 1);
		// Stops the wave so it does not keep drawing after the test.
		Phone.set(wave, "isEnd", Boolean.TRUE);
		((Timer) Phone.field(wave, "timer")).cancel();
		assertEquals(corner[0], corner[1]);
	}

	@Test
	public void b_arrowsAndDigitsTurnTheRingOneItem() throws Exception {
		// Starting from 0: right gives 1, key 4 (left) gives 0, left gives 5, and key 6 (right)
		// gives 0.
		turn(-4);
		assertEquals(1, index());
		turn(Menu.KEY_NUM4);
		assertEquals(0, index());
		turn(-3);
		assertEquals(5, index());
		turn(Menu.KEY_NUM6);
		assertEquals(0, index());
		// a key during the spin is ignored, even one right after the key that starts it
		midlet.menu.keyPressed(-2);
		// The first press has already set circling, so this second one is ignored and index ends
		// at 1.
		midlet.menu.keyPressed(-2);
		Thread.sleep(300);
		Phone.waitForMenu();
		assertEquals(1, index());
		// Turning left brings the index back to 0 for the next test.
		turn(-1);
	}

	@Test
	public void c_settingsKeepTheChoiceInTheMenu() throws Exception {
		// Two turns right reach index 2, the Set item.
		turn(-4);
		turn(-4);
		Phone.press(-5);
		assertTrue(Phone.current() instanceof Set);
		Phone.press(-5);
		Phone.press(-4);
		Phone.press(-5);
		Phone.waitForMenu();
		assertEquals(1, midlet.menu.SingleGameHeroType);
		assertEquals(1, midlet.menu.netGameHeroType);
		assertEquals(1, midlet.menu.SingleGameGrade);
		// back leaves at once, keeping what was highlighted
		Phone.press(-5);
		Phone.press(-4);
		Phone.press(-7);
		Phone.waitForMenu();
		assertEquals(0, midlet.menu.SingleGameHeroType);
		assertEquals(1, midlet.menu.SingleGameGrade);
	}

	@Test
	public void d_helpReturnsOnAnyKey() throws Exception {
		// From index 2, two turns right reach 4, the Help item.
		turn(-4);
		turn(-4);
		Phone.press(-5);
		assertTrue(Phone.current() instanceof Help);
		Phone.press(-1);
		Phone.waitForMenu();
	}

	@Test
	public void e_exitDestroysTheMidlet() throws Exception {
		// From index 4, one turn right reaches 5, the exit item.
		turn(-4);
		assertEquals(5, index());
		Phone.press(-5);
		// This waits for the emulator's current MIDlet to change.
		Phone.waitFor(5000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
