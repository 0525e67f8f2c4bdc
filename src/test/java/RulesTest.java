/*
 * Calls the fight's rule methods directly in a practice round and checks their numbers: the key
 * history window, rectangle overlap, blocking, damage and meters, the tone players and resource
 * loading. Each test opens its own round with practiceRound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

/**
 * The rules the fight rests on, in a practice round where the opponent never acts.
 */
public class RulesTest extends GameTest
{
	int[] player, opponent;

	void practiceRound()
	{
		startFight(1, 0);
		player = canvas.fighterStats[canvas.playerIndex];
		opponent = canvas.fighterStats[canvas.opponentIndex];
	}

	@Test
	public void comboKeysOlderThanASecondAreForgottenAndOnlyThreeAreKept()
	{
		practiceRound();
		press(canvas.key9);
		// The key's stored time is rewritten as a string 1100 ms old; the next frame drops it, so
		// key 3 then gives the plain action 4 instead of a combo.
		canvas.keyTimes.setElementAt(Long.toString(canvas.now() - 1100), 0);
		frame();
		assertEquals(0, canvas.keyHistory.size());
		press(canvas.key3);
		assertEquals(4, player[2]);
		// Four presses of 9 keep only the last three, and the times stay in step with the keys.
		for (int i = 0; i < 4; i++)
			press(canvas.key9);
		assertEquals(3, canvas.keyHistory.size());
		assertEquals(3, canvas.keyTimes.size());
	}

	@Test
	public void aBlockedAttackSendsTheAttackerToIdleAndPushesTheBlockerBack()
	{
		practiceRound();
		// Rectangles are given as x, y, width, height; an edge at x 10 counts as overlap and one
		// at 11 does not.
		assertTrue(canvas.intersects((short) 0, (short) 0, (short) 10, (short) 10, (short) 10, (short) 0, (short) 5, (short) 5));
		assertFalse(canvas.intersects((short) 0, (short) 0, (short) 10, (short) 10, (short) 11, (short) 0, (short) 5, (short) 5));
		// The player blocks with a large slot 13, the attacking opponent is placed edge to edge,
		// and the collision sends the attacker to 0, sets its slot 20 to 2 and pushes the player
		// back 8 px with no health lost.
		player[2] = 9;
		player[13] = 500000;
		opponent[2] = 4;
		opponent[13] = 100;
		opponent[0] = player[0] + player[4] + opponent[4];
		int x = player[0];
		canvas.resolveCollisions();
		assertEquals(0, opponent[2]);
		assertEquals(2, opponent[20]);
		assertEquals(x - 3 - 5, player[0]);
		assertEquals(canvas.fullHealth, player[11]);
	}

	@Test
	public void damageComesOnlyFromAttacksOncePerActionFloorsHealthAndCapsMeters()
	{
		practiceRound();
		// Action 3 does no damage; action 8 applied twice hits once: 100 to 85, with meters of 3
		// and 7.
		opponent[2] = 3;
		canvas.applyDamage(canvas.opponentIndex);
		assertEquals(canvas.fullHealth, player[11]);
		player[2] = 8;
		canvas.applyDamage(canvas.playerIndex);
		canvas.applyDamage(canvas.playerIndex);
		assertEquals(85, opponent[11]);
		assertEquals(3, player[12]);
		assertEquals(7, opponent[12]);
		// With slots 19 and 21 cleared, a third call hits again: health 10 stops at 0 and a meter
		// of 29 stops at maxMeter.
		opponent[11] = 10;
		opponent[21] = 0;
		player[12] = 29;
		player[19] = 0;
		canvas.applyDamage(canvas.playerIndex);
		assertEquals(0, opponent[11]);
		assertEquals(0, opponent[21]);
		assertEquals(canvas.maxMeter, player[12]);
		// With the player's health at 0, checkRoundEnd gives action 12 and round number 2.
		player[11] = 0;
		canvas.checkRoundEnd();
		assertEquals(2, player[24]);
		assertEquals(12, player[2]);
	}

	@Test
	public void secondAndThirdTonesStopTheOthersFirstAndFourthDoNot()
	{
		SoundManager sound = canvas.sound;
		// The move and block tones play together; the hit and select tones each stop the tones
		// already playing.
		sound.stopAll();
		sound.playMoveSound();
		sound.playBlockSound();
		assertEquals(Sound.SOUND_PLAYING, sound.moveSound.getState());
		assertEquals(Sound.SOUND_PLAYING, sound.blockSound.getState());
		sound.playHitSound();
		assertFalse(sound.moveSound.getState() == Sound.SOUND_PLAYING);
		assertFalse(sound.blockSound.getState() == Sound.SOUND_PLAYING);
		assertEquals(Sound.SOUND_PLAYING, sound.hitSound.getState());
		sound.playSelectSound();
		assertFalse(sound.hitSound.getState() == Sound.SOUND_PLAYING);
		assertEquals(Sound.SOUND_PLAYING, sound.selectSound.getState());
	}

	@Test
	public void everyPackEntryLoadsAndAMissingResourceGivesNull()
	{
		// Each of the 18 entries loads; a missing path gives null from both loaders.
		for (int i = 0; i < 18; i++)
			assertNotNull(canvas.loadSheetImage(i));
		assertNull(canvas.loadImage("/missing.png"));
		assertNull(canvas.readResourceBytes("/missing", 5, 0, 4));
	}
}
