/*
 * MIDlet entry point: loads the texts before any screen is built, keeps the Display and registers
 * itself in Shared. startApp shows a new menu only when nothing is current, so resuming after a
 * pause keeps the screen that was showing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Start extends MIDlet
{
    public Display display;

    public Start() 
    {
        Texts.init();
        display = Display.getDisplay(this);
        Shared.midlet = this;        
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
    
    protected void pauseApp() {
        notifyPaused();
    }
    
    protected void startApp() 
    {
    	if (display.getCurrent() == null)
    		display.setCurrent(new MenuScreen());
    }
        
    public void exit()
    {
        destroyApp(false);
    }
}
