import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest extends GameTest
{
	@Test
	public void frameLoopLeadsFromLogoThroughSplashToMenu() throws Exception
	{
		boolean splashSeen = false;
		long deadline = System.currentTimeMillis() + 20000;
		while (canvas.gameState != canvas.stateMenu && System.currentTimeMillis() < deadline)
		{
			splashSeen |= canvas.gameState == canvas.stateSplash;
			Thread.sleep(5);
		}
		assertTrue(splashSeen);
		assertTrue(Display.getDisplay(FighterMIDlet.instance).getCurrent() == canvas);
		assertEquals(canvas.stateMenu, canvas.gameState);
		assertTrue(FighterCanvas.gameThread.isAlive());
	}
}
