/*
 * Plays a shared stage: loadPlayer builds one Role per connected player, playerUpdate runs each
 * frame from Game.run, and the resetPositionHeroN and echoInputHeroN entry points apply a remote
 * hero's place or action. endNetGame shuts down once, from whichever thread gets there first: the
 * loop or the key thread. netlayer must be assigned before showMe, because loadStage calls
 * loadPlayer, which reads it.
 */
package Game;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import bt.NetLayer;

import unnamed.DreamBubbleMidlet;

/**
 * The game of two or three phones on the host's map. Hero 1 is the host's, 2 and 3 the clients';
 * this phone's own hero (netlayer.myPlayerNumber) is a SingleGameRole that the keys move, and
 * each other hero is a NetGameRole that its phone's position messages move. Each frame sends
 * the own hero's {action, x - 125, y / 10, y % 10} to the other phones.
 */
public class NetGame extends Game {
	public NetLayer netlayer;

	protected byte roleInfo;

	protected byte netPlayerRole;

	protected byte netPlayer2Role;

	/** heroes[n - 1] is hero n. */
	protected Role[] heroes;

	protected NetGameReleaseSourceListener releaseSourceListener;

	public NetGame(DreamBubbleMidlet dreamBubbleMidlet, byte mapInfo, byte roleInfo,
			byte netPlayerRole, byte netPlayer2Role) {
		super(dreamBubbleMidlet);
		// mapInfo is the index into Map.MAPS.
		stage = mapInfo;
		this.roleInfo = roleInfo;
		this.netPlayerRole = netPlayerRole;
		this.netPlayer2Role = netPlayer2Role;
	}

	public void addNetGameReleaseSourceListener(NetGameReleaseSourceListener listener) {
		releaseSourceListener = listener;
	}

	/**
	 * The own hero takes roleInfo; the other heroes take netPlayerRole, then netPlayer2Role.
	 */
	public void loadPlayer() {
		heroes = new Role[netlayer.actualPlayerNum];
		// Roles go to the other heroes in hero order. For player 2 of 3, hero 1 gets netPlayerRole
		// and hero 3 gets netPlayer2Role.
		byte[] otherRoles = { netPlayerRole, netPlayer2Role };
		int other = 0;
		for (int i = 0; i < heroes.length; i++) {
			// Player numbers start at 1, while heroes and bornPlace start at 0.
			if (i + 1 == netlayer.myPlayerNumber) {
				player = SingleGameRole.createSingleGameRole(this, roleInfo, bornPlace[i][0],
						bornPlace[i][1]);
				heroes[i] = player;
			} else {
				heroes[i] = NetGameRole.createNetGameRole(this, otherRoles[other++],
						bornPlace[i][0], bornPlace[i][1]);
			}
			gameLayerManager.append(heroes[i]);
		}
	}

	/**
	 * Sends the own hero's place, then animates the other heroes and checks them for tools and
	 * flames. The game ends when the own hero has died, or every other hero has.
	 */
	public void playerUpdate() {
		player.updateRole();
		// Every value must fit a byte. x - 125 covers x from -3 to 252, and y is split into tens
		// and units, so y = 243 is sent as 24 and 3.
		netlayer.sendPosition(new byte[] { (byte) action, (byte) (player.xCoordinate - 125),
				(byte) (player.yCoordinate / 10), (byte) (player.yCoordinate % 10) });
		boolean othersDead = true;
		for (int i = 0; i < heroes.length; i++) {
			Role hero = heroes[i];
			// The own hero has already been updated above.
			if (hero == player) {
				continue;
			}
			hero.updateRole();
			if (hero.isAlive) {
				int row = hero.getRow();
				int col = hero.getCol();
				int tool = map.getToolLayer().getCell(col, row);
				if (tool > 0) {
					hero.pickupTool(tool);
				}
				if (map.hasFeature(row, col, 8)) {
					// A flame kills another hero on this phone, on top of whatever its own phone
					// reports.
					hero.isAlive = false;
				}
			}
			// With no other hero, othersDead stays true.
			othersDead = othersDead && hero.deadTime > 20;
		}
		// The loss is tested first, so if both sides die in the same frame, this phone loses.
		if (player.deadTime > 20) {
			endNetGame("你输了！");
		} else if (othersDead) {
			endNetGame("你赢了！");
		}
	}

	public void resetPositionHero1(int x, int y) {
		resetPosition(0, x, y);
	}

	public void resetPositionHero2(int x, int y) {
		resetPosition(1, x, y);
	}

	public void resetPositionHero3(int x, int y) {
		resetPosition(2, x, y);
	}

	public void echoInputHero1(byte action) {
		echoInput(0, action);
	}

	public void echoInputHero2(byte action) {
		echoInput(1, action);
	}

	public void echoInputHero3(byte action) {
		echoInput(2, action);
	}

	private void resetPosition(int index, int x, int y) {
		Role hero = heroes[index];
		hero.xCoordinate = x;
		hero.yCoordinate = y;
		// Both the fields and the layer position are set, so the hero's next updateRole starts
		// from the received place.
		hero.setPosition(x, y);
	}

	/** Walks the hero, or lays its bomb where it stands. */
	private void echoInput(int index, byte action) {
		Role hero = heroes[index];
		if (action == FIRE) {
			hero.setBomb(hero.getRow(), hero.getCol());
		} else {
			hero.walk(action);
		}
	}

	/**
	 * Shows the message, then disconnects, tells the release listener and returns to the menu.
	 * Only the first call does so.
	 */
	public void endNetGame(String message) {
		// The check and the set are done together, so the loop and the key thread cannot both end
		// the game. isEnd also stops run().
		synchronized (this) {
			if (isEnd) {
				return;
			}
			isEnd = true;
		}
		Alert alert = new Alert(null, message, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		dreamBubbleMidlet.show(alert);
		try {
			// This pause blocks the caller: the loop thread when the end comes from playerUpdate.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		netlayer.disconnect();
		// The listener must have been added, or this call throws.
		releaseSourceListener.releaseResource();
		dreamBubbleMidlet.menu.showMe();
	}

	/** -7 leaves the game the same way as its end, on a thread of its own. */
	protected void keyPressed(int keyCode) {
		if (keyCode == -7) {
			// On the key-event thread, the two-second pause would freeze input, so the call runs
			// on a new thread.
			new Thread() {
				public void run() {
					endNetGame("你离开了游戏");
				}
			}.start();
		}
	}
}
