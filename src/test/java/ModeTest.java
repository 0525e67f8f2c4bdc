import static org.junit.Assert.assertEquals;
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
		canvas.random = new Random(3);
		for (int round = 0; round < 2; round++)
		{
			for (int i = 0; i < 200; i++)
			{
				frame();
				assertEquals(0, canvas.fighterStats[canvas.opponentIndex][2]);
			}
			canvas.fighterStats[canvas.opponentIndex][11] = 0;
			RoundTest.finishRound();
			toRunningRound();
		}
		assertEquals(canvas.optionTwo, canvas.gameMode);
	}

	@Test
	public void autoPlayLetsTheCpuDriveBothFightersUnderFullBacklight()
	{
		DeviceControl.lightLevel = 0;
		startFight(2, 0);
		assertEquals(100, DeviceControl.lightLevel);
		canvas.random = new Random(4);
		boolean playerActed = false, opponentActed = false;
		for (int i = 0; i < 300 && !(playerActed && opponentActed); i++)
		{
			frame();
			playerActed |= canvas.fighterStats[canvas.playerIndex][2] != 0;
			opponentActed |= canvas.fighterStats[canvas.opponentIndex][2] != 0;
		}
		assertTrue(playerActed);
		assertTrue(opponentActed);
	}
}
