/*
 * Asserts the facts GameTest.launch recorded while the game's own thread ran.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest
{
	@Test
	public void frameLoopLeadsFromLogoThroughSplashToMenu()
	{
		assertTrue(canvasShown);
		assertTrue(splashSeen);
		assertTrue(menuReached);
	}
}
