/*
 * Shows a full-screen help image centred on the display; the midlet displays it through showMe,
 * and any key press hands control back to the midlet's menu via showNextScreen.
 */
package Menu;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DreamBubbleMidlet;

public class Help extends Canvas {
	private DreamBubbleMidlet dreamBubbleMidlet;

	private Image help;

	public Help(DreamBubbleMidlet dreamBubbleMidlet) {
		setFullScreenMode(true);
		this.dreamBubbleMidlet = dreamBubbleMidlet;

		try {
			// The image is loaded once here; on IOException the stack trace is printed and help
			// stays null.
			help = Image.createImage("/Help/Help.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void keyPressed(int keyCode) {
		showNextScreen();
	}

	public void paint(Graphics g) {
		g.drawImage(help, getWidth() / 2, getHeight() / 2, Graphics.VCENTER
				| Graphics.HCENTER);
	}

	public void showMe() {
		dreamBubbleMidlet.show(this);
	}

	public void showNextScreen() {
		dreamBubbleMidlet.menu.showMe();
	}

}
