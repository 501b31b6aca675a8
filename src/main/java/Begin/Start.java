/*
 * Plays the opening scene: a pet image walks a fixed scripted path over a background while a logo
 * is uncovered from left to right. run drives the pet through a series of move legs, and each leg
 * draws, flushes and steps the pet step pixels per 10 ms frame. After the second leg, run starts
 * LogoDriver on its own thread, which widens the logo's visible width one pixel per 10 ms. The two
 * threads share width and isEnd. showNextScreen sets isEnd, which stops the logo thread, and then
 * shows the wave animation.
 */
package Begin;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import unnamed.DreamBubbleMidlet;

/**
 * 1、LOGO逐渐显示
 * 2、宠物在跑来跑去
 */
public class Start extends GameCanvas implements Runnable{
    private DreamBubbleMidlet dreamBubbleMidlet;
    /**
     * Direction codes read by moveByStep; they must stay distinct for its switch.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int UP = 2;
    public static final int DOWN = 3;
    public static final int LEFT_UP = 4;
    public static final int RIGHT_UP = 5;
    public static final int LEFT_DOWN = 6;
    public static final int RIGHT_DOWN = 7;
    private Graphics g;

    private Image universePet;
    private Image logo;
    private Image startBG;
    private LayerManager logoManager;
    private int screenWidth;
    private int screenHeight;
    private int xPetCoordinate;
    private int yPetCoordinate;
    private int imgPetWidth;
    private int imgPetHeight;
    private int imgLogoWidth;
    private int imgLogoHeight;
    /**
     * Pixels moved per frame. Leg distances are divided by it and the remainder is lost, so a
     * distance of 22 gives 5 frames, or 20 pixels.
     */
    private int step = 4;
    /**
     * Number of logo columns currently shown; LogoDriver grows it and drawScreen reads it.
     */
    private int width = 0;
    private boolean isEnd;

    public Start(DreamBubbleMidlet dreamBubbleMidlet) {
        super(true);  //抑制事件
        this.setFullScreenMode(true);
        this.dreamBubbleMidlet = dreamBubbleMidlet;
        // Off-screen buffer graphics: drawing appears only after flushGraphics.
        g = this.getGraphics();
        logoManager = new LayerManager();
        try {
            universePet = Image.createImage("/Begin/universePet.png");
            logo = Image.createImage("/Begin/logo.png");
            startBG = Image.createImage("/Begin/StartBG.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The logo is wrapped in a layer manager so its view window can crop it during the reveal.
        logoManager.append(new Sprite(logo));
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        imgPetWidth = universePet.getWidth();
        imgPetHeight = universePet.getHeight();
        // The pet is drawn centre-anchored. With a 50-pixel pet on a 240-pixel screen, its centre
        // starts at x 210 and its right edge at 235. Its bottom edge sits half its height above
        // the screen bottom.
        xPetCoordinate = screenWidth-3*imgPetWidth/5;
        yPetCoordinate = screenHeight-imgPetHeight;
        imgLogoWidth = logo.getWidth();
        imgLogoHeight = logo.getHeight();
    }

    public void run() {
        // Runs on its own thread started by showMe; each call blocks until its leg finishes.
        move(LEFT, 52);
        move(LEFT_UP, 144);
        // The logo reveal runs concurrently with the remaining legs.
        new Thread(new LogoDriver()).start();
        move(RIGHT, 30);
        move(LEFT, 16);
        move(DOWN, 36);
        move(RIGHT, 34);
        move(UP, 36);
        move(RIGHT_DOWN, 22);
        move(LEFT_DOWN, 14);
        move(RIGHT_UP, 14);
        move(RIGHT, 24);
        move(UP,22);
        move(RIGHT_DOWN, 14);
        move(RIGHT_UP, 14);
        move(DOWN, 36);
        // A 4-pixel leg is a single frame.
        move(RIGHT, 4);

        move(RIGHT_UP, 22);
        move(RIGHT_DOWN, 22);
        move(RIGHT_UP, 36);
        move(DOWN, 36);
        move(LEFT_UP, 36);
        // The final leg takes 50 frames before the next screen is shown.
        move(UP, 200);

        showNextScreen();
    }

    public void drawScreen(Graphics g) {
        g.drawImage(startBG, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(universePet, xPetCoordinate, yPetCoordinate, Graphics.HCENTER | Graphics.VCENTER);
        // Cropping the view window to width columns reveals the logo left to right; at 0, nothing
        // is shown.
        logoManager.setViewWindow(0, 0, width, imgLogoHeight);
        // The view window is painted so the full logo would be centred on screen.
        logoManager.paint(g, (screenWidth - imgLogoWidth) / 2, (screenHeight - imgLogoHeight) / 2);
    }

    public void showMe() {
        new Thread(this).start();
        dreamBubbleMidlet.show(this);
    }

    public void showNextScreen() {
        isEnd = true;
        dreamBubbleMidlet.waveAnimate.showMe();
    }

    public void move(int direction, int distance) {
        // Each frame draws before stepping, so a leg's last step first appears in the next leg's
        // first frame.
        for(int i=0; i<distance/step; i++) {
            drawScreen(g);
            flushGraphics();
            moveByStep(direction);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Diagonal codes step both axes, so a diagonal leg of 22 moves 20 pixels in x and 20 in y.
     */
    public void moveByStep(int direction){
        switch (direction) {
            case LEFT:
                xPetCoordinate -= step;
                break;
            case RIGHT:
                xPetCoordinate += step;
                break;
            case UP:
                yPetCoordinate -= step;
                break;
            case DOWN:
                yPetCoordinate += step;
                break;
            case LEFT_DOWN:
                yPetCoordinate += step;
                xPetCoordinate -= step;
                break;
            case RIGHT_DOWN:
                yPetCoordinate += step;
                xPetCoordinate += step;
                break;
            case LEFT_UP:
                yPetCoordinate -= step;
                xPetCoordinate -= step;
                break;
            case RIGHT_UP:
                yPetCoordinate -= step;
                xPetCoordinate += step;
                break;
        }
    }

    private class LogoDriver implements Runnable {
        public void run() {
            // The loop ends when the logo is fully shown or the scene has ended; a 120-pixel logo
            // takes about 120 sleeps.
            while (!isEnd && width<imgLogoWidth) {
                ++width;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
