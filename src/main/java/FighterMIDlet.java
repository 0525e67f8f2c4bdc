/*
 * Shows the game canvas when the MIDlet starts, and keeps a static reference to the running MIDlet
 * so exitGame can end the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FighterMIDlet extends MIDlet {

	FighterCanvas canvas = new FighterCanvas(this);
	static FighterMIDlet instance;
	
	public FighterMIDlet(){
		// Set at construction so exitGame, which calls through this static field, can reach the
		// running MIDlet.
		instance = this;
	}
	
	public void startApp(){
		Display.getDisplay(this).setCurrent(canvas);
	}
	
	public void pauseApp(){}
	
	public void destroyApp(boolean unconditional){}
	
	public void exitGame(){
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

}
