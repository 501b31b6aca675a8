/*
 * Serves as the game's MIDlet entry point, where startApp only brings up the SetUp loading canvas.
 * That canvas starts a background thread that calls init to build the menu, start, wave and
 * before-menu screens. While building them, init raises setup.loadPercent in steps of 20, which
 * the canvas draws as a progress bar. Other screens switch the display through show and end the
 * app through exit.
 */
package unnamed;

import Begin.BeforeMenu;
import Begin.Start;
import Begin.WaveAnimate;

import Menu.Menu;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet for game DreamBubble.
 */

public class DreamBubbleMidlet extends MIDlet
{
    
    public Menu menu;

    public SetUp setup = new SetUp(this);

    public Start start;

  
    public WaveAnimate waveAnimate;
    
 
    public BeforeMenu beforeMenu;

    /**
     * Runs on SetUp's loader thread, not the UI thread, so each screen is built in turn while the
     * drawing loop keeps repainting the bar.
     */
    public void init()
    {   
        menu = new Menu(this);
        setup.loadPercent = 20;
        
        start = new Start(this);
        setup.loadPercent = 40;
        
        
        waveAnimate = new WaveAnimate(this);
        setup.loadPercent = 60;
      
        beforeMenu = new BeforeMenu(this);
        setup.loadPercent = 80;
        
        
        // The two 100 ms pauses hold the bar at 80 and then at 100 for a moment before the loader
        // thread clears isLoading.
        sleep();
        setup.loadPercent = 100;
        
        
        sleep();
    }

    public void sleep()
    {
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    }

    protected void pauseApp()
    {
    }

    protected void startApp() throws MIDletStateChangeException
    {

        // Screens are not built here; init is reached later from the thread that SetUp.showMe
        // starts.
        setup.showMe();

    }

    public void show(Displayable d)
    {
        Display.getDisplay(this).setCurrent(d);
    }

    public void exit()
    {
        try
        {
            // Called by hand because notifyDestroyed does not invoke destroyApp itself.
            destroyApp(true);
        }
        catch (MIDletStateChangeException e)
        {
            e.printStackTrace();
        }
        notifyDestroyed();
    }

}
