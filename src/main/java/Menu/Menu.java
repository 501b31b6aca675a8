/*
 * Draws six icons on a ring and animates it from run(), which plays the intro spin the first time
 * and a one-slot turn afterwards. Each animation gets a fresh thread. keyPressed starts turns or
 * opens the screen under index. showMe and releaseResource start and stop the music and drop
 * sub-screens. angle, radius, count, index, direction and circling are shared between the key
 * thread and the animation threads.
 */
package Menu;

import Game.Game;
import Game.NetGameSelect;
import Game.SingleGame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.DreamBubbleMidlet;

public class Menu extends Canvas implements Runnable {
	private DreamBubbleMidlet dreamBubbleMidlet;
	private final static int LEFT = 0;
	private final static int RIGHT = 1;
	/**
	 * Icon i loads from /Menu/(i+1).png and its name from /Menu/(i+7).png.
	 */
	private Image[] menuImage = new Image[6];
	private Image[] menuName = new Image[6];

	private Image background;

	public Player musicPlayer;

	// menu
	private int xCenter, yCenter;
	private int radius = 40;

	private int screenWidth, screenHeight;

	/**
	 * One angle per icon, 60 degrees apart. angle[i] places menuImage[i], and 90 puts an icon
	 * straight above the centre.
	 */
	private int[] angle = { 90, 150, 210, 270, 330, 30 };

	private int count = 0;

	private int index = 0;

	/**
	 * Holds LEFT or RIGHT, and is read by both run() and shake().
	 */
	private int direction;

	/**
	 * The pause in milliseconds after each animation step.
	 */
	private int sleepTime = 3;

	private boolean firstTime = true;

	/**
	 * volatile because the key thread sets it and the animation thread clears it.
	 */
	private volatile boolean circling = false;

	// hero type
	public int SingleGameHeroType;
	public int netGameHeroType;

	// single game grade
	public int SingleGameGrade;

	private Game game;

	private NetGameSelect netGameSelect;

	private Set set;

	private Help help;

