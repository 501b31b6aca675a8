/*
 * Makes this JVM phone A, the host: it starts the emulator's RMI server on a free port, drives A
 * to open a room, and starts SecondPhone as phone B in a child JVM on the same port. A thread
 * copies B's "PHONE " lines into a queue, and expect() skips ahead to the next line with a given
 * start. The test then checks join replies, the start of one game on both phones, movement seen
 * from each side, and the alert A shows once B's process is killed.
 */
package bt;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import com.intel.bluetooth.BluetoothConnectionAccess;

import Game.NetGame;
import Game.NetGameSelect;
import unnamed.Phone;

/**
 * This JVM is phone A, the host; SecondPhone runs phone B in a second JVM. The emulated air
 * runs here, on a free port.
 */
public class TwoPhonesTest {
	/**
	 * Filled by the output thread of startPhoneB with the "PHONE " prefix already removed.
	 */
	private final LinkedBlockingQueue lines = new LinkedBlockingQueue();

	/** The next line of phone B that starts with the prefix. */
	private String expect(String prefix) throws InterruptedException {
		while (true) {
			String line = (String) lines.poll(60, TimeUnit.SECONDS);
			// poll gives null after 60 s of silence, which fails here; lines with other prefixes
			// are dropped for good.
			assertNotNull("phone B said no " + prefix, line);
			if (line.startsWith(prefix)) {
				return line;
			}
		}
	}

	private Process startPhoneB(String port) throws Exception {
		// Same java binary and class path as this JVM, headless, and pointed at this JVM's
		// emulator port; B's error stream is merged into its output.
		Process phone = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "java", "-Djava.awt.headless=true", "-Dbluecove.stack=emulator",
				"-Dbluecove.emu.rmiRegistryPort=" + port, "-cp", System.getProperty("java.class.path"),
				SecondPhone.class.getName()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(phone.getInputStream(), "UTF-8"));
		new Thread(() -> {
			try {
				// Runs until B's output closes, which happens when the process is destroyed.
				for (String line; (line = out.readLine()) != null;) {
					if (line.startsWith("PHONE ")) {
						// Six characters is the length of "PHONE ".
						lines.add(line.substring(6));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		return phone;
	}

	@Test
	public void hostJoinStartPlayAndLoseTheLink() throws Exception {
		// Binding port 0 picks a free port; it is closed so the emulator's server can take it.
		ServerSocket socket = new ServerSocket(0);
		String port = String.valueOf(socket.getLocalPort());
		socket.close();
		com.intel.bluetooth.rmi.Server.start(port);
		// Set after the server starts and before Phone.start, so A's stack uses that same port.
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryPort", port);
		Phone.start();
		Phone.waitForMenu();
		Phone.press(-4);
		Phone.waitForMenu();
		Phone.press(-5);
		NetGameSelect select = (NetGameSelect) Phone.current();
		Phone.press(-3);
		Phone.press(-5);
		Phone.press(-5);
		Phone.waitFor(10000, () -> "正在等待玩家。。。".equals(Phone.field(select, "message")));
		// start with nobody listed does nothing
		Phone.press(-5);
		assertSame(select, Phone.current());

		Process phoneB = startPhoneB(port);
		try {
			// The room B lists carries A's local name and a count of 1/3.
			assertEquals("ROOM " + BTMain.instance.btnet.localName + " 1/3", expect("ROOM"));
			assertEquals("JOINED 成功加入指定游戏", expect("JOINED"));
			assertEquals("AGAIN 您已经加入该房间", expect("AGAIN"));
			Vector players = (Vector) Phone.field(select, "playerList");
			Phone.waitFor(10000, () -> players.size() == 1
					&& "玩家加入游戏，您可以开始游戏".equals(Phone.field(select, "message")));

			Phone.press(-5);
			Phone.waitFor(10000, () -> Phone.current() instanceof NetGame);
			NetGame game = (NetGame) Phone.current();
			// the accept loop ends as the game starts, and leaves B's link open
			Phone.waitFor(5000, () -> Phone.threadsIn("bt.NetLayer.run") == 0);
			EndPoint b = (EndPoint) BTMain.instance.btnet.endPoints.elementAt(0);
			assertFalse(((BluetoothConnectionAccess) b.con).isClosed());
			// A is hero 1 with Jack, B hero 2 with the John it chose
			assertEquals("GAME 0 true 0 1", expect("GAME"));
			Object[] heroes = (Object[]) Phone.field(game, "heroes");
			assertSame(game.player, heroes[0]);
			Sprite hero2 = (Sprite) heroes[1];
			assertEquals(Integer.valueOf(1), Phone.field(hero2, "type"));

			String[] walked = expect("WALKED").split(" ");
			// Passes once A's copy of hero 2 stands where B says it walked.
			Phone.waitFor(5000, () -> walked[1].equals("" + hero2.getX()) && walked[2].equals("" + hero2.getY()));
			Phone.hold(-2, 300);
			String seen = "HERO1 " + game.player.getX() + " " + game.player.getY();
			// Reads B's lines until B reports hero 1 at A's own position; expect fails if B goes
			// 60 s without a line.
			while (!expect("HERO1").equals(seen)) {
			}
		} finally {
			// Killing B in finally ends its endless loop even when a check above fails.
			phoneB.destroy();
		}
		// With B gone, A must show an alert with this text and then return to the menu.
		Phone.waitFor(30000, () -> Phone.current() instanceof Alert);
		assertEquals("由于网络不稳定，你的朋友离开了游戏", ((Alert) Phone.current()).getString());
		Phone.waitForMenu();
	}
}
