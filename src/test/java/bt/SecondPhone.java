/*
 * Runs phone B for TwoPhonesTest as its own program: it moves through the menus with fixed key
 * presses, joins the first room it lists, then prints each step as a "PHONE " line that the host
 * test reads from its output. It never returns; the host ends the process.
 */
package bt;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import Game.NetGame;
import Game.NetGameSelect;
import unnamed.Phone;

/**
 * The second phone of TwoPhonesTest, in a JVM of its own: it picks John in Settings, joins the
 * first room it finds, and reports each step on a line that starts with "PHONE ".
 */
public class SecondPhone {
	private static void say(String line) {
		// Flushed at once, because the host waits on each line with a timeout.
		System.out.println("PHONE " + line);
		System.out.flush();
	}

	public static void main(String[] args) throws Exception {
		Phone.start();
		Phone.waitForMenu();
		Phone.press(-4);
		Phone.waitForMenu();
		Phone.press(-4);
		Phone.waitForMenu();
		Phone.press(-5);
		Phone.press(-5);
		Phone.press(-5);
		Phone.waitForMenu();
		Phone.press(-3);
		Phone.waitForMenu();
		Phone.press(-5);
		NetGameSelect select = (NetGameSelect) Phone.current();
		Phone.press(-3);
		Phone.press(-3);
		Phone.press(-5);
		// The same Vector object is then polled while the screen fills it.
		Vector rooms = (Vector) Phone.field(select, "roomList");
		Phone.waitFor(60000, () -> !rooms.isEmpty());
		say("ROOM " + rooms.elementAt(0));
		Phone.press(-5);
		Phone.waitFor(30000, () -> select.isInRoom);
		say("JOINED " + Phone.field(select, "message"));
		// A second press once already in the room; the reply message is reported as AGAIN.
		Phone.press(-5);
		say("AGAIN " + Phone.field(select, "message"));
		Phone.waitFor(60000, () -> Phone.current() instanceof NetGame);
		NetGame game = (NetGame) Phone.current();
		Object[] heroes = (Object[]) Phone.field(game, "heroes");
		Sprite hero1 = (Sprite) heroes[0];
		// Reports the stage, whether this phone plays heroes[1], then heroes[0]'s type and this
		// player's type, so the host expects "GAME 0 true 0 1".
		say("GAME " + Phone.field(game, "stage") + " " + (heroes[1] == game.player) + " "
				+ Phone.field(hero1, "type") + " " + Phone.field(game.player, "type"));
		// The key below is sent only once the player accepts input.
		Phone.waitFor(5000, () -> Phone.field(game.player, "isCanOperate").equals(Boolean.TRUE));
		Phone.hold(-3, 300);
		say("WALKED " + game.player.getX() + " " + game.player.getY());
		String seen = "";
		// Reports heroes[0]'s position only when it changes, checked every 20 ms, until the
		// process is destroyed.
		while (true) {
			String now = hero1.getX() + " " + hero1.getY();
			if (!now.equals(seen)) {
				seen = now;
				say("HERO1 " + now);
			}
			Thread.sleep(20);
		}
	}
}
