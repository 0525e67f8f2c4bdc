/*
 * Pauses a running practice round in each way the tests know: the right soft key, hideNotify and
 * the pause menu. resumeKeepsTheClock shifts both stored times back by the same ten seconds,
 * resumes with the key, and requires the round timer to read as before the pause. The pause menu
 * tests also walk its five items: wrapping, sound, help, title and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PauseTest extends GameTest
{
	@Before
	public void runningRound()
	{
		startFight(1, 0);
	}

	/**
	 * Ten seconds pass while paused (every stored time moves back), then the key resumes the
	 * round, whose clock must show what it showed before the pause.
	 */
	static void resumeKeepsTheClock(int key, int timer)
	{
		// Both times move back together, as if ten seconds passed while paused; the clock can only
		// keep its value if resuming takes the span since pauseStartTime out of the elapsed time.
		canvas.fightStartTime -= 10000;
		canvas.pauseStartTime -= 10000;
		press(key);
		settle();
		assertEquals(canvas.stateFight, canvas.gameState);
		frame();
		assertEquals(timer, canvas.roundTimer);
	}

	@Test
	public void rightSoftKeyPausesAndResumesWithoutLosingThePausedTime()
	{
		int timer = canvas.roundTimer;
		press(canvas.keySoftRight);
		settle();
		assertEquals(canvas.statePaused, canvas.gameState);
		resumeKeepsTheClock(canvas.keySoftRight, timer);
	}

	@Test
	public void hideNotifyPausesOnlyARunningRound()
	{
		// hideNotify pauses a round in phase 2, but leaves phase 0 and the title menu as they are.
		canvas.hideNotify();
		assertEquals(canvas.statePaused, canvas.gameState);
		press(canvas.keySoftRight);
		settle();
		canvas.fightPhase = 0;
		canvas.hideNotify();
		assertEquals(canvas.stateFight, canvas.gameState);
		toTitle();
		canvas.hideNotify();
		assertEquals(canvas.stateMenu, canvas.gameState);
	}

	@Test
	public void pauseMenuMovesAndWrapsOverFiveItemsAndResumes()
	{
		int timer = canvas.roundTimer;
		press(canvas.keySoftLeft);
		settle();
		assertEquals(canvas.statePauseMenu, canvas.gameState);
		// The index is set to 0, so Up must wrap to 4, the last of five items.
		canvas.menuIndex = 0;
		press(canvas.keyUp);
		assertEquals(4, canvas.menuIndex);
		press(canvas.keyDown);
		assertEquals(0, canvas.menuIndex);
		resumeKeepsTheClock(canvas.keySoftLeft, timer);
		// The menu is opened again to show that the right soft key also resumes.
		press(canvas.keySoftLeft);
		settle();
		resumeKeepsTheClock(canvas.keySoftRight, timer);
	}

	@Test
	public void pauseMenuTogglesSoundAndItsHelpReturnsToIt()
	{
		press(canvas.keySoftLeft);
		settle();
		// Item 2 toggles sound; Down moves to item 3, which opens help, and help's right soft key
		// returns to the pause menu.
		canvas.menuIndex = 2;
		press(canvas.keySoftLeft);
		assertTrue(canvas.soundOff);
		press(canvas.keyDown);
		press(canvas.keySoftLeft);
		settle();
		assertEquals(canvas.stateHelp, canvas.gameState);
		press(canvas.keySoftRight);
		settle();
		assertEquals(canvas.statePauseMenu, canvas.gameState);
	}

	@Test
	public void pauseMenuGoesBackToTheTitle()
	{
		press(canvas.keySoftLeft);
		settle();
		// Item 1 leads through the splash to the title within six frames.
		canvas.menuIndex = 1;
		press(canvas.keySoftLeft);
		settle();
		assertEquals(canvas.stateSplash, canvas.gameState);
		frames(6);
		assertEquals(canvas.stateMenu, canvas.gameState);
	}

	@Test
	public void pauseMenuExitEndsTheMidlet() throws Exception
	{
		press(canvas.keySoftLeft);
		settle();
		// Item 4 ends the MIDlet.
		canvas.menuIndex = 4;
		press(canvas.keySoftLeft);
		assertExitedAndRelaunch();
	}
}
