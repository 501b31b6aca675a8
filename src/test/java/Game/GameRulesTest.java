/*
 * JUnit tests that start the emulated phone once, build a SingleGame stage without its loop, and
 * step bombs and roles by hand. Each test then checks map feature bits, layer tiles and role
 * state.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Phone;

/**
 * The rules under the single game, stepped by hand on stage 0's map:
 * "1....a.....2" over ".#.#.#.#.#..", with tool 7 ('g') at row 2, col 4.
 */
public class GameRulesTest {
	/**
	 * Runs once for the class, since stage() needs Phone.midlet.
	 */
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
		Phone.waitForMenu();
	}

	/** A stage that is built but not running: the test steps it. */
	private static SingleGame stage() {
		SingleGame game = new SingleGame(Phone.midlet, 0, 0);
		// loadStage is called instead of showMe, so no loop thread runs and the test alone
		// advances time.
		game.loadStage();
		// These skip the start pose, so walk and setBomb act at once.
		game.player.isCanOperate = true;
		game.player.status = 1;
		return game;
	}

	private static void place(Role role, int row, int col) {
		// Puts the role's feet on the cell's bottom edge. For row 0 and height h, y = 20 - h.
		role.xCoordinate = col * 20;
		role.yCoordinate = (row + 1) * 20 - role.height;
		role.setPosition(role.xCoordinate, role.yCoordinate);
	}

	private static void tick(Bomb bomb, int ticks) {
		for (int i = 0; i < ticks; i++) {
			bomb.update();
		}
	}

	/**
	 * Counts cells that have any bit of the mask.
	 */
	private static int cellsWith(Map map, int feature) {
		int n = 0;
		for (int row = 0; row < map.mapRows; row++) {
			for (int col = 0; col < map.mapCols; col++) {
				n += map.hasFeature(row, col, feature) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void flamesStopAtWallsKillAndClear() throws Exception {
		SingleGame game = stage();
		Role hero = game.player;
		Map map = game.map;
		place(hero, 0, 1);
		hero.setBomb(0, 1);
		// A second bomb on the same cell is refused: the count falls once, from 3 to 2.
		hero.setBomb(0, 1);
		assertEquals(2, hero.bombNums);
		Bomb bomb = (Bomb) game.bombTable.get("01");
		assertTrue(map.hasFeature(0, 1, 16));
		assertFalse(map.hasFeature(0, 1, 1));
		tick(bomb, 1);
		// Danger spreads three cells to the right, but not down into the wall at (1, 1).
		assertTrue(map.hasFeature(0, 4, 32));
		assertFalse(map.hasFeature(1, 1, 32));
		tick(bomb, 60);
		assertEquals(1, bomb.status);
		// With power 3, the flame runs from the map edge at column 0 to column 4, and column 5
		// stays dark.
		for (int col = 0; col <= 4; col++) {
			assertTrue(map.hasFeature(0, col, 8));
			assertEquals(Map.FLAME, map.getBombLayer().getCell(col, 0));
		}
		assertFalse(map.hasFeature(0, 5, 8));
		assertFalse(map.hasFeature(1, 1, 8));
		assertEquals(5, cellsWith(map, 8));
		// a role on a flame dies, plays its death and disappears
		place(hero, 0, 3);
		hero.updateRole();
		assertFalse(hero.isAlive);
		for (int i = 0; i < 22; i++) {
			hero.updateRole();
		}
		assertFalse(hero.isVisible());
		// The remaining ticks bring explodeClock to 5 and clear everything.
		tick(bomb, 5);
		assertEquals(0, cellsWith(map, 8 | 32 | 128 | 16));
		assertTrue(map.hasFeature(0, 1, 1));
		assertEquals(0, map.getBombLayer().getCell(1, 0));
		// clearExplode hands the bomb back, so the count goes from 2 to 3.
		assertEquals(3, hero.bombNums);
		assertTrue(game.bombTable.isEmpty());
	}

	@Test
	public void aFlameSetsOffTheBombItReaches() throws Exception {
		SingleGame game = stage();
		Map map = game.map;
		place(game.player, 0, 1);
		game.player.setBomb(0, 1);
		place(game.player, 0, 3);
		game.player.setBomb(0, 3);
		Bomb first = (Bomb) game.bombTable.get("01");
		Bomb second = (Bomb) game.bombTable.get("03");
		// before it goes, the first bomb marks the danger of the bomb it will set off
		tick(first, 56);
		// The second bomb at column 3 has power 3, so its danger reaches column 6.
		assertTrue(map.hasFeature(0, 6, 128));
		assertEquals(0, second.status);
		tick(first, 5);
		assertEquals(1, second.status);
		// A bomb that has been set off does not burn its own cell until its own next tick.
		assertFalse(map.hasFeature(0, 3, 8));
		tick(second, 1);
		assertTrue(map.hasFeature(0, 6, 8));
	}

	@Test
	public void wallsStopTheHeroAndToolsApply() throws Exception {
		SingleGame game = stage();
		Role hero = game.player;
		place(hero, 0, 1);
		// Action 1 is down. (1, 1) is a wall, while (1, 0) is free.
		for (int i = 0; i < 5; i++) {
			hero.walk(1);
		}
		assertEquals(0, hero.getRow());
		place(hero, 0, 0);
		for (int i = 0; i < 5; i++) {
			hero.walk(1);
		}
		assertEquals(1, hero.getRow());
		// Tool 7 ('g') raises the power from 3 to 4, and picking it up empties the tile.
		place(hero, 2, 4);
		hero.updateRole();
		assertEquals(4, hero.power);
		assertEquals(0, game.map.getToolLayer().getCell(4, 2));
	}

	@Test
	public void stagesMoveBackAndOnThenEnd() throws Exception {
		SingleGame game = stage();
		game.preStage();
		assertEquals(0, game.stage);
		game.nextStage();
		game.nextStage();
		assertEquals(2, game.stage);
		// map 2 has a wall where map 0 is free
		assertFalse(game.map.hasFeature(0, 6, 1));
		game.preStage();
		assertEquals(1, game.stage);
		// Going past the last map sets isEnd and shows the menu.
		game.stage = Map.MAPS.length - 1;
		game.nextStage();
		assertTrue(game.isEnd);
		Phone.waitForMenu();
	}
}
