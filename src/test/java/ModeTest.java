/*
 * Tests the two title modes that lead into a fight without a player at the keys. In the practice
 * test the frames are driven from the test, and the opponent's action stays 0 over two rounds. In
 * the auto play test the canvas's own frame thread is restarted, so its run loop does the work
 * that GameTest.frame does elsewhere. The test polls fields against one 20-second deadline and
 * stops the thread in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

/**
 * Practice and auto play, the title's two other ways into a fight.
 */
public class ModeTest extends GameTest
{
	@Test
	public void inPracticeTheOpponentNeverActsRoundAfterRound()
	{
		startFight(1, 0);
		// A fixed seed keeps the rounds the same on every run.
		canvas.random = new Random(3);
		for (int round = 0; round < 2; round++)
		{
			for (int i = 0; i < 200; i++)
			{
				frame();
				assertEquals(0, canvas.fighterStats[canvas.opponentIndex][2]);
			}
			// Emptying the opponent's health ends the round, so the loop can check a second one.
			canvas.fighterStats[canvas.opponentIndex][11] = 0;
			finishRound();
			toRunningRound();
		}
		assertEquals(canvas.modePractice, canvas.gameMode);
	}

	/**
	 * Runs on the canvas's own frame thread, so run itself loads the portraits, counts the clock
	 * and lets the CPU act for both fighters.
	 */
	@Test
	public void autoPlayThroughTheCanvasOwnFrameLoopLetsTheCpuDriveBothFightersUnderFullBacklight() throws Exception
	{
		// The level starts at 0, so reading 100 later shows that the game set the backlight.
		DeviceControl.lightLevel = 0;
		toTitle();
		select(2);
		// stopped is cleared first; launch had set it, and a thread started with it still set
		// would end at once.
		canvas.stopped = false;
		canvas.startGameThread();
		try
		{
			long deadline = System.currentTimeMillis() + 20000;
			// Only a press is sent, and the running thread handles it; the wait ends once the last
			// portrait is loaded and the transition is over.
			canvas.keyPressed(canvas.keySoftLeft);
			while ((canvas.portraits[5] == null || canvas.transitioning) && System.currentTimeMillis() < deadline)
				Thread.sleep(2);
			assertEquals(canvas.stateSelect, canvas.gameState);
			assertNotNull(canvas.portraits[5]);
			canvas.keyPressed(canvas.keySoftLeft);
			while (!(canvas.fightPhase == 2 && canvas.roundTimer > 0) && System.currentTimeMillis() < deadline)
				Thread.sleep(2);
			// A timer above 90 shows the clock is counting from the start of this round.
			assertTrue(canvas.roundTimer > 90);
			assertEquals(100, DeviceControl.lightLevel);
			boolean playerActed = false, opponentActed = false;
			while (!(playerActed && opponentActed) && System.currentTimeMillis() < deadline)
			{
				playerActed |= canvas.fighterStats[canvas.playerIndex][2] != 0;
				opponentActed |= canvas.fighterStats[canvas.opponentIndex][2] != 0;
				Thread.sleep(2);
			}
			assertTrue(playerActed && opponentActed);
		}
		finally
		{
			// The thread is stopped even on failure, so the later tests drive frames alone.
			canvas.stopped = true;
			FighterCanvas.gameThread.join();
		}
	}
}
