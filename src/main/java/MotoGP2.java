/*
 * Shows a GameCanvas on first start and drives it from a separate thread that calls runFrame in a
 * loop until the shared static running flag is cleared, then signals the platform that the MIDlet
 * is finished.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MotoGP2 extends MIDlet implements Runnable 
{
	GameCanvas gameScreen;
	Thread gameThread;
	public static boolean running = false;
			
	protected void startApp() 
	{
		// startApp runs again after a pause, so this check keeps a resume from building a second
		// canvas and thread.
		if(gameScreen == null)
		{
			gameScreen = new GameCanvas();
			Display.getDisplay(this).setCurrent(gameScreen);
			gameThread = new Thread(this);
			running = true;
			gameThread.start();
		}
	}
	
	public void run() 
	{
		while (running)
		{
			gameScreen.runFrame();
		}
		notifyDestroyed();
	}

	protected void pauseApp(){	}	
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException 
	{
		gameScreen.freeResources();
	}



	public void onCommand(Command command, Displayable displayable) {
		
	}

	

	
}
