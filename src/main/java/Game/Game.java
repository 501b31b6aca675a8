/*
 * Runs a stage on a GameCanvas with its own loop thread. showMe builds the stage, starts run() and
 * shows the canvas. Each frame reads the keys, updates a snapshot of the bombs, lets the subclass
 * move the roles, paints the layers centred, and sleeps to fill 50 ms. Changing the stage rebuilds
 * the Map, the bombTable and the LayerManager, so the running loop picks up the new objects.
 * Setting isEnd stops the loop.
 */
package Game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;

import unnamed.DreamBubbleMidlet;

/**
 * The game screen: one stage on one of the maps, its roles and its bombs, stepped every 50 ms.
 * The subclasses place the roles (loadPlayer) and move all but the keys' walk (playerUpdate).
 */
public abstract class Game extends GameCanvas implements Runnable {
	/** The action of the fire key; 0 to 3 walk up, down, left, right, and 9 is none. */
	public static final int FIRE = 4;

	protected DreamBubbleMidlet dreamBubbleMidlet;

	protected Graphics g;

	public Map map;

	public Role player;

	public LayerManager gameLayerManager;

	/** {row, col} of each born place; entry 0 is the player's. */
	public int[][] bornPlace;

	public Hashtable bombTable;

	/** The index of the map being played. */
	protected int stage;

	/** This frame's action from the keys. */
	protected int action = 9;

	protected boolean isEnd;

	public Game(DreamBubbleMidlet dreamBubbleMidlet) {
		// Passing true means game-action keys reach the code only through getKeyStates, while
		// other keys such as -7 still arrive at keyPressed.
		super(true);
		setFullScreenMode(true);
		this.dreamBubbleMidlet = dreamBubbleMidlet;
		// This is the canvas's off-screen buffer, which flushGraphics() copies to the screen at
		// the end of each frame.
		g = getGraphics();
	}

	public abstract void loadPlayer();

	public abstract void playerUpdate();

	/**
	 * Builds the stage. The roles are appended first, so they paint over the map's layers.
	 */
	protected void loadStage() {
		// The map must exist before loadPlayer, because the subclasses place roles from bornPlace.
		map = new Map(stage);
		bornPlace = map.bornPlace;
		bombTable = new Hashtable();
		gameLayerManager = new LayerManager();
		// LayerManager paints its first-appended layer on top, so the roles, then bombs, then
		// tools, then floor are stacked from top to bottom.
		loadPlayer();
		gameLayerManager.append(map.getBombLayer());
		gameLayerManager.append(map.getToolLayer());
		gameLayerManager.append(map.getFloorLayer());
	}

	public void showMe() {
		loadStage();
		new Thread(this).start();
		dreamBubbleMidlet.show(this);
	}

	/** Opens the previous map; the first stays the first. */
	public void preStage() {
		if (stage > 0) {
			stage--;
		}
		// At stage 0 this rebuilds the same map, which resets the stage.
		loadStage();
	}

	/** Opens the next map; past the last, the game returns to the menu. */
	public void nextStage() {
		if (stage + 1 < Map.MAPS.length) {
			stage++;
			loadStage();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		// The loop sees the flag only at its next check, so the frame in progress still finishes.
		isEnd = true;
		dreamBubbleMidlet.menu.showMe();
	}

	protected void keyPressed(int keyCode) {
		if (keyCode == -7) {
			showMenu();
		}
	}

	public void run() {
		while (!isEnd) {
			long beginTime = System.currentTimeMillis();
			input();
			// A bomb leaves bombTable when it clears, so the bombs are walked in a copy.
			Vector bombs = new Vector();
			for (Enumeration e = bombTable.elements(); e.hasMoreElements();) {
				bombs.addElement(e.nextElement());
			}
			for (int i = 0; i < bombs.size(); i++) {
				((Bomb) bombs.elementAt(i)).update();
			}
			playerUpdate();
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			// The offset centres the 20-px grid. On a 240x320 screen with 12x14 cells it is (0,
			// (320 - 280) / 2 = 20).
			gameLayerManager.paint(g, (getWidth() - map.mapCols * 20) / 2,
					(getHeight() - map.mapRows * 20) / 2);
			flushGraphics();
			long time = System.currentTimeMillis() - beginTime;
			// A frame longer than 50 ms starts the next one at once, with no catching up.
			if (time < 50) {
				try {
					Thread.sleep(50 - time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fire lays a bomb on the player's cell; otherwise an arrow walks the player.
	 */
	protected void input() {
		int keys = getKeyStates();
		if ((keys & FIRE_PRESSED) != 0) {
			action = FIRE;
			// Returning here means a frame never both lays a bomb and walks. action stays FIRE so
			// playerUpdate can use it.
			player.setBomb(player.getRow(), player.getCol());
			return;
		}
		// Only one direction counts per frame, chosen in the order up, down, left, right.
		if ((keys & UP_PRESSED) != 0) {
			action = 0;
		} else if ((keys & DOWN_PRESSED) != 0) {
			action = 1;
		} else if ((keys & LEFT_PRESSED) != 0) {
			action = 2;
		} else if ((keys & RIGHT_PRESSED) != 0) {
			action = 3;
		} else {
			action = 9;
		}
		player.walk(action);
	}
}
