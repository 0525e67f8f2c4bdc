/*
 * Checks the title menu from the state toTitle leaves before each test: eight items that wrap, the
 * tone on each move, and the items for help, about, difficulty, sound and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class MenuTest extends GameTest
{
	@Before
	public void title()
	{
		toTitle();
	}

	@Test
	public void downAndUpScrollAndWrapWithATone()
	{
		for (int i = 1; i <= 8; i++)
		{
			// Stopping the tones first means PLAYING can only come from this press.
			canvas.sound.stopAll();
			press(canvas.keyDown);
			// The index runs 1 to 7 and then wraps to 0 on the eighth press.
			assertEquals(i % 8, canvas.menuIndex);
			assertEquals(Sound.SOUND_PLAYING, canvas.sound.moveSound.getState());
		}
		press(canvas.keyUp);
		assertEquals(7, canvas.menuIndex);
		press(canvas.keyUp);
		assertEquals(6, canvas.menuIndex);
	}

	@Test
	public void helpTurnsAndWrapsItsSevenPagesAndGoesBackToTitle()
	{
		select(3);
		press(canvas.keySoftLeft);
		settle();
		assertEquals(canvas.stateHelp, canvas.gameState);
		assertEquals(0, canvas.helpPage);
		// Seven pages: the seventh Down wraps back to page 0, and Up from 0 gives 6.
		for (int i = 1; i <= 7; i++)
		{
			press(canvas.keyDown);
			assertEquals(i % 7, canvas.helpPage);
		}
		press(canvas.keyUp);
		assertEquals(6, canvas.helpPage);
		press(canvas.keySoftRight);
		assertEquals(canvas.stateSplash, canvas.gameState);
		settle();
		// After the right soft key the splash lasts six frames before the menu returns.
		frames(6);
		assertEquals(canvas.stateMenu, canvas.gameState);
	}

	@Test
	public void aboutGoesBackToTitle()
	{
		select(6);
		press(canvas.keySoftLeft);
		settle();
		assertEquals(canvas.stateAbout, canvas.gameState);
		press(canvas.keySoftRight);
		settle();
		frames(6);
		assertEquals(canvas.stateMenu, canvas.gameState);
	}

	@Test
	public void difficultyStepsMediumHardEasyMedium()
	{
		// toTitle sets difficulty 1, so each left soft key steps 1, 2, 0 and back to 1, all
		// without leaving the menu.
		select(4);
		press(canvas.keySoftLeft);
		assertEquals(2, canvas.difficulty);
		press(canvas.keySoftLeft);
		assertEquals(0, canvas.difficulty);
		press(canvas.keySoftLeft);
		assertEquals(1, canvas.difficulty);
		assertEquals(canvas.stateMenu, canvas.gameState);
	}

	@Test
	public void soundOffSilencesMenuMoves()
	{
		select(5);
		press(canvas.keySoftLeft);
		assertTrue(canvas.soundOff);
		// With sound off, a move still changes the index but leaves the tone stopped; going back
		// Up and pressing again turns sound on.
		canvas.sound.stopAll();
		press(canvas.keyDown);
		assertEquals(6, canvas.menuIndex);
		assertFalse(canvas.sound.moveSound.getState() == Sound.SOUND_PLAYING);
		press(canvas.keyUp);
		press(canvas.keySoftLeft);
		assertFalse(canvas.soundOff);
	}

	@Test
	public void exitEndsTheMidletThroughTheEmulator() throws Exception
	{
		select(7);
		press(canvas.keySoftLeft);
		// Exit must end the MIDlet, so a fresh one is launched for later tests.
		assertExitedAndRelaunch();
	}
}
