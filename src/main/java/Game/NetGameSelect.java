/*
 * Runs the network lobby canvas: a 50 ms render loop draws one of four screens, and key presses
 * move between them. Each screen is chosen by sentinel indices, where an index equal to its MAX
 * constant means that screen is inactive. drawScreen checks the player list flag first, then the
 * map index, then the room index, and otherwise draws the two-item start screen. Confirming a map
 * starts a host search and shows joined players, and confirming the second item starts a room
 * search.
 */
package Game;

import bt.BTMain;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.DreamBubbleMidlet;

public class NetGameSelect extends GameCanvas implements Runnable {
	protected DreamBubbleMidlet dreamBubbleMidlet;
	protected Graphics g;
	protected Font font;
	protected Image backgroundImage;
	protected Image initImage;
	protected Image selectMapImage;
	protected Image selectRoomImage;
	protected Image playerListImage;
	public static final int MAX_SELECT_ROOM_INDEX = 6;
	public static final int MAX_ITEM_INDEX = 2;
	public static final int MAX_SELECT_MAP_INDEX = 5;
	protected int screenWidth;
	protected int screenHeight;
	/**
	 * Each selection index starts at its MAX value, the inactive sentinel, so the lobby opens on
	 * the start screen with nothing highlighted.
	 */
	protected int itemIndex = MAX_ITEM_INDEX;
	protected int selectMapIndex = MAX_SELECT_MAP_INDEX;
	protected int selectRoomIndex = MAX_SELECT_ROOM_INDEX;
	protected int waitingPlayerX;
	protected int waitingRoomX;
	protected boolean isShowPlayerList;
	protected boolean isEnd;
	protected boolean isShowMessageInWaitingPlayer;
	protected boolean isShowMessageInWaitingRoom;
	public boolean isInRoom=false;
	/**
	 * One text is shared by both scrolling banners; the later call to either show method replaces
	 * it.
	 */
	protected String message;
	protected Vector playerList;
	protected Vector roomList;

