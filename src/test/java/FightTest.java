/*
 * Plays the way from the title into a round twice. On the first pass the select screen's cursor is
 * moved, and wraps, over six fighters before the right soft key cancels to the splash. On the
 * second pass the opponent is drawn from a seeded Random and the fight is confirmed. The test then
 * counts frames through the stage intro (16), versus (16) and the fight's phases 0, 1 and 2, and
 * checks the clock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class FightTest extends GameTest
{
	@Test
	public void newGameLeadsThroughSelectStageIntroVersusAndCountdownToARunningRound()
	{
		toTitle();
		press(canvas.keySoftLeft);
		settle();
		assertEquals(canvas.stateSelect, canvas.gameState);
		// GameTest.frame fills the portraits on the select screen's first frame and returns before
		// painting.
		frame();
		for (int i = 0; i < 6; i++)
			assertNotNull(canvas.portraits[i]);
		// Left from fighter 0 wraps to 5 and Right brings it back; Up also steps back, and Down
		// steps forward.
		press(canvas.keyLeft);
		assertEquals(5, canvas.playerIndex);
		press(canvas.keyRight);
		assertEquals(0, canvas.playerIndex);
		press(canvas.keyUp);
		assertEquals(5, canvas.playerIndex);
		press(canvas.keyDown);
		press(canvas.keyDown);
		assertEquals(1, canvas.playerIndex);
		press(canvas.keySoftRight);
		assertEquals(canvas.stateSplash, canvas.gameState);

		toTitle();
		press(canvas.keySoftLeft);
		settle();
		frame();
		press(canvas.keyRight);
		// A fixed seed makes the opponent chosen on confirm the same on every run.
		canvas.random = new Random(1);
		press(canvas.keySoftLeft);
		assertEquals(canvas.stateStageIntro, canvas.gameState);
		assertEquals(1, canvas.playerIndex);
		assertTrue(canvas.opponentIndex != 1);
		// The stage intro's first frame has loaded the fight: both fighters' frames, the stage layers, the digits.
		assertNotNull(canvas.characterFrames[1][0]);
		assertNotNull(canvas.characterFrames[canvas.opponentIndex][canvas.characterFrames[canvas.opponentIndex].length - 1]);
		assertNotNull(canvas.stageSprites[canvas.stageSprites.length - 1]);
		assertNotNull(canvas.numberImage);
		frames(16);
		assertEquals(canvas.stateVersus, canvas.gameState);
		frames(16);
		assertEquals(canvas.stateFight, canvas.gameState);
		assertEquals(0, canvas.fightPhase);
		frames(24);
		assertEquals(1, canvas.fightPhase);
		frames(2);
		assertEquals(2, canvas.fightPhase);
		assertEquals(99, canvas.roundTimer);
		// Moving the start back 30500 ms brings the clock from 99 to 69.
		canvas.fightStartTime -= 30500;
		frame();
		assertEquals(69, canvas.roundTimer);
	}
}
