/*
 * Draws a full-screen loading canvas while the game's screens are built. showMe starts two
 * threads. The LoadingDriver thread calls the midlet's init and then clears isLoading. The
 * canvas's own run loop redraws the background, the loading image and a progress bar from
 * loadPercent until that flag is false, then shows the start screen. The volatile isLoading flag
 * is the only signal between the two threads.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class SetUp extends GameCanvas implements Runnable
{
    private Graphics g;

    private int screenWidth;

    private int screenHeight;

    private Image loadingImage;

    /**
     * Volatile so that the drawing thread sees the loader's write of false and leaves its loop.
     */
    public volatile boolean isLoading = true;

    /**
     * Written by init in steps of 20 from 20 up to 100, and read by the drawing loop without
     * locking.
     */
    public int loadPercent;

    public DreamBubbleMidlet dreamBubbleMidlet;


    public SetUp(DreamBubbleMidlet dreamBubbleMidlet)
    {
        // Passing true suppresses key events for this canvas, and the screen size is read only
        // after full-screen mode is set.
        super(true);
        setFullScreenMode(true);

        this.dreamBubbleMidlet = dreamBubbleMidlet;

        screenWidth = getWidth();
        screenHeight = getHeight();

        try
        {
            loadingImage = Image.createImage("/Game/Loading.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        g = getGraphics();

    }

    public void run()
    {
        // Draws the loading screen until the loader thread has finished
        while (isLoading)
        {
            g.setColor(66, 70, 246);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // The image centre sits at 2/5 of the height.
            g.drawImage(loadingImage, screenWidth / 2, 2 * screenHeight / 5, Graphics.HCENTER | Graphics.VCENTER);

            g.setColor(0, 255, 0);
            // The bar is 120 pixels wide and centred horizontally. At loadPercent 60 the fill is
            // 60*120/100 = 72 pixels, and multiplying before dividing keeps integer precision.
            g.fillRect((screenWidth - 120) / 2, 2 * screenHeight / 3, loadPercent * 120 / 100, 10);
            g.setColor(255, 0, 0);
            g.drawRect((screenWidth - 120) / 2, 2 * screenHeight / 3, 120, 10);

            flushGraphics();
        }
        // Reached only after init has returned, so the start screen is shown once every screen
        // exists.
        dreamBubbleMidlet.start.showMe();
    }

    public void showMe()
    {
        // The loader thread starts before the drawing thread, and the canvas is made current last,
        // so the first frames may be drawn before it is visible.
        new Thread(new LoadingDriver()).start();
        new Thread(this).start();
        dreamBubbleMidlet.show(this);
    }

    class LoadingDriver implements Runnable
    {

        public void run()
        {
            // Resetting the flag lets a second call to showMe draw again.
            isLoading = true;

            dreamBubbleMidlet.init();
            System.gc();

            // Cleared only after init and the collection hint return, so the start screen never
            // appears half built.
            isLoading = false;
        }

    }

}