	public NetGameSelect(DreamBubbleMidlet dreamBubbleMidlet) {
		super(false);
		this.setFullScreenMode(true);
		this.dreamBubbleMidlet = dreamBubbleMidlet;
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		// Banner x positions start at the screen centre and are reset there whenever a search
		// begins.
		waitingPlayerX = screenWidth / 2;
		waitingRoomX = waitingPlayerX;
		try {
			backgroundImage = Image.createImage("/Menu/Set.png");
			initImage = Image.createImage("/Menu/InitNetGame.png");
			selectMapImage = Image.createImage("/Menu/SelectMap.png");
			selectRoomImage = Image.createImage("/Menu/SelectRoom.png");
			playerListImage = Image.createImage("/Menu/PlayerList.png");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		g = this.getGraphics();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
		roomList = new Vector();
		playerList = new Vector();
	}

	public void run() {
		// Loops until showMenu or releaseResource sets isEnd, redrawing and flushing the
		// off-screen buffer every 50 ms.
		while (!isEnd) {
			drawScreen();
			this.flushGraphics();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void drawScreen() {
		if(isShowPlayerList){
			drawShowPlayerList();
		}else if (selectMapIndex<MAX_SELECT_MAP_INDEX) {
			drawSelectMapScreen();
		} else if (selectRoomIndex<MAX_SELECT_ROOM_INDEX) {
			drawSelectRoomScreen();
		}else{
			drawInitScreen();
		}
	}

	protected void keyPressed(int keyCode) {
		// Codes -1 and -3 step back and -2 and -4 step forward in whichever list is active; -5 and
		// -6 confirm; -7 backs out one screen.
		switch (keyCode) {
		case -1:
		case -3:
			if (selectRoomIndex < MAX_SELECT_ROOM_INDEX) {
				if(roomList.size()!=0){
					// Moving back from room 0 wraps to the last room of the first six. For any
					// other index, the modulo leaves index - 1 unchanged.
					if(selectRoomIndex==0){
						selectRoomIndex = Math.min(roomList.size(), MAX_SELECT_ROOM_INDEX) - 1;
					}
					else{
						selectRoomIndex = (selectRoomIndex - 1) %roomList.size();
					}
				}
				
			} else if (selectMapIndex<MAX_SELECT_MAP_INDEX) {
				// The map index wraps over 0 to 4 in both directions, so stepping back from 0
				// gives 4.
				if(selectMapIndex==0){
					selectMapIndex = MAX_SELECT_MAP_INDEX-1;
				}else{
					selectMapIndex = (selectMapIndex - 1) % MAX_SELECT_MAP_INDEX;
				}
				
			} else {
				// Toggles between items 0 and 1. From MAX_ITEM_INDEX, where nothing is highlighted,
				// the first press selects 0.
				if (itemIndex == MAX_ITEM_INDEX) {
					itemIndex = 0;
				} else if (itemIndex == 0) {
					itemIndex = 1;
				} else if (itemIndex == 1) {
					itemIndex = 0;
				}
			}

			break;
		case -2:
		case -4:
			if (selectRoomIndex < MAX_SELECT_ROOM_INDEX) {
				// Forward wraps within at most six rooms: with 3 rooms, index 2 gives 3 % min(3,
				// 6) = 0.
				if(roomList.size()!=0)
					selectRoomIndex = (selectRoomIndex + 1) % Math.min(roomList.size(), MAX_SELECT_ROOM_INDEX);
			} else if (selectMapIndex<MAX_SELECT_MAP_INDEX) {
				selectMapIndex = (selectMapIndex + 1) % MAX_SELECT_MAP_INDEX;
		
			} else {
				if (itemIndex == MAX_ITEM_INDEX) {
					itemIndex = 0;
				} else if (itemIndex == 0) {
					itemIndex = 1;
				} else if (itemIndex == 1) {
					itemIndex = 0;
				}
			}
			break;
			case -5:	
			case -6:
			// In the player list, confirm starts the game only once a player has joined; otherwise
			// it does nothing.
			if (isShowPlayerList) {	
				if(playerList.size()!=0)
				startGame();
				return;
			}
			if (selectMapIndex<MAX_SELECT_MAP_INDEX) {
				isShowPlayerList=true;
				// Map choices 3 and 4 are swapped before checkPlayer reads the index, so
				// highlighted position 3 is sent as map 4 and position 4 as map 3.
				switch(selectMapIndex){
				case 3:
					selectMapIndex=4;
					break;
				case 4:selectMapIndex=3;break;
				}
				waitingPlayerX = screenWidth / 2;
				checkPlayer(selectMapIndex, dreamBubbleMidlet.menu.netGameHeroType);
				// This is reset only after checkPlayer has read the index; from here on the player
				// list flag decides the screen.
				selectMapIndex = MAX_SELECT_MAP_INDEX;
				return;
			}

			// Enters the highlighted room; nothing happens when the list is empty.
			if (selectRoomIndex < MAX_SELECT_ROOM_INDEX) {
				if(roomList.size()!=0)
				enterRoom((String)roomList.elementAt(selectRoomIndex),selectRoomIndex);
				return;
			}

			// Item 0 opens the map screen at map 0; item 1 starts a room search and opens the room
			// list at room 0.
			if (itemIndex < MAX_ITEM_INDEX) {
				if (itemIndex == 0) {
					itemIndex = MAX_ITEM_INDEX;
					selectMapIndex = 0;
				} else if (itemIndex == 1) {
					itemIndex = MAX_ITEM_INDEX;
					waitingRoomX = screenWidth / 2;
					checkRoom(dreamBubbleMidlet.menu.netGameHeroType);
				selectRoomIndex=0;
				}
			}
			break;
		case -7:
			
			// Backing out of the player list clears it and returns to map 0. From maps or rooms it
			// goes to the start screen, and from the start screen it leaves through showMenu.
			if (isShowPlayerList) {
				playerList.removeAllElements();
				isShowPlayerList=false;
				selectMapIndex = 0;
				return;
			}
			if (selectMapIndex<MAX_SELECT_MAP_INDEX) {
				itemIndex = MAX_ITEM_INDEX;
				selectMapIndex = MAX_SELECT_MAP_INDEX;
				return;
			}

			if (selectRoomIndex < MAX_SELECT_ROOM_INDEX) {
				roomList.removeAllElements();
				itemIndex = MAX_ITEM_INDEX;
				selectRoomIndex = MAX_SELECT_ROOM_INDEX;
				
				return;
			}
			showMenu();
			break;
		}
	}

	public void drawShowPlayerList() {
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(playerListImage, screenWidth / 2, screenHeight / 4,
				Graphics.HCENTER | Graphics.VCENTER);
		if (isShowMessageInWaitingPlayer) {
			font = Font
					.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
			g.setFont(font);
			int stringLength = font.stringWidth(message);
			// The banner scrolls 2 pixels per frame, and since the text is centred on x its left
			// edge is x - width / 2. With screen width 240 and text width 100 it moves until x
			// reaches 290, then restarts at -50, fully off the left edge.
			if (waitingPlayerX - stringLength / 2 < screenWidth) {
				waitingPlayerX += 2;
			} else {
				waitingPlayerX = 0 - stringLength / 2;
			}
			g.drawString(message, waitingPlayerX, 40, Graphics.HCENTER
					| Graphics.TOP);
		}
		// Players are listed 30 pixels apart from y 100, all in the large underlined font.
		Enumeration enu= playerList.elements();
		int index = 0;
		while(enu.hasMoreElements()){
			String playerName=(String)enu.nextElement();
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
			g.setColor(255);
			g.setFont(font);
			g.drawString(playerName, screenWidth / 2, 100 + index * 30, Graphics.HCENTER
				| Graphics.TOP);
			index++;
		}
	}
	
	
	
	public void drawSelectRoomScreen() {
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(selectRoomImage, screenWidth / 2, screenHeight / 4,
				Graphics.HCENTER | Graphics.VCENTER);
		if (isShowMessageInWaitingRoom) {
			font = Font
					.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
			g.setFont(font);
			int stringLength = font.stringWidth(message);
			if (waitingRoomX - stringLength / 2 < screenWidth) {
				waitingRoomX += 2;
			} else {
				waitingRoomX = 0 - stringLength / 2;
			}
			g.drawString(message, waitingRoomX, 40, Graphics.HCENTER
					| Graphics.TOP);
		}
		Enumeration enu= roomList.elements();
		int index = 0;
		while(enu.hasMoreElements()){
			String roomName=(String)enu.nextElement();
			// Every room is drawn 30 pixels apart from y 100; only the one at selectRoomIndex uses
			// the large underlined font.
			if (selectRoomIndex<MAX_SELECT_ROOM_INDEX) {
				if (index == selectRoomIndex) {
					font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
					g.setColor(255);
					g.setFont(font);
					g.drawString(roomName, screenWidth / 2, 100 + index * 30, Graphics.HCENTER
							| Graphics.TOP);
				} else {
					font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
					g.setColor(255);
					g.setFont(font);
					g.drawString(roomName, screenWidth / 2, 100 + index * 30, Graphics.HCENTER
							| Graphics.TOP);
				}
			}
			index++;
		}
	}

	public void drawSelectMapScreen() {
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(selectMapImage, screenWidth / 2, screenHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		if (selectMapIndex<MAX_SELECT_MAP_INDEX) {
			g.setColor(255);
			// Map rows are 42 pixels apart from y 80, so map 2's box starts at y 80 + 84 - 5 =
			// 159; map 4 gets a wider 80-pixel box.
			if(selectMapIndex<4){
			g.drawRect((screenWidth - 50) / 2 - 5, (80 + 42 * selectMapIndex) - 5, 60, 34);
			}else{
				g.drawRect((screenWidth - 70) / 2 - 5, (80 + 42 * selectMapIndex) - 5, 80, 34);
			}
		}
	}
	
	public void addRoom(String roomName){
		roomList.addElement(roomName);
	}
	
	public void removeRoom(String roomName){
		roomList.removeElement(roomName);
	}
	
	public void addPlayer(String playerName){
		playerList.addElement(playerName);
	}
	
	public void removePlayer(String playerName){
		playerList.removeElement(playerName);
	}
	
	public void showMessageInWaitingPlayer(boolean flag,String message){
		this.isShowMessageInWaitingPlayer=flag;
		this.message=message;
	}
	
	public void showMessageInWaitingRoom(boolean flag,String message){
		this.isShowMessageInWaitingRoom=flag;
		this.message=message;
		
	}
	/**
	 * Builds a new BTMain for a search that passes false and map -1 with the hero type, then
	 * starts the waiting-room banner.
	 */
	private void checkRoom(int role) {
		BTMain bt = new BTMain(dreamBubbleMidlet, this);
		bt.startSearch(false, (byte) -1, (byte) role);
		showMessageInWaitingRoom(true, "正在寻找主机。。。");
	}

	/**
	 * Calls enterRoom on the static BTMain instance only while isInRoom is false; otherwise it
	 * shows a banner. isInRoom is public and is not set inside this class.
	 */
	private void enterRoom(String name, int number) {
	if(!isInRoom)
		BTMain.instance.enterRoom();
	else{
		showMessageInWaitingRoom(true, "您已经加入该房间");
		return;
	}
	}

	/**
	 * Works like checkRoom, but passes true with the chosen map index and starts the
	 * waiting-player banner instead.
	 */
	private void checkPlayer(int map, int role) {
		BTMain bt = new BTMain(dreamBubbleMidlet, this);
		bt.startSearch(true, (byte) map, (byte) role);
		showMessageInWaitingPlayer(true, "正在等待玩家。。。");
	}

	/**
	 * Dereferences BTMain.instance directly, so it must be set before the game is started.
	 */
	private void startGame() {
		BTMain.instance.startGame();
	}

	public void drawInitScreen() {
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(initImage, screenWidth / 2, screenHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		// The start image holds both items in its height, and item 0's box covers its top third.
		// With screen height 320 and image height 120, item 0's box starts at y 95 and item 1's at
		// (320 + 60) / 2 - 15 = 175, each 50 pixels tall.
		if (itemIndex == 0) {
			g.setColor(255);
			g.drawRect((screenWidth - initImage.getWidth()) / 2 - 5,
					(screenHeight - initImage.getHeight()) / 2 - 5, initImage
							.getWidth()
							+ 10, initImage.getHeight() / 3 + 10);
		} else if (itemIndex == 1) {

			g.setColor(255);
			g.drawRect((screenWidth - initImage.getWidth()) / 2 - 5,
					(screenHeight + initImage.getHeight() / 2) / 2 - 15,
					initImage.getWidth() + 10, initImage.getHeight() / 3 + 10);
		}
	}

	/**
	 * Stops the render loop and resets every index to its sentinel, so the start screen shows with
	 * nothing highlighted next time, then hands the display to the menu.
	 */
	public void showMenu() {
		isEnd = true;
		itemIndex = MAX_ITEM_INDEX;
		selectMapIndex =MAX_SELECT_MAP_INDEX;
		selectRoomIndex = MAX_SELECT_ROOM_INDEX;
		isShowPlayerList = false;
		dreamBubbleMidlet.menu.showMe();
	}

	public void releaseResource() {
		isEnd = true;
	}

	/**
	 * Starts the render thread before showing the canvas; each call starts a new thread.
	 */
	public void showMe() {
		new Thread(this).start();
		dreamBubbleMidlet.show(this);
	}

}
