import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts FighterMIDlet once in MicroEmulator's Headless host and hands the tests its canvas. Tests
 * that drive the game stop its frame thread and run the loop's steps themselves, frame by frame.
 */
public abstract class GameTest
{
	static FighterCanvas canvas;
	static Image screen;

	@BeforeClass
	public static void startGame() throws Exception
	{
		if (canvas == null)
		{
			Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "FighterMIDlet" });
			canvas = FighterMIDlet.instance.canvas;
			screen = Image.createImage(128, 128);
		}
	}

	/**
	 * Stops the canvas's own frame thread, so the test alone moves the game on.
	 */
	static void stopThread() throws Exception
	{
		canvas.stopped = true;
		FighterCanvas.gameThread.join();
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
			if (c.gameMode == c.optionOne)
				c.chooseCpuAction(c.opponentIndex);
			else if (c.gameMode == c.optionThree)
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
}
