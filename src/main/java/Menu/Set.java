/*
 * Runs a settings screen where the player picks a hero and then a difficulty, and writes those
 * choices into the midlet's menu fields. showMe starts a thread whose run loop calls refresh,
 * drawScreen and flushGraphics every 50 ms until showMenu sets isEnd. keyPressed only moves the
 * three indices, where itemIndex 0 is the hero step and 1 the grade step. refresh turns the
 * indices into sprite frames and menu values.
 */
package Menu;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import unnamed.DreamBubbleMidlet;

public class Set extends GameCanvas implements Runnable {
	protected DreamBubbleMidlet dreamBubbleMidlet;

	protected Graphics g;

	protected Image setImage;

	protected Image characterImage;

	protected Image gradeImage;

	protected Image itemImage;

	protected Sprite JohnSprite;

	protected Sprite JackSprite;

	protected Sprite simpleSprite;

	protected Sprite normalSprite;

	protected Sprite hardSprite;

	protected LayerManager layerManager;

	protected int screenWidth, screenHeight;

	protected int itemIndex;

	protected int characterIndex;

	protected int gradeIndex;

	protected boolean isEnd;

	public Set(DreamBubbleMidlet dreamBubbleMidlet) {
		// Passing false keeps key events going to keyPressed instead of suppressing them.
		super(false);
		setFullScreenMode(true);
		this.dreamBubbleMidlet = dreamBubbleMidlet;

		screenWidth = getWidth();
		screenHeight = getHeight();

		try {
			setImage = Image.createImage("/Menu/Set.png");
			characterImage = Image.createImage("/Menu/Character.png");
			gradeImage = Image.createImage("/Menu/Grade.png");
			itemImage = Image.createImage("/Menu/Item.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// These are the off-screen buffer's graphics, so whatever drawScreen draws appears only
		// after run calls flushGraphics.
		g = super.getGraphics();

		layerManager = new LayerManager();
		layerManager.setViewWindow(0, 0, screenWidth, screenHeight);

		// Each sprite cuts itemImage into 80x80 frames and starts on its own frame, 0 to 4;
		// refresh and keyPressed switch frames as the selection changes.
		JohnSprite = new Sprite(itemImage, 80, 80);
		JackSprite = new Sprite(itemImage, 80, 80);
		simpleSprite = new Sprite(itemImage, 80, 80);
		normalSprite = new Sprite(itemImage, 80, 80);
		hardSprite = new Sprite(itemImage, 80, 80);

		JohnSprite.setFrame(0);
		JackSprite.setFrame(1);
		simpleSprite.setFrame(2);
		normalSprite.setFrame(3);
		hardSprite.setFrame(4);

		layerManager.append(JohnSprite);
		layerManager.append(JackSprite);
		layerManager.append(simpleSprite);
		layerManager.append(normalSprite);
		layerManager.append(hardSprite);

		// Subtracting 40, half the frame width, centres each sprite on a fraction of the screen:
		// at width 240, John's x is 40 and Jack's is 120, so their centres fall at 80 and 160.
		JohnSprite.setPosition(screenWidth / 3 - 40, 60);
		JackSprite.setPosition(2 * screenWidth / 3 - 40, 60);
		simpleSprite.setPosition(screenWidth / 6 - 40, 200);
		normalSprite.setPosition(screenWidth / 2 - 40, 200);
		hardSprite.setPosition(5 * screenWidth / 6 - 40, 200);
	}

	public void drawScreen() {
		g.setColor(0x000000);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.drawImage(setImage, screenWidth / 2, screenHeight / 2,
				Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(characterImage, screenWidth / 2, 15, Graphics.TOP
				| Graphics.HCENTER);
		g.drawImage(gradeImage, screenWidth / 2, screenHeight / 2 + 10,
				Graphics.TOP | Graphics.HCENTER);
		// The sprites are painted last so they sit over the background and heading images.
		layerManager.paint(g, 0, 0);
	}

	public void refresh() {
		switch (itemIndex) {
			// select character
			case 0:
				if (characterIndex == 0) {
					JohnSprite.setFrame(5);
					JackSprite.setFrame(1);

					// Hero index 0 maps to hero type 1 and index 1 to type 0, for both single and
					// net games.
					dreamBubbleMidlet.menu.SingleGameHeroType = 1;
					dreamBubbleMidlet.menu.netGameHeroType = 1;

				} else {
					JohnSprite.setFrame(0);
					JackSprite.setFrame(6);

					dreamBubbleMidlet.menu.SingleGameHeroType = 0;
					dreamBubbleMidlet.menu.netGameHeroType = 0;
				}
				break;
			// select grade
			case 1:
				switch (gradeIndex) {
					// simple
					case 0:
						simpleSprite.setFrame(7);
						normalSprite.setFrame(3);
						hardSprite.setFrame(4);
						dreamBubbleMidlet.menu.SingleGameGrade = 0;
						break;
					// normal
					case 1:
						simpleSprite.setFrame(2);
						normalSprite.setFrame(8);
						hardSprite.setFrame(4);
						dreamBubbleMidlet.menu.SingleGameGrade = 1;
						break;
					// hard
					case 2:
						simpleSprite.setFrame(2);
						normalSprite.setFrame(3);
						hardSprite.setFrame(9);
						dreamBubbleMidlet.menu.SingleGameGrade = 2;
						break;
					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	protected void keyPressed(int key) {
		switch (key) {
			// back
			case -7:
				break;

			// select
			case -5:
			case KEY_NUM5:
			case -6:
				// Confirming the hero only advances to the grade step and returns, so showMenu is
				// not called; confirming a grade breaks out of the switch and falls through to
				// showMenu, which resets every index so the next visit starts at the hero step.
				if (itemIndex == 0) {
					if (characterIndex == 0) {
						JohnSprite.setFrame(10);
						JackSprite.setFrame(1);

					} else {
						JohnSprite.setFrame(0);
						JackSprite.setFrame(11);

					}
					// go on to the grade selection
					itemIndex = 1;
					return;
				} else {
					switch (gradeIndex) {
						// simple
						case 0:
							simpleSprite.setFrame(12);
							normalSprite.setFrame(3);
							hardSprite.setFrame(4);
							break;
						// normal
						case 1:
							simpleSprite.setFrame(2);
							normalSprite.setFrame(13);
							hardSprite.setFrame(4);
							break;
						// hard
						case 2:
							simpleSprite.setFrame(2);
							normalSprite.setFrame(3);
							hardSprite.setFrame(14);
							break;
						default:
							break;
					}
				}
				break;

			// left
			case -3:
			case -1:
				if (itemIndex == 0) {
					if (characterIndex == 0) {
						characterIndex = 1;
					} else {
						characterIndex = 0;
					}
				} else {
					// Pressing left wraps from 0 to 2; for 1 or 2 the decrement alone is enough
					// and the modulo leaves the value unchanged.
					if (gradeIndex == 0) {
						gradeIndex = 2;
					} else {
						gradeIndex--;
						gradeIndex %= 3;
					}
				}
				return;

			// right
			case -4:
			case -2:
				if (itemIndex == 0) {
					if (characterIndex == 0) {
						characterIndex = 1;
					} else {
						characterIndex = 0;
					}
				} else {
					// Pressing right wraps around: 2 becomes 3, and % 3 brings it back to 0.
					gradeIndex++;
					gradeIndex %= 3;
				}
				return;

			default:
				return;
		}
		// back to the menu
		this.showMenu();
	}

	public void run() {
		// The loop, and with it the thread, ends once showMenu sets isEnd.
		while (!isEnd) {
			refresh();
			drawScreen();
			this.flushGraphics();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void showMe() {
		// isEnd must be cleared before the thread starts, otherwise the value left by an earlier
		// showMenu would end the new loop at once.
		isEnd = false;
		new Thread(this).start();
		dreamBubbleMidlet.show(this);
	}

	public void showMenu() {
		isEnd = true;
		itemIndex = 0;
		characterIndex = 0;
		gradeIndex = 0;
		dreamBubbleMidlet.menu.showMe();
	}

}