	public Menu(DreamBubbleMidlet dreamBubbleMidlet) {
		setFullScreenMode(true);
		this.dreamBubbleMidlet = dreamBubbleMidlet;

		try {
			// If one image fails to load, the loop stops there and the remaining images stay null.
			background = Image.createImage("/Menu/Menu.png");
			for (int i = 0; i < 6; i++) {
				menuImage[i] = Image.createImage(new StringBuffer("/Menu/")
						.append(i + 1).append(".png").toString());
				menuName[i] = Image.createImage(new StringBuffer("/Menu/")
						.append(i + 1 + 6).append(".png").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// get the center position
		screenWidth = getWidth();
		screenHeight = getHeight();
		xCenter = screenWidth / 2;
		// The ring centre sits three fifths of the way down, e.g. 192 on a 320-pixel-high screen.
		yCenter = screenHeight * 3 / 5;
	}

	// paint the menu picture
	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(background, getWidth() / 2, getHeight() / 2,
				Graphics.VCENTER | Graphics.HCENTER);

		for (int i = 0; i < menuImage.length; i++) {
			// y subtracts the sine because screen y grows downward. At 90 degrees and radius 40
			// the icon is drawn 40 pixels above the centre.
			g
					.drawImage(
							menuImage[i],
							(int) (xCenter + radius
									* Math.cos(Math.toRadians(angle[i]))),
							(int) (yCenter - radius
									* Math.sin(Math.toRadians(angle[i]))),
							Graphics.VCENTER | Graphics.HCENTER);
		}

		// The selected item's name only appears once the intro spin has finished.
		if (!firstTime)
			g.drawImage(menuName[index], xCenter, yCenter, Graphics.VCENTER
					| Graphics.HCENTER);
	}

	public void run() {
		// Intro: 30 + 31 steps of -6 degrees turn the ring by -366, and shake() adds +6, so every
		// icon ends where it started. The radius grows by 15 + 16, to 71.
		if (firstTime) {

			/** zoom in */
			for (count = 0; count < 30; count++) {
				for (int i = 0; i < angle.length; i++) {
					angle[i] -= 6;
					// Java's % keeps the sign, so angles may go negative; cos and sin accept that.
					angle[i] = angle[i] % 360;
				}
				// The radius grows on every other step, so by 15 over these 30 steps.
				if (count % 2 == 0)
					radius++;
				this.repaint();
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			/** keep zooming in */

			for (count = 0; count < 31; count++) {
				for (int i = 0; i < angle.length; i++) {
					angle[i] -= 6;
					angle[i] = angle[i] % 360;
				}
				if (count % 2 == 0)
					radius++;
				this.repaint();
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			/** slightly shake */
			direction = RIGHT;
			// With RIGHT, shake() leaves every angle 6 degrees higher.
			shake();

			// Clearing the flag only now keeps keys locked until the spin has settled.
			firstTime = false;
			this.repaint();
		} else {
			// Set before the angles change, so keyPressed ignores further turns until this one
			// completes.
			circling = true;
			// index stays within 0..5 and wraps at either end, one step per turn.
			if (direction == LEFT) {
				index--;
				if (index < 0)
					index = 5;
			}
			if (direction == RIGHT) {
				index++;
				if (index > 5)
					index = 0;
			}

			/** menu circle **/
			for (count = 0; count < 11; count++) {
				// Eleven steps of 6 degrees, less the 6-degree pull-back in shake(), move each
				// icon exactly one 60-degree slot.
				for (int i = 0; i < angle.length; i++) {
					// No % 360 is applied here, so angles drift without bound over many turns,
					// which cos and sin accept.
					if (direction == LEFT) {
						angle[i] += 6;
					} else {
						angle[i] -= 6;
					}
				}
				this.repaint();

				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			/** slightly shake */
			shake();
			// Cleared only after the shake, so the next key is taken only once the whole animation
			// is done.
			circling = false;
		}
	}

	public void showMe() {
		// The first call drops the midlet's intro screens and starts the intro animation. Later
		// calls come back from a sub-screen and release it, and the old music player, first.
		if (firstTime) {
			// release the resources
			dreamBubbleMidlet.setup = null;
			dreamBubbleMidlet.start = null;
			dreamBubbleMidlet.waveAnimate = null;
			dreamBubbleMidlet.beforeMenu = null;
			System.gc();
			
			try {
				// This pause runs on the caller's thread, which is the key-event thread when
				// returning from Help or Set.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The intro runs on its own thread while this call goes on to start the music and show
			// the canvas.
			new Thread(this).start();
		} else
			releaseResource();

		// play the music
		try {
			// A new player is built on every call, and releaseResource closes the previous one. A
			// loop count of -1 repeats the tune indefinitely.
			musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					"/Sound/start.mid"), "audio/midi");
			musicPlayer.prefetch();
			musicPlayer.setLoopCount(-1);
			musicPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dreamBubbleMidlet.show(this);
	}

	public void releaseResource() {
		// netGameSelect is told to release its resources before it is dropped.
		game = null;

		if (netGameSelect != null) {
			netGameSelect.releaseResource();
			netGameSelect = null;
		}

		set = null;

		help = null;

		if (musicPlayer != null) {
			try {
				// If close() throws, musicPlayer keeps the old reference.
				musicPlayer.close();
				musicPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void keyPressed(int keycode) {
		// Keys are ignored until the intro has finished.
		if (firstTime)
			return;

		// The negative cases are raw device key codes.
		switch (keycode) {
			// left key
			case KEY_NUM2:
			// Digit keys 2 and 4 also turn left; 6 and 8 turn right below.
			case KEY_NUM4:
			case -3:
			case -1:
				if (circling)
					return;
				direction = LEFT;
				circling = true;
				// Each turn runs on its own thread, so its sleeps do not hold the event thread.
				new Thread(this).start();
				break;
			// right key
			case KEY_NUM6:
			case KEY_NUM8:
			case -4:
			case -2:
				if (circling)
					return;
				direction = RIGHT;
				circling = true;
				new Thread(this).start();
				break;
			// center select key (ok button)
			case KEY_NUM5:
			case -5:
				// Index 3 has no case, so selecting it does nothing.
				switch (index) {
					// single game
					case 0:
						game = new SingleGame(dreamBubbleMidlet,
								SingleGameHeroType, SingleGameGrade);
						game.showMe();
						break;
					// multiplayer game
					case 1:
						netGameSelect = new NetGameSelect(dreamBubbleMidlet);
						netGameSelect.showMe();
						break;
					// set
					case 2:
						set = new Set(dreamBubbleMidlet);
						set.showMe();
						break;
					// help
					case 4:
						help = new Help(dreamBubbleMidlet);
						help.showMe();
						break;
					//exit
					case 5:
						dreamBubbleMidlet.exit();
						break;
					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	private void shake() {
		// Overshoot by 12 degrees, swing back 12, then go 6 more against the turn: net +6 for
		// RIGHT and -6 for LEFT. count is shared with run(), so it is reset before each phase.
		count = 0;
		while (count < 4) {
			for (int i = 0; i < angle.length; i++) {
				if (direction == LEFT) {
					angle[i] -= 3;
				} else {
					angle[i] += 3;
				}
			}
			this.repaint();
			count++;

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		count = 0;
		while (count < 6) {
			for (int i = 0; i < angle.length; i++) {
				if (direction == LEFT) {
					angle[i] += 2;
				} else {
					angle[i] -= 2;
				}
			}
			this.repaint();
			count++;

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		count = 0;

		while (count < 6) {
			for (int i = 0; i < angle.length; i++) {
				if (direction == LEFT) {
					angle[i]--;
				} else {
					angle[i]++;
				}
			}
			this.repaint();
			count++;

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		count = 0;
	}
}
