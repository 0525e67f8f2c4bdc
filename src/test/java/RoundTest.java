/*
 * Plays practice rounds to their end by setting health or the clock by hand. Slot 11 is health,
 * slot 24 the round number and slot 25 the rounds won. A test loses a match, wins five matches
 * against distinct opponents to reach the win screen, or puts the game on the win screen to exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Rounds and matches, in practice rounds where the opponent never acts.
 */
public class RoundTest extends GameTest
{
	static int[] player()
	{
		return canvas.fighterStats[canvas.playerIndex];
	}

	static int[] opponent()
	{
		return canvas.fighterStats[canvas.opponentIndex];
	}

	@Test
	public void aKnockOutPlaysTheDeathActionAndGivesTheWinnerAMark()
	{
		startFight(1, 0);
		// Zero health gives action 12 on the next frame, and frameDelay stays at 300 until the
		// next round sets it back to 80.
		opponent()[11] = 0;
		frame();
		assertEquals(12, opponent()[2]);
		assertEquals(300, canvas.frameDelay);
		finishRound();
		assertEquals(80, canvas.frameDelay);
		assertEquals(0, canvas.fightPhase);
		assertEquals(1, player()[25]);
		assertEquals(0, opponent()[25]);
		assertEquals(canvas.fullHealth, opponent()[11]);
	}

	@Test
	public void atTimeOutMoreHealthWinsAndATieGoesToTheOpponent()
	{
		startFight(1, 0);
		// At time out 100 beats 50, so the player takes the round; in round two both have full
		// health again, and the tie gives the opponent the mark.
		opponent()[11] = 50;
		canvas.fightStartTime -= 100000;
		frame();
		assertEquals(1, player()[24]);
		finishRound();
		assertEquals(1, player()[25]);
		toRunningRound();
		canvas.fightStartTime -= 100000;
		frame();
		assertEquals(2, player()[24]);
		finishRound();
		assertEquals(1, opponent()[25]);
	}

	@Test
	public void aLostMatchGoesBackToTheTitle()
	{
		startFight(1, 0);
		// Losing two rounds ends the match and goes to the splash.
		player()[11] = 0;
		finishRound();
		toRunningRound();
		player()[11] = 0;
		finishRound();
		assertEquals(canvas.stateSplash, canvas.gameState);
	}

	@Test
	public void fiveWonMatchesAgainstDistinctOpponentsShowTheWinScreen() throws Exception
	{
		// Fighter 2 is chosen, and it must never be drawn as an opponent.
		startFight(1, 2);
		Vector seen = new Vector();
		for (int match = 0; match < 5; match++)
		{
			assertFalse(seen.contains(new Integer(canvas.opponentIndex)));
			assertTrue(canvas.opponentIndex != 2);
			seen.addElement(new Integer(canvas.opponentIndex));
			for (int round = 0; round < 2; round++)
			{
				toRunningRound();
				opponent()[11] = 0;
				finishRound();
			}
			// A stage intro follows the first four wins; the fifth leads to the win screen.
			if (match < 4)
				assertEquals(canvas.stateStageIntro, canvas.gameState);
		}
		assertEquals(canvas.stateWin, canvas.gameState);
		press(canvas.keySoftLeft);
		assertEquals(canvas.stateSplash, canvas.gameState);
	}

	@Test
	public void theWinScreensRightSoftKeyExits() throws Exception
	{
		toTitle();
		// The state is set by hand, so no match is played first.
		canvas.gameState = canvas.stateWin;
		press(canvas.keySoftRight);
		assertExitedAndRelaunch();
	}
}
