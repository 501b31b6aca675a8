/*
 * Drives the lobby and match start for a Bluetooth game, sitting between the selection UI, a
 * NetLayer and the NetGame it creates. startSearch builds a fresh network layer and begins
 * discovery. Reader threads then call handleAction, which fills the room list, tracks joins and
 * readiness, opens the game when start signals arrive and feeds remote positions into it. The
 * static instance points at the most recently constructed object, and releaseResource drops the
 * game when it ends.
 */
package bt;

import Game.NetGame;
import Game.NetGameReleaseSourceListener;
import Game.NetGameSelect;

import unnamed.DreamBubbleMidlet;

public class BTMain implements BTListener, NetGameReleaseSourceListener {
	public static BTMain instance;

	public NetGameSelect selectui;

	public NetLayer btnet; // 表示网络交互层

	public NetGame game;

	private DreamBubbleMidlet dreamBubbleMidlet;

	/**
	 * Constructor
	 */
	public BTMain(DreamBubbleMidlet dreamBubbleMidlet, NetGameSelect netGameSelect) {
		this.dreamBubbleMidlet = dreamBubbleMidlet;
		this.selectui = netGameSelect;
		instance = this;
	}

	public void startSearch(boolean isServer, byte mapInfo, byte roleInfo) {
		// Each call replaces the previous NetLayer. The role, map and server flag must be set
		// before init, which reads isServer to seed the host's counts. init must also run before
		// query, because query uses the discovery agent that init obtains.
		btnet = new NetLayer();
		btnet.isServer = isServer;

		btnet.mapInfo = mapInfo;
		btnet.roleInfo = roleInfo;
		System.out.println("roleinfo:" + roleInfo);
		btnet.init(this);
		btnet.query();

	}

	public void enterRoom() {
		btnet.sendJoinMsg(NetLayer.SIGNAL_PLAYER_ENTER);
	}

	public void startGame() {

		// The host freezes the player count and resends READY so every joined client gets its
		// final number. It then sends START_PLAY carrying that count in byte 3.
		btnet.actualPlayerNum = btnet.nowPlayerNumber;
		btnet.sendBeReadyMsg();
		btnet.sendPlayMsg();
	}

	/**
	 * BTListener implementation
	 */

	public void handleAction(byte eventType, EndPoint fromEndPt, MsgPacket m) {

		switch (eventType) {
			case BTListener.EVENT_HOST_FOUND:
				btnet.mapInfo = m.information[1];
				btnet.netPlayerRole = m.information[2];
				// The label shows the host's name, the host's current player count from byte 3 and
				// the fixed limit, e.g. "Name 2/3" after one client has joined.
				String roomName = fromEndPt.remoteName + " "
						+ m.information[3] + "/" + btnet.maxPlayerNumber;
				System.out.println(roomName);
				selectui.addRoom(roomName);

				break;
			case BTListener.EVENT_RECEIVED_SYSTEM_MSG:
				if (m.type == NetLayer.SIGNAL_PLAYER_ENTER_ACK) {
					if (m.information[0] == 0) {
						selectui.showMessageInWaitingRoom(true, "房间人数已满，无法加入指定游戏");
					} else if (m.information[0] == 1) {
						selectui.showMessageInWaitingRoom(true, "成功加入指定游戏");
						selectui.isInRoom = true;
						// A successful ack can only come from the host, so that endpoint is
						// numbered 1 and its positions drive hero 1.
						fromEndPt.netPlayerNumber = 1;
					}
				} else if (m.type == NetLayer.SIGNAL_PLAYER_ENTER) {
					selectui.addPlayer(fromEndPt.remoteName);
					// Renumbers every joined client and resends READY, so clients already in the
					// room learn the new total.
					btnet.actualPlayerNum = btnet.nowPlayerNumber;
					btnet.sendBeReadyMsg();
				} else if (m.type == NetLayer.SIGNAL_READY_ACK) {
					btnet.readyPlayerNum++;
					selectui.showMessageInWaitingPlayer(true, "玩家加入游戏，您可以开始游戏");
				} else if (m.type == NetLayer.SIGNAL_START_PLAY) {
					dreamBubbleMidlet.menu.releaseResource();
					btnet.stopSearch();
					// The client takes the final player count from byte 3 of the host's START_PLAY
					// payload.
					btnet.actualPlayerNum = m.information[3];
					System.out.println("Max:" + btnet.actualPlayerNum);
					System.out.println("mapinfo:" + btnet.mapInfo);
					game = new NetGame(dreamBubbleMidlet, btnet.mapInfo, btnet.roleInfo,
							btnet.netPlayerRole, btnet.netPlayer2Role);
					game.netlayer = btnet;
					game.addNetGameReleaseSourceListener(this);
					game.showMe();

				} else if (m.type == NetLayer.SIGNAL_START_PLAY_ACK) {
					dreamBubbleMidlet.menu.releaseResource();
					btnet.stopSearch();
					System.out.println("mapinfo:" + btnet.mapInfo);
					// Every joined client acks; only the first ack opens the host's game.
					synchronized (this) {
						if (game != null)
							break;
						game = new NetGame(dreamBubbleMidlet, btnet.mapInfo, btnet.roleInfo,
								btnet.netPlayerRole, btnet.netPlayer2Role);
					}
					game.netlayer = btnet;
					game.addNetGameReleaseSourceListener(this);
					game.showMe();
				}
				break;
			case BTListener.EVENT_RECEIVED_POSITION_AND_ACTION:

				System.out.println(fromEndPt.netPlayerNumber);
				// Byte 0 is the input action. Position is x = byte 1 + 125 and y = byte 2 * 10 +
				// byte 3, so bytes (a, -5, 3, 4) give x 120 and y 34. The sender's number picks
				// the hero, and any number other than 1 or 2 goes to hero 3.
				if (fromEndPt.netPlayerNumber == 2) {
					game.resetPositionHero2(m.information[1] + 125,
							m.information[2] * 10 + m.information[3]);
					game.echoInputHero2(m.information[0]);
				} else if (fromEndPt.netPlayerNumber == 1) {
					game.resetPositionHero1(m.information[1] + 125,
							m.information[2] * 10 + m.information[3]);
					game.echoInputHero1(m.information[0]);
				} else {
					game.resetPositionHero3(m.information[1] + 125,
							m.information[2] * 10 + m.information[3]);
					game.echoInputHero3(m.information[0]);
				}

				break;
			case BTListener.EVENT_LEAVE:

				// A leave can arrive while still in the lobby, before any game exists, so only a
				// running game is ended.
				if (game != null)
					game.endNetGame("由于网络不稳定，你的朋友离开了游戏");

				break;
			default:

		}

	}

	/**
	 * NetGameReleaseSourceListener
	 */

	public void releaseResource() {
		// Blocks the calling thread for half a second after requesting garbage collection.
		game = null;
		System.gc();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
