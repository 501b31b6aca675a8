/*
 * Fades a centred picture in over a black screen, then opens the menu. The constructor reads the
 * picture's ARGB pixels into one array and keeps a copy with all alpha cleared. run raises the
 * copy's alpha toward the source on its own thread and repaints after each pass. When a pass
 * changes no pixel, it hands over to the menu. paint only ever draws the working copy.
 */
package Begin;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DreamBubbleMidlet;

public class BeforeMenu extends Canvas implements Runnable {
    public DreamBubbleMidlet dreamBubbleMidlet;
    private Image srcImage;
    private int[] srcRgbImage;
    private int[] shadowRgbImage;
    private int imgWidth;
    private int imgHeight;
    private int screenWidth;
    private int screenHeight;
    private boolean isEnd;

    public BeforeMenu(DreamBubbleMidlet dreamBubbleMidlet) {
        this.dreamBubbleMidlet = dreamBubbleMidlet;
        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        try {
            srcImage = Image.createImage("/Begin/2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        imgWidth = srcImage.getWidth();
        imgHeight = srcImage.getHeight();

        srcRgbImage = new int[imgWidth * imgHeight];
        srcImage.getRGB(srcRgbImage, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        shadowRgbImage = new int[srcRgbImage.length];
        System.arraycopy(srcRgbImage, 0, shadowRgbImage, 0, shadowRgbImage.length);
        for (int i=0; i<shadowRgbImage.length; i++) {
            // Masking keeps the colour and zeroes the alpha, so every pixel starts invisible; for
            // example, 0xFF336699 becomes 0x00336699.
            shadowRgbImage[i] = shadowRgbImage[i] & 0x00FFFFFF;
        }
    }

    public void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // processAlpha is true, so the per-pixel alpha in the copy is honoured. The offsets centre
        // the picture: a 200-pixel image on a 240-pixel screen is drawn at x 20.
        g.drawRGB(shadowRgbImage, 0, imgWidth, (screenWidth-imgWidth)/2, (screenHeight-imgHeight)/2, imgWidth, imgHeight, true);
    }

    public void run() {
        while(!isEnd) {
            boolean cont = false;
            int scrA = 0;
            int tarA = 0;
            for (int i=0; i<shadowRgbImage.length; i++) {
                scrA = (shadowRgbImage[i] & 0XFF000000) >>> 24;
                tarA = (srcRgbImage[i] & 0XFF000000) >>> 24;
                // A pixel is raised only while it is at least 8 below its target, so it can stop
                // short. A target of 255 climbs 0, 8, … 248 and stays at 248, while a target of 5
                // stays at 0.
                if (scrA+8< tarA) {
                    // Addition binds tighter than the shift, so this is (scrA + 8) << 24 with the
                    // colour bits kept.
                    shadowRgbImage[i] = ((scrA + 8 << 24) | (shadowRgbImage[i] & 0x00FFFFFF));
                    cont = true;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.repaint();
            // A pass that raised nothing means the fade is done; a fully opaque picture needs
            // about 31 passes.
            if(!cont)
                break;
        }
        showNextScreen();
    }

    public void showMe() {
        new Thread(this).start();
        dreamBubbleMidlet.show(this);
    }

    public void showNextScreen() {
        isEnd = true;
        dreamBubbleMidlet.menu.showMe();
    }
}
