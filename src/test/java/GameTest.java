import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts FighterMIDlet in MicroEmulator's Headless host and hands the tests its canvas. The tests
 * stop its frame thread and run the loop's steps themselves, frame by frame.
 */
public abstract class GameTest
{
	static FighterCanvas canvas;
	static Image screen;
	/**
	 * What the start showed: the splash screen passed, the game's own frame thread reached the
	 * title menu, and the canvas was on the emulator's display then.
	 */
	static boolean splashSeen, menuReached, canvasShown;

	@BeforeClass
	public static void startGame() throws Exception
	{
		if (canvas == null)
			launch();
	}

	/**
	 * Starts FighterMIDlet in Headless, lets its frame thread run to the title menu, then stops
	 * that thread.
	 */
	static void launch() throws Exception
	{
		FighterMIDlet before = FighterMIDlet.instance;
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "FighterMIDlet" });
		canvas = FighterMIDlet.instance.canvas;
		screen = Image.createImage(128, 128);
		splashSeen = false;
		long deadline = System.currentTimeMillis() + 20000;
		while (canvas.gameState != canvas.stateMenu && System.currentTimeMillis() < deadline)
		{
			splashSeen |= canvas.gameState == canvas.stateSplash;
			Thread.sleep(2);
		}
		menuReached = FighterMIDlet.instance != before && canvas.gameState == canvas.stateMenu
				&& FighterCanvas.gameThread.isAlive();
		canvasShown = Display.getDisplay(FighterMIDlet.instance).getCurrent() == canvas;
		// From here on the tests alone move the game on.
		canvas.stopped = true;
		FighterCanvas.gameThread.join();
	}

	/**
	 * Asserts that the MIDlet has ended and the emulator has taken over, then starts a new one.
	 */
	static void assertExitedAndRelaunch() throws Exception
	{
		long deadline = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getCurrentMIDlet() == FighterMIDlet.instance && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
		assertNotSame(FighterMIDlet.instance, MIDletBridge.getCurrentMIDlet());
		launch();
	}

	/**
	 * Back to the title menu, as its returnToTitle leaves it, with sound on.
	 */
	static void toTitle()
	{
		canvas.returnToTitle();
		canvas.soundOff = false;
		canvas.difficulty = 1;
		canvas.transitioning = false;
		for (int i = 0; i < 100 && canvas.gameState != canvas.stateMenu; i++)
			frame();
	}

	/**
	 * Runs frames until a screen transition has played.
	 */
	static void settle()
	{
		for (int i = 0; i < 100 && canvas.transitioning; i++)
			frame();
	}

	/**
	 * One iteration of FighterCanvas.run without the sleep: the key held at the start of the
	 * frame, the state's logic, then paint.
	 */
	static void frame()
	{
		FighterCanvas c = canvas;
		c.fighterStats[c.playerIndex][10] = c.fighterStats[c.playerIndex][10] < 4 ? c.fighterStats[c.playerIndex][10] + 1 : 1;
		c.fighterStats[c.opponentIndex][10] = c.fighterStats[c.opponentIndex][10] < 4 ? c.fighterStats[c.opponentIndex][10] + 1 : 1;
		if (c.keyHeld)
			c.handleKeyAction();
		if (c.gameState == c.stateSelect && c.portraits[0] == null)
		{
			for (short i = 0; i < c.characterCount; i++)
				c.portraits[i] = c.sliceCharacterSheet(i, (byte) 0)[0];
			return;
		}
		if (c.gameState == c.stateFight && c.fightPhase == 2)
		{
			c.detectComboMoves();
			if (c.gameMode == c.modeVersusCpu)
				c.chooseCpuAction(c.opponentIndex);
			else if (c.gameMode == c.modeAutoPlay)
			{
				c.chooseCpuAction(c.opponentIndex);
				c.chooseCpuAction(c.playerIndex);
			}
			c.roundTimer = (int) (99 - (c.now() - c.fightStartTime) / c.msPerSecond);
			c.resolveCollisions();
			c.checkRoundEnd();
		}
		c.paint(screen.getGraphics());
	}

	static void frames(int count)
	{
		for (int i = 0; i < count; i++)
			frame();
	}

	/**
	 * Presses a key for one frame, as a finger that holds it for about 80 ms.
	 */
	static void press(int keyCode)
	{
		canvas.keyPressed(keyCode);
		frame();
		canvas.keyReleased(keyCode);
	}

	/**
	 * Moves the title menu to an item with Down.
	 */
	static void select(int item)
	{
		for (int i = 0; i < 8 && canvas.menuIndex != item; i++)
			press(canvas.keyDown);
	}

	/**
	 * From the title, starts title item 0, 1 or 2 with the given fighter and plays on to the
	 * running round.
	 */
	static void startFight(int item, int player)
	{
		toTitle();
		select(item);
		press(canvas.keySoftLeft);
		settle();
		frame();
		for (int i = 0; i < 6 && canvas.playerIndex != player; i++)
			press(canvas.keyRight);
		press(canvas.keySoftLeft);
		toRunningRound();
	}

	/**
	 * Runs frames until a round is running and its clock shows.
	 */
	static void toRunningRound()
	{
		for (int i = 0; i < 200 && !(canvas.gameState == canvas.stateFight && canvas.fightPhase == 2); i++)
			frame();
		frame();
		assertEquals(canvas.stateFight, canvas.gameState);
		assertEquals(2, canvas.fightPhase);
	}

	/**
	 * Runs the round to its end overlay, then through it.
	 */
	static void finishRound()
	{
		for (int i = 0; i < 100 && canvas.fightPhase == 2; i++)
			frame();
		assertEquals(3, canvas.fightPhase);
		for (int i = 0; i < 100 && canvas.gameState == canvas.stateFight && canvas.fightPhase == 3; i++)
			frame();
	}
}
