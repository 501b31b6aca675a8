/*
 * Drives the real menu by key presses: it selects item 0, checks the new stage's setup, walks the
 * hero, lays a bomb and leaves with -7.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Phone;

/**
 * Menu item 0 plays a stage against the enemies, and -7 returns to the menu.
 */
public class SingleGameTest {
	@Test
	public void singleGameFromTheMenu() throws Exception {
		Phone.start();
		Phone.waitForMenu();
		// The menu starts at index 0, so select opens the single game.
		Phone.press(-5);
		Phone.waitFor(5000, () -> Phone.current() instanceof SingleGame);
		final SingleGame game = (SingleGame) Phone.current();
		assertEquals(0, game.stage);
		// Jack by default, at the first born place, against one enemy at the next
		assertTrue(game.player instanceof SingleGameRole);
		assertEquals(0, game.player.type);
		assertEquals(game.bornPlace[0][0], game.player.getRow());
		assertEquals(game.bornPlace[0][1], game.player.getCol());
		assertEquals(1, game.enemies.size());
		assertEquals(game.bornPlace[1][1], ((NPC) game.enemies.elementAt(0)).getCol());
		// the start pose lasts 20 ticks; then the arrows walk the hero and fire lays a bomb
		assertFalse(game.player.isCanOperate);
		Phone.waitFor(5000, () -> game.player.isCanOperate);
		int x = game.player.getX();
		// Holding -4, the right key, for 300 ms must move the hero right.
		Phone.hold(-4, 300);
		assertTrue(game.player.getX() > x);
		Phone.press(-5);
		// The bomb is looked up by the player's cell, with the same key as Bomb.
		Bomb bomb = (Bomb) game.bombTable.get(game.player.getRow() * 10 + "" + game.player.getCol());
		assertSame(game.player, bomb.role);
		assertTrue(bomb instanceof SingleGameBomb);
		// -7 calls showMenu, which sets isEnd.
		Phone.press(-7);
		Phone.waitForMenu();
		assertTrue(game.isEnd);
	}
}
