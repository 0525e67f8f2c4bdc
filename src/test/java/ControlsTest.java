/*
 * Drives the player's fighter with single key presses in the practice round that startFight(1, 0)
 * opens, and reads the results from the player's stats row. Slot 2 holds the action, slot 0 the x
 * position and slot 12 the meter. The @Before hook opens a fresh round for each test and keeps the
 * canvas's own rows, so the tests' writes, such as filling the meter, reach the game. Tests put
 * idle() between presses so that each key starts from slot 2 at 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The player's keys in a running practice round, where the opponent never acts.
 */
public class ControlsTest extends GameTest
{
	int[] player, opponent;

	@Before
	public void practiceRound()
	{
		startFight(1, 0);
		player = canvas.fighterStats[canvas.playerIndex];
		opponent = canvas.fighterStats[canvas.opponentIndex];
	}

	void idle()
	{
		// Stops after 100 frames, so a fighter stuck in an action fails the assertion instead of
		// hanging the test.
		for (int i = 0; i < 100 && player[2] != 0; i++)
			frame();
		assertEquals(0, player[2]);
	}

	@Test
	public void fourAndFiveWalkAndArrowsDoTheSame()
	{
		int x = player[0];
		press(canvas.key5);
		assertEquals(2, player[2]);
		assertTrue(player[0] > x);
		idle();
		x = player[0];
		press(canvas.key4);
		assertEquals(1, player[2]);
		assertTrue(player[0] < x);
		idle();
		press(canvas.keyRight);
		assertEquals(2, player[2]);
		idle();
		press(canvas.keyLeft);
		assertEquals(1, player[2]);
	}

	@Test
	public void oneJumpsAndFourOrFiveSteerTheJump()
	{
		press(canvas.key1);
		assertEquals(3, player[2]);
		int x = player[0];
		// The key is held rather than pressed, so handleKeyAction runs on both frames; slot 23
		// reads 1 while 5 steers and 2 while 4 does, and a release clears it without a frame.
		canvas.keyPressed(canvas.key5);
		frames(2);
		assertEquals(1, player[23]);
		assertTrue(player[0] > x);
		canvas.keyReleased(canvas.key5);
		assertEquals(0, player[23]);
		canvas.keyPressed(canvas.key4);
		frame();
		assertEquals(2, player[23]);
		canvas.keyReleased(canvas.key4);
		idle();
		// The fighter is back on the ground, and Up jumps as key 1 did.
		assertEquals(canvas.groundY, player[1]);
		press(canvas.keyUp);
		assertEquals(3, player[2]);
	}

	@Test
	public void fourBlocksWhileTheOpponentAttacksAndFiveWhenFacingLeft()
	{
		// The opponent's action is set by hand, since in practice it never changes it; with 4
		// there, key 4 gives action 9.
		opponent[2] = 4;
		press(canvas.key4);
		assertEquals(9, player[2]);
		idle();
		// Facing left, key 5 instead of 4 gives 9, here with the opponent at action 3.
		player[6] = canvas.FACING_LEFT;
		opponent[2] = 3;
		press(canvas.key5);
		assertEquals(9, player[2]);
	}

	@Test
	public void threePunchesSixKicks()
	{
		press(canvas.key3);
		assertEquals(4, player[2]);
		idle();
		press(canvas.key6);
		assertEquals(5, player[2]);
	}

	@Test
	public void nineThenThreeIsTheSpecialNineThenSixTheSuperMoveAndTwoCountsAsNine()
	{
		// The second key arrives in the next frame, so the pair reads as a combo.
		press(canvas.key9);
		press(canvas.key3);
		assertEquals(6, player[2]);
		idle();
		press(canvas.key2);
		press(canvas.key6);
		assertEquals(7, player[2]);
	}

	@Test
	public void nineNineThreeIsTheEnergySpecialForTenMeter()
	{
		// A meter of 20 allows action 8, which costs 10 (20 to 10); with 5 the same keys fall back
		// to action 6 and cost nothing.
		player[12] = 20;
		press(canvas.key9);
		press(canvas.key9);
		press(canvas.key3);
		assertEquals(8, player[2]);
		assertEquals(10, player[12]);
		idle();
		player[12] = 5;
		press(canvas.key9);
		press(canvas.key9);
		press(canvas.key3);
		assertEquals(6, player[2]);
		assertEquals(5, player[12]);
	}

	@Test
	public void nineNineSixWithAFullMeterRunsTheSuperAttackToAKnockdown()
	{
		player[12] = canvas.maxMeter;
		int x = player[0];
		press(canvas.key9);
		press(canvas.key9);
		press(canvas.key6);
		assertEquals(1, player[7]);
		assertEquals(0, player[12]);
		// Slot 7 stays 1 while the move runs; after 300 frames the loop ends, and the assertions
		// below report a move that never ended.
		for (int i = 0; i < 300 && player[7] == 1; i++)
			frame();
		assertEquals(0, player[7]);
		assertEquals(11, opponent[2]);
		assertEquals(x, player[0]);
		assertTrue(opponent[11] < canvas.fullHealth);
	}

	/**
	 * Pixels of one colour on a screen row, from x on for width pixels.
	 */
	static int count(int rgb, int x, int y, int width)
	{
		int[] row = new int[width];
		screen.getRGB(row, 0, width, x, y, width, 1);
		int n = 0;
		// getRGB gives ARGB, so the alpha byte is masked off before comparing with the 24-bit
		// colour.
		for (int i = 0; i < width; i++)
			if ((row[i] & 0xFFFFFF) == rgb)
				n++;
		return n;
	}

	@Test
	public void aKickThatMeetsTheOpponentTakesHalfItsStrengthOnceAndFillsBothMeters()
	{
		// Walks right until the gap between the opponent's left edge, x minus slot 4, and the
		// player's right edge, x plus slot 4, is at most 4 px.
		for (int i = 0; i < 40 && opponent[0] - opponent[4] - (player[0] + player[4]) > 4; i++)
			press(canvas.key5);
		idle();
		press(canvas.key6);
		frame();
		// One frame of the kick: health goes from 100 to 95, the opponent takes action 10, the
		// player's meter reaches 1 and the opponent's 2.
		assertEquals(95, opponent[11]);
		assertEquals(10, opponent[2]);
		assertEquals(1, player[12]);
		assertEquals(2, opponent[12]);
		idle();
		frame();
		// After the kick has ended, health is still 95, so the hit landed only once.
		assertEquals(95, opponent[11]);
		// The health bars: 100 / 2 and 95 / 2 px of yellow; the timer's two digits.
		assertEquals(50, count(0xFFFF00, 0, 15, 64));
		assertEquals(47, count(0xFFFF00, 64, 15, 64));
		assertEquals(14, count(0xFFFFFF, 50, 17, 28));
		// Moving the start back 95000 ms shortens the timer, and the white pixels on the digit row
		// fall from 14 to 7.
		canvas.fightStartTime -= 95000;
		frame();
		assertEquals(7, count(0xFFFFFF, 50, 17, 28));
	}
}
