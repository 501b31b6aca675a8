/*
 * Shows a logo over a background with a picture rising from the screen centre and a rippling
 * mirrored reflection beneath it, then moves to the pre-menu fade. run loops at up to one frame
 * per 50 ms and grows the drawn height until the picture is full. It then schedules a one-shot
 * Timer whose task calls showNextScreen after 1.5 s, ending the loop and showing beforeMenu.
 * drawImage draws a region one row at a time, shifting each row by a sine of the row index and a
 * per-call counter, time, to form the wave.
 */
package Begin;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.DreamBubbleMidlet;

public class WaveAnimate extends GameCanvas implements Runnable {
    private DreamBubbleMidlet dreamBubbleMidlet;
    private int screenWidth;
    private int screenHeight;
    private int screenHalfWidth;
    private int screenHalfHeight;
    private Graphics g;
    private Image BG;
    private Image logo;
    private Image img;
    private int imgWidth, imgHeight;
    private int height;
    private long time;
    private volatile Timer timer;
    private volatile boolean isEnd;

    public WaveAnimate(DreamBubbleMidlet dreamBubbleMidlet) {
        super(true);  //抑制事件
        this.setFullScreenMode(true);
        this.dreamBubbleMidlet = dreamBubbleMidlet;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        screenHalfWidth = screenWidth >> 1;
        screenHalfHeight = screenHeight >> 1;
        g = this.getGraphics();
        try {
            BG = Image.createImage("/Begin/StartBG.png");
            logo = Image.createImage("/Begin/logo.png");
            img = Image.createImage("/Begin/1.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        imgWidth = img.getWidth();
        imgHeight = img.getHeight();
    }

    public void showMe() {
        new Thread(this).start();
        dreamBubbleMidlet.show(this);
    }

    public void run() {
        while (!isEnd) {
            long beginTime = System.currentTimeMillis();
            // Grows by 3 rows per frame, never past imgHeight, until height + 1 reaches imgHeight;
            // for a 100-row image it stops at 99.
            if (height + 1 < imgHeight) {
                height = Math.min(height + 3, imgHeight);
            } else if (timer == null && !isEnd) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        showNextScreen();
                    }
                }, 1500);
            }
            // The clip is reset because drawImage leaves a one-row clip from the previous frame.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(BG, screenHalfWidth, screenHalfHeight, Graphics.HCENTER | Graphics.VCENTER);
            // The logo is drawn under the picture. The picture is anchored at BOTTOM so it grows
            // upward from the centre line, and its reflection is anchored at TOP so it hangs below
            // that line.
            g.drawImage(logo, screenHalfWidth, screenHalfHeight, Graphics.HCENTER | Graphics.VCENTER);
            //视图效果
            g.drawRegion(img, 0, 0, imgWidth, height, 0, screenHalfWidth, screenHalfHeight, Graphics.HCENTER | Graphics.BOTTOM);
            //视图特效
            drawImage(g, img, true, 0.2, 0, 0, imgWidth, height, screenHalfWidth, screenHalfHeight, Graphics.HCENTER | Graphics.TOP);
            this.flushGraphics();
            long endTime = System.currentTimeMillis();
            // Pads each frame to 50 ms: a 12 ms frame sleeps 38 ms, and a frame longer than 50 ms
            // does not sleep.
            if (endTime - beginTime < 50) {
                try {
                    Thread.sleep(50 - (endTime - beginTime));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void showNextScreen() {
        isEnd = true;
        // Cancelling the timer ends it after this one run; the render loop sees isEnd on its next
        // check.
        timer.cancel();
        timer = null;
        dreamBubbleMidlet.beforeMenu.showMe();
    }

    public void drawImage(Graphics g, Image img, boolean inverted, double power, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) throws IllegalArgumentException {
        // Only the nine horizontal and vertical anchor pairs listed are accepted; any other value
        // throws.
        switch (anchor) {
            case Graphics.LEFT | Graphics.TOP:
            case Graphics.LEFT | Graphics.BOTTOM:
            case Graphics.LEFT | Graphics.VCENTER:
            case Graphics.HCENTER | Graphics.TOP:
            case Graphics.HCENTER | Graphics.BOTTOM:
            case Graphics.HCENTER | Graphics.VCENTER:
            case Graphics.RIGHT | Graphics.TOP:
            case Graphics.RIGHT | Graphics.BOTTOM:
            case Graphics.RIGHT | Graphics.VCENTER:
                break;
            default:
                throw new IllegalArgumentException();
        }
        if ((power < 0) || (power > 1))
            throw new IllegalArgumentException();
        // The source rectangle must lie inside the image.
        if ((x_src < 0) || (y_src < 0) || (width < 0) || (height < 0) || (x_src + width > img.getWidth()) || (y_src + height > img.getHeight()))
            throw new IllegalArgumentException();
        // Wave scale is one eighth of the height; for example, 99 rows gives 12.
        int swing = height >> 3;
        // Converts the anchor to a top-left offset: RIGHT gives -width, and HCENTER gives
        // -width/2, so an 80-pixel width with HCENTER gives -40.
        int offsetX = -(((anchor & Graphics.RIGHT) != 0) ? width : (((anchor & Graphics.HCENTER) != 0) ? (width >> 1) : 0));
        int offsetY = -(((anchor & Graphics.BOTTOM) != 0) ? height : (((anchor & Graphics.VCENTER) != 0) ? (height >> 1) : 0));
        // Advancing the phase on each call makes the ripple move from frame to frame.
        time += 1;
        for (int n = 0; n < height; n++) {
            // Amplitude grows with the row. With swing 12, height 99 and power 0.2, row 0 gives at
            // most about 0.48, truncated to 0, and row 98 gives up to ±2.
            int offset = (int) (swing * (n + 20) * Math.sin((((double) swing) * (height - n)) / (n + 1) + time) / height * power);
            // Clamping keeps n + offset within 0 to height − 1, so the sampled source row stays
            // inside the region.
            if (n + offset < 0)
                offset = -n;
            else if (n + offset >= height)
                offset = height - n - 1;
            // Clipping to one destination row means drawing the whole image paints only that row.
            g.setClip(x_dest + offsetX, y_dest + offsetY + n, width, 1);
            // Inverted, the image is placed so destination row n shows source row y_src + height −
            // 1 − n − offset. For example, at n 0 with offset 0 it shows the region's bottom row.
            // Otherwise it shows source row y_src + n + offset.
            if (inverted)
                g.drawImage(img, x_dest + offsetX - x_src, y_dest + offsetY - y_src - height + 1 + (n << 1) + offset, Graphics.TOP | Graphics.LEFT);
            else
                g.drawImage(img, x_dest + offsetX - x_src, y_dest + offsetY - y_src - offset, Graphics.TOP | Graphics.LEFT);
        }
    }
}
