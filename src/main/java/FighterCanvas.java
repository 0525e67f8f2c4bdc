/*
 * Runs a two-fighter arcade fighting game on a 128 by 128 full-screen canvas. A game thread loops
 * over frames: it advances flash counters, dispatches held keys and, during a live fight, matches
 * the player's combos, runs CPU choices, resolves collisions and checks for round end, then forces
 * a repaint and sleeps the rest of the frame. Painting draws the screen for gameState, and in a
 * fight it also moves and animates both fighters, so fight motion happens on the paint path
 * between the thread's logic steps. All per-fighter data lives in fighterStats rows indexed by
 * character number, with playerIndex and opponentIndex naming the two active rows. Images are cut
 * by byte offset out of one packed resource and then sliced into sprites.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends FullCanvas so drawing covers the whole display, and implements Runnable so this same
 * object is the game thread's body. The thread, paint and the key callbacks all read and write the
 * fields below with no locking; run's blocking repaint is what keeps game logic and painting from
 * overlapping.
 */
public class FighterCanvas extends FullCanvas implements Runnable
{
	/**
	 * Static, so the most recently constructed canvas sets it. It is used to leave the application
	 * through exitGame from the menu, pause menu and win screen.
	 */
	protected static FighterMIDlet midlet; 
	/**
	 * Holds the thread created by startGameThread; static like midlet.
	 */
	protected static Thread gameThread;  
	/**
	 * The run loop keeps going while this stays false; returnToTitle writes false again when it
	 * resets the game.
	 */
	protected boolean stopped = false;
	/**
	 * Minimum length of a frame in milliseconds; run sleeps for whatever part of it a frame did
	 * not use. At 80 that is at most 12.5 frames a second. checkRoundEnd raises it to 300 while a
	 * death animation plays, and updateFighter sets it back to 80 when that animation ends.
	 */
	protected short frameDelay = 80;
	/**
	 * Single source for randomInt, which drives CPU decisions, opponent picks, stage flicker and
	 * small visual jitter.
	 */
	protected Random random = new Random();

	// Ground line of the fighters
	protected short groundY=116;

	/**
	 * Created in the constructor with this canvas. Every play call in this class is made only when
	 * soundOff is false and is preceded by stopAll, so a new sound cuts off the previous one.
	 */
	protected SoundManager sound =null;

	//constant
	protected final short ZERO = 0;
	/**
	 * Facing value stored in fighterStats slot 6, where 0 faces right. It is passed unchanged as
	 * the DirectGraphics draw transform, so a left-facing fighter is drawn mirrored.
	 */
	protected final short FACING_LEFT = DirectGraphics.FLIP_HORIZONTAL;
	/**
	 * Number of opponents to beat in one run. startRound shows the win screen once roundIndex
	 * reaches it, and opponentOrder has one slot per opponent.
	 */
	protected final short ROUND_MAX = 5;
	/**
	 * Counts opponents already beaten in this run, starting at 0. It indexes opponentOrder and
	 * adds to the CPU's reach and how often it acts.
	 */
	protected short roundIndex=0;
	/**
	 * Round number within the current match: startNewFight sets it to 0 and startRound adds 1
	 * before every round, so the first round runs with 1. chooseCpuAction scales reach and
	 * aggression by it.
	 */
	protected short level=0;
	/**
	 * 0, 1 or 2, cycled by menu item 4. Higher values lengthen the CPU's reach, make it act more
	 * often and widen the range of moves it picks.
	 */
	protected byte difficulty=1;
	
	/**
	 * Used both to turn elapsed milliseconds into whole seconds for roundTimer and as the age
	 * limit for keys kept in the combo history.
	 */
	protected final long msPerSecond = 1000;

	//objects
	protected DirectGraphics directGraphics = null;
	/**
	 * Replaced at the start of every paint from the Graphics passed in, so the draw helpers only
	 * work while paint runs. directGraphics wraps the same object for mirrored sprites and ARGB
	 * colours.
	 */
	protected Graphics graphics = null;
	/**
	 * Stage layer sprites for the current fight. startNewFight replaces the array with the one
	 * from loadStageSprites, sized to the stage's layer count, and drawFightScene loops over that
	 * length.
	 */
	protected Image[] stageSprites = new Image[12]; // stage images

	//camera
	protected final short initialCount=3;
	/**
	 * The code assumes a 128 x 128 screen; the stage tables and the HUD positions are laid out
	 * for it.
	 */
	protected final short screenWidth=128;
	/**
	 * The HUD, menu and stage layouts all use fixed pixel positions inside 128 by 128.
	 */
	protected final short screenHeight=128;
	/**
	 * Pixels the camera moves in one frame to keep the player's anchor on screen; clampFighter
	 * uses a separate 2 px step when a fighter's edge leaves the screen.
	 */
	protected final short cameraSpeed=4;
	/**
	 * Horizontal scroll offset: screen x is world x plus cameraX. It runs from 0, with the left
	 * stage edge on screen, down to screenWidth - stageWidth = -384, with the right edge on
	 * screen; startRound centres it at -192.
	 */
	protected short cameraX = -64;
	/**
	 * World width in pixels. Fighters are clamped inside it, and near stage layers repeat four
	 * times at 128 px steps to cover it.
	 */
	protected short stageWidth = 512; // 4 * screen width

	//Menu
	protected short menuIndex= 0;
	/**
	 * Direction of the last menu move, 1 for down and -1 for up; drawMenu multiplies the slide
	 * offset by it so the text slides the right way.
	 */
	protected short menuStep=1;
	/**
	 * Pixel height of one main-menu line; the slide animation covers it in framesPerGap steps.
	 */
	protected final short lineHeight=14;
	/**
	 * Number of main-menu items. menuIndex wraps within 0..7, and drawMenu wraps its visible
	 * window the same way.
	 */
	protected byte menuCount=8;

	//Font
	protected Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);

	//Transition
	protected boolean transitioning = false;
	/**
	 * Cleared by returnToTitle along with the rest of the game state.
	 */
	protected boolean restarting = false;

	//Sound
	protected boolean soundOff=false;
	
	//Game state
	protected final short stateLogo=1;
	/**
	 * The states are consecutive from 1. Because they are final fields with constant initialisers,
	 * run, paint and handleKeyAction can use them as case labels.
	 */
	protected final short stateSplash=stateLogo+1;
	protected final short stateMenu=stateSplash+1;
	protected final short stateHelp=stateMenu+1;
	protected final short stateAbout=stateHelp+1;
	protected final short stateSelect=stateAbout+1;
	protected final short stateVersus=stateSelect+1;
	protected final short stateStageIntro=stateVersus+1;
	protected final short stateFight=stateStageIntro+1;
	protected final short statePauseMenu=stateFight+1;
	protected final short statePaused=statePauseMenu+1;
	protected final short stateWin=statePaused+1;
	protected final short stateLoading=stateWin+1;
	/**
	 * Starts at the logo; returnToTitle goes back to the splash, not the logo, so the logo is only
	 * shown once.
	 */
	protected short gameState = stateLogo;

	//Menu option
	protected final short modeVersusCpu=1;
	/**
	 * In practice the opponent never acts; in auto play the CPU fights on both sides.
	 */
	protected final short modePractice=modeVersusCpu+1;
	/**
	 * In auto play run calls chooseCpuAction for both fighters, yet detectComboMoves still runs,
	 * so keys can still move the player's fighter.
	 */
	protected final short modeAutoPlay=modePractice+1;

	//game mode
	protected short gameMode = modeVersusCpu;
	
	//fight phase
	protected short fightPhase=0;

	//Key code
	protected final short keyUp = -1;
	/**
	 * Negative codes are the device's arrow keys. During a fight keyPressed rewrites up, left and
	 * right to the digits 1, 4 and 5 so they reach the combo patterns, while down stays -2 and
	 * matches no pattern.
	 */
	protected final short keyDown = -2;
	protected final short keyLeft = -3;
	protected final short keyRight = -4;

	/**
	 * Soft keys. In most screens the left one confirms and the right one goes back or exits, as
	 * drawSoftKeys labels them.
	 */
	protected final short keySoftLeft = -6;
	protected final short keySoftRight = -7;

	/**
	 * Digit keys are compared by character code, so key0 is 48. During a fight key2 is also
	 * rewritten to key9, so either key starts the special inputs.
	 */
	protected final short key0 = '0';
	protected final short key1 = '1';
	protected final short key2 = '2'; //UP
	protected final short key3 = '3';
	protected final short key4 = '4'; //Left
	protected final short key5 = '5'; //Right
	protected final short key6 = '6';
	protected final short key9 = '9'; //DOWN

	/**
	 * Last key code from keyPressed, after the fight remapping; handleKeyAction reads it on every
	 * frame while keyHeld is true.
	 */
	protected short lastKey = 0;
	/**
	 * Set on press and cleared on release. Most states clear it as soon as they act, so a press
	 * acts once; fight moves leave it set, so a held key is recorded again on every frame until
	 * release.
	 */
	protected boolean keyHeld = false;//for hold key 

	/**
	 * Result of the last pattern comparison in detectComboMoves. It persists between frames and
	 * decides whether stale keys get pruned.
	 */
	protected boolean patternMatched = false;

	/**
	 * Cleared while the game is reset or loaded, so keyPressed drops keys and keyReleased leaves
	 * the fighter rows alone in the meantime.
	 */
	protected boolean inputEnabled = true; 
	
	/**
	 * Start of the current frame, compared with the end to work out how long to sleep.
	 */
	protected long frameStartTime = ZERO;

	//Fighter
	protected byte characterCount = 6;
	/**
	 * Sprite arrays per character. Only the two active fighters' rows are filled, and
	 * sliceCharacterSheet replaces a row with an array sized to that fighter's sprite count, so 21
	 * is only the initial row length.
	 */
	protected Image[][] characterFrames = new Image[characterCount][21];
	/**
	 * Per-fighter state, one row per character, 26 int slots: 0 world x, 1 feet y, 2 action code,
	 * 3 frame index, 4 and 5 current sprite width and height, 6 facing, 7 super sequence running,
	 * 8 its step, 9 x to return to, 10 flash counter 1..4, 11 health, 12 meter, 13 attack start in
	 * ms or 500000 for none, 14 attack box on, 15 to 18 that box on screen, 19 damage already
	 * dealt, 20 spark kind (1 hit, 2 blocked), 21 recent damage, 22 effects on, 23 jump drift, 24
	 * round result (1 won, 2 lost), 25 rounds won.
	 */
	protected int[][] fighterStats = new int[characterCount][26];
	/**
	 * Rows of the two active fighters. A right-facing fighter's slot 0 is its left edge and a
	 * left-facing one's is its right edge, matching the LEFT or RIGHT anchor used when its sprite
	 * is drawn.
	 */
	protected short playerIndex=0,opponentIndex=5;
	/**
	 * Up to three recent key codes stored as decimal strings. keyTimes holds each key's press
	 * time, also as a string, at the same index; startNewFight creates both.
	 */
	protected Vector keyHistory;
	protected Vector keyTimes;
	/**
	 * Health at the start of each round. The health bar draws health / 2 pixels, so full health
	 * fills 50 px.
	 */
	protected final short fullHealth=100;
	/**
	 * Meter cap. A full meter lets the super attack sequence start, and the energy special costs
	 * 10, a third of it.
	 */
	protected final short maxMeter=30;
	/**
	 * Per character, one row per action code listing the sprite index for each frame;
	 * loadAnimationTables fills the rows of the two active fighters.
	 */
	byte[][][] frameSequences = new byte[characterCount][][]; // frames in sequence
	/**
	 * Per character, per action, per frame: the {dx, dy} move applied by updateFighter, read with
	 * the same frame index as frameSequences.
	 */
	byte[][][][] frameOffsets = new byte[characterCount][][][]; // per-frame movement offsets
	//Time counters
	short frameCounter = ZERO;
	/**
	 * Seconds left in the round: 99 minus whole seconds since fightStartTime, so 30500 ms in gives
	 * 99 - 30 = 69. It is 0 outside a fight, and the help screen uses that to decide where its
	 * back key goes.
	 */
	int roundTimer = ZERO;

	//Help
	byte helpPage = 0;

	//Opponent
	byte[] opponentOrder = new byte[ROUND_MAX];

	//Time variables
	long fightStartTime = ZERO; 
	long pauseStartTime = ZERO;

	//auxiliary
	short extraCounter = ZERO;
	/**
	 * Single scratch image shared by the logo, splash and menu screens. Each screen loads it only
	 * when it is null, so every state change has to null it for the next screen to load its own.
	 */
	Image tempImage = null;
	/**
	 * Digit strip from sheet 14, reloaded each fight and drawn one digit at a time by drawNumber.
	 */
	Image numberImage = null;
	/**
	 * Hit spark from sheet 13, loaded once in the constructor and centred on the hit point by
	 * showHitEffect.
	 */
	Image effectImage;
	
	/**
	 * Select-screen portraits, each the first sprite of a fighter. run fills them on entering the
	 * select state, and confirming a fighter frees them again.
	 */
	Image[] portraits;
	
	/**
	 * Loaded from sheet 17 in the constructor.
	 */
	Image backgroundImage;
	/**
	 * Display names by character number, used on the select and versus screens, as help page
	 * titles and in the match winner line.
	 */
	String characterNames[] = { "白", "玛丽", "里昂",
			"乔", "飞鸟", "波士" };
	
	/**
	 * Constructor
	 */
	public FighterCanvas(FighterMIDlet midletObj)
	{
		// The midlet is stored first; the assets and the thread come after it.
		midlet = midletObj;
		
		effectImage=loadSheetImage(13);
		
		// Allocated empty; the select state's branch in run fills it the first time it sees
		// portraits[0] null.
		portraits = new Image[characterCount];
	
		backgroundImage=loadSheetImage(17);

		// Created before the thread starts, since the first key handled can already play a sound.
		sound=new SoundManager(this);
		// Starting the thread last means every field it reads is already set.
		startGameThread();
	}

	/**
	 * Main game thread
	 */
	public void run()
	{
		try {
			// One pass is one frame: logic for the current state, a repaint that blocks until
			// paint is done, then a sleep to make up frameDelay.
			while (!stopped)
			{
				// Update time
				frameStartTime = now();		
				
				// Advance flash cycle counters (1..4)
				fighterStats[playerIndex][10] = fighterStats[playerIndex][10] < 4 ? fighterStats[playerIndex][10]+1: 1;
				// The cycle runs in every state, not only in fights. drawFightScene, the stage
				// flicker and drawHud read it to blink over four frames, and 4 wraps back to 1.
				fighterStats[opponentIndex][10] = fighterStats[opponentIndex][10] < 4 ? fighterStats[opponentIndex][10]+1: 1;

				// Handle last key pressed by user
				if (keyHeld)
				{
					// Acts on the key pressed or held since the last frame; most states clear
					// keyHeld inside, so a single press acts once.
					handleKeyAction();
				}

				switch (gameState)
				{
					// The select screen needs its six portraits before it can draw.
					case stateSelect:
						//waiting for player to select a fighter
						if (portraits[0] == null)
						{
							// The first frame in this state only slices the six portraits, each
							// cut with option 0 so just sprite 0 is made, and draws nothing; from
							// the next frame portraits[0] is set and the screen is painted.
							for (short i=0;i<characterCount;i++)
								portraits[i] = sliceCharacterSheet(i, (byte)0)[0];
						}
						else
						{
							this.repaint();
							this.serviceRepaints();
						}

						break;

					case stateFight:
						// Game logic runs only in phase 2, the live fight. Phases 0, 1 and 3 are
						// countdown, clock start and round result, which only redraw, and
						// drawRoundStart moves between them.
						if(fightPhase==2)
						{
							// The player's keys are matched before the CPU chooses, so an action
							// the player starts this frame is already in slot 2 when
							// chooseCpuAction reads it.
							detectComboMoves();

							// CPU-controlled actions
							switch (gameMode)
							{
							case modeVersusCpu:
								// 1 player VS CPU
								chooseCpuAction(opponentIndex);
								break;

							case modeAutoPlay:
								// CPU VS CPU
								chooseCpuAction(opponentIndex);
								chooseCpuAction(playerIndex);
								break;

							// Practice mode lands here, so the opponent never acts.
							default:
								// Practice leaves the opponent idle, but collisions and round end
								// are still checked for it.
								break;
							}

							// Update fight time
							roundTimer = (int)(99 - (now() - fightStartTime) / msPerSecond);

							// Process hit collision
							resolveCollisions();

							// Check end of fight
							checkRoundEnd();
						}
						// Request redraw
						this.repaint();
						// serviceRepaints blocks until paint has finished, so the fighter movement
						// done in paint completes before the next frame's logic reads it.
						this.serviceRepaints();
						
						break;
					
					default:
						// Every other state just redraws; its draw method carries its own timers
						// on frameCounter.
						this.repaint();
						this.serviceRepaints();
						break;
				}
				
				// Wait for remaining frame period
				long frameEndTime = now();
				
				// If frame was processed faster than screen refresh
				if (frameEndTime - frameStartTime < frameDelay)
				{
					// Only a frame that finished early sleeps, and only for the rest of
					// frameDelay: a 30 ms frame at 80 sleeps 50 ms. A garbage collection is
					// requested in that spare time first. A frame slower than frameDelay starts
					// the next one straight away.
					System.gc();
					Thread.sleep(frameDelay - (frameEndTime - frameStartTime));
				}
			}
		} // try
		catch (Exception e)
		{
			// Any exception thrown out of the loop is printed and the game is reset to the splash
			// state through returnToTitle.
			System.out.println("The error is run()");   
			e.printStackTrace();
			returnToTitle();
		}
	}

	/**
	 * Main screen paint method, as required by Canvas
	 * @param g
	 */
	public void paint(Graphics g)
	{
		try
		{
			// Every draw helper uses the graphics and directGraphics fields, so both must be
			// refreshed from g before anything is drawn.
			graphics = g;
			
			graphics.setFont(font);
		
			// DirectUtils wraps this frame's Graphics so sprites can be drawn mirrored and colours
			// can carry alpha.
			directGraphics = DirectUtils.getDirectGraphics(graphics);

			// If screen transition is running, it overrides current screen
			if (transitioning)
			{
				// A transition replaces the whole frame, so the per-frame logic inside the state's
				// draw method does not run and only drawTransition advances frameCounter.
				drawTransition();
				return;
			}

			// Display screen according to state
			switch (gameState)
			{
				case stateLogo:
					drawLogo();
					break;
		
				case stateSplash:
					drawSplash();
					break;

				case stateMenu:
					drawMenu();
					break;

				case stateHelp:
					drawHelpScreen();
					break;

				case stateAbout:
					drawAboutScreen("饿狼传说","1.0");
					break;

				case stateSelect:
					drawCharacterSelect();
					break;

				case stateVersus:
					drawVersusScreen();
					break;

				case stateStageIntro:
					drawStageIntro();
					break;
				
				// The fight paints in layers: stage, opponent, then the player so the player is on
				// top, then sparks, the HUD and the round overlay. updateFighter also moves each
				// fighter and steps its animation, so fight motion happens here on the paint path.
				case stateFight:
					//fight scene
					drawFightScene();
					
					// Fighters
					updateFighter(opponentIndex);
						
					updateFighter(playerIndex);
						
					// Sparks are drawn after both fighters so they sit on top. Slot 20 is set by
					// setAction when a hit or block was resolved, and updateHitboxes clears it
					// again.
					if (fighterStats[opponentIndex][20] != ZERO)
						updateHitboxes(opponentIndex);// draw hit effect
					
					if (fighterStats[playerIndex][20] != ZERO)
						updateHitboxes(playerIndex);
					
					//health bars & meters
					drawHud();
	
					//round start / end overlay
					drawRoundStart();
					
					break;
				
				case statePauseMenu:
					drawPauseMenu();
					break;

				case statePaused:
					drawPaused();
					break;
					
				case stateWin:
					//是否成功闯关
					drawWinScreen();
					break;
					
				case stateLoading:
					drawLoadingScreen();
					break;
				default:
					break;
			}
		}

		catch (Exception e)
		{
			// A failed paint is only printed, so that frame is skipped and the next repaint tries
			// again.
			e.printStackTrace();
		}
	}
	
	/**
	 * OS UI is going to be displayed
	 */
	public void hideNotify()
	{
		// If fight is running, pause game
		if (gameState == stateFight && fightPhase==2)
		{
			// Only a live fight pauses. The start of the pause is kept so resuming can shift
			// fightStartTime by the pause length and the round clock does not count it.
			pauseStartTime = now();
			gameState = statePaused;
		}		
	}


	//screen methods draw...
	
	protected void fillBackground(int aColor)
	{
		//screen
		graphics.setColor(aColor);
		// The clip goes back to the full screen first, since earlier helpers leave narrower clips
		// behind.
		graphics.setClip(ZERO,ZERO,screenWidth,screenHeight);	
		graphics.fillRect(ZERO,ZERO,screenWidth,screenHeight);
	}
	
	/**
	 * Loading screen
	 */
	protected void drawLoadingScreen()
	{
		// Shown while menu choices and fighter selection force a repaint in stateLoading before
		// moving on.
		fillBackground(0x000000);
		// Set text color
		graphics.setColor(0x00FF00);
		// Show message
		graphics.drawString("数据载入中...", screenWidth-2, screenHeight-2,Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Logo introduction screen
	 */
	protected void drawLogo()
	{
		// Frame 0 clears the screen and draws the logo once, frames 1 to 19 only count, and frame
		// 20 switches to the splash behind a transition.
		graphics.translate(ZERO, ZERO);
		
		if (frameCounter==ZERO) {
			fillBackground(0xFFFFFF);
			
			tempImage=loadImage("/logo.png");
			// Draw current frame
			graphics.drawImage(tempImage, screenWidth/2, screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
		
		} else if (frameCounter == 20) {
			// Translation cleanup
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		
			// Logo has finished, next screen
			gameState = stateSplash;
			// With transitioning set, paint draws drawTransition instead of the splash until it
			// finishes.
			transitioning = true;
			// Image cleanup
			tempImage = null;
			frameCounter = ZERO;
		}
		frameCounter++;
	}

	/**
	 * Splash screen
	 */
	protected void drawSplash()
	{
		// Maximum time for splash screen
		short timeout = 6;

		// Load splash image
		if (tempImage == null)
			tempImage = loadSheetImage(15);
		
		// The splash image from sheet 15 is redrawn every frame; on frame 6 the overlay from sheet
		// 16 is drawn on top for that one frame and the state becomes the menu.
		fillBackground(0x000000);
		
		graphics.drawImage(tempImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		frameCounter++;

		// On timeout, skip to next screen state
		if (frameCounter == timeout)
		{
			// Timer cleanup
			frameCounter = ZERO;

			// Draw overlay image, then release it
			tempImage = loadSheetImage(16);
			graphics.drawImage(tempImage, 2, 2, Graphics.LEFT | Graphics.TOP);
			// Nulling the shared image lets drawMenu load its own frame image into the same field.
			tempImage = null;
			System.gc();
			Thread.yield();
			// Switch to menu screen
			gameState = stateMenu;
		}
	}
	
	/**
	 * game win screen
	 */
	protected void drawWinScreen()
	{
		// Credits on the bordered background. In stateWin, handleKeyAction sends the left soft key
		// to the title and the right one to exit, matching captions 3 and 4.
		drawFrameBorder();
		
		// Draw credits
		graphics.setColor(0xFFFFFF);
		graphics.drawString("游戏通关！", screenWidth/2, 32,Graphics.HCENTER | Graphics.BOTTOM);
		graphics.drawString("        感谢您使用示例", 10,58,Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("工作室的游戏，谢", 10,72,Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("谢您的大力支持！", 10,86,Graphics.LEFT | Graphics.BOTTOM);
		
		// Display soft-keys - menu / exit
		drawSoftKeys(3, 4);
	}
	
	/**
	 * Draws a three-line window of the main menu inside a 66 by 24 box near the bottom, with the
	 * menu frame image from sheet 12 drawn over it. The middle line is the selected item in white,
	 * and the lines above and below are its grey neighbours.
	 */
	protected void drawMenu()
	{
		//menu content
		String[] menu = { "新  游  戏","练习模式", "自动演练","帮        助","难度：", "音效:", "关        于", "退出游戏" };
		
		//menu frame
		short width = 66;
		short height = 24;
		// The box is centred: (128 - 66) / 2 = 31.
		short xOrigin = (short) ((screenWidth - width) / 2);
		short yOrigin = 100;
		
		//animation length (frames)
		short framesPerGap = 7;
		// 14 / 7 = 2 px of slide per frame.
		int pix = lineHeight / framesPerGap;
		
		if (tempImage == null)
			tempImage = loadSheetImage(12);
		// Background
		graphics.setColor(0x1D293C);
		// The fill is clipped to the box, so only the box gets the dark background.
		graphics.setClip(xOrigin, yOrigin, width, height);
		graphics.fillRect(ZERO, ZERO, screenWidth, screenHeight);
		// Masked image
		graphics.setClip(xOrigin + 8, yOrigin + 2, width - 4, height - 4);
		//Determination
		menu[4]=(difficulty==0? "难度：易":(difficulty==1? "难度：中":"难度：难"));	
		// Items 4 and 5 show the current difficulty and sound settings, so their labels are
		// rebuilt on every frame.
		menu[5]=(soundOff?"音效：关":"音效：开");
		// Text colors
		graphics.setFont(font);
		// The window starts one item above the selection and wraps: with menuIndex 0 it starts at
		// item 7, so the three lines show items 7, 0 and 1. Indices past item 7 wrap by
		// subtracting menuCount.
		short start = (short) (menuIndex - 1);
		start = start < ZERO ? (short) (menuCount -1) : start;
		
		// Slide offset. Right after a down press, with menuStep 1 and frameCounter 0, it is -14,
		// so the text is drawn one line lower and rises 2 px a frame until it reaches 0 at frame
		// 7; an up press mirrors this.
		int offset = -menuStep * lineHeight
				+ (menuStep * pix) * frameCounter;
		
		// Display 3 lines
		for (short line = 0; line < 3; line++)
		{
			// In black background colors
			graphics.setColor(line == 1 ? 0xFFFFFF : 0x999999);
			// Draw text
			graphics.drawString(menu[line + start > menuCount - 1 ? line + start
					- menuCount : line + start], xOrigin + width / 2,
					yOrigin + height / 2 - lineHeight * 3 / 2 + line * lineHeight
							- offset + 1, Graphics.HCENTER|Graphics.TOP);
		}
		// The full box clip is restored so the frame image can cover the edges of the narrower
		// text area.
		graphics.setClip(xOrigin, yOrigin, width, height);
		graphics.drawImage(tempImage, xOrigin, yOrigin, Graphics.TOP
				| Graphics.LEFT);
		
		// The counter stops at 7, holding the offset at 0 until the next key press resets it.
		if(frameCounter<framesPerGap)
			frameCounter++;
	}
	
	/**
	 * Transition between screens
	 */
	protected void drawTransition()
	{
		// Transition will take place in this number of frames
		short transitionFrames = 12;
		
		// With 12 frames the grid step is 128 / 12 = 10 px, by integer division.
		int updateY=screenHeight/transitionFrames;
		int updateX=screenWidth/transitionFrames;
		
		// Transition-based background
		graphics.setColor(0x1D293C);
		
		// Draws a 12 by 12 grid of circle outlines. Each starts at (index + 8) px across and grows
		// by 1 px a frame.
		for (int xScreen=0; xScreen<transitionFrames; xScreen++)
		{
			for (int yScreen=0; yScreen<transitionFrames;yScreen++)
			{
				// Draw transition circle
				graphics.drawArc(xScreen*updateX - 4,yScreen*updateY - 4,(xScreen+frameCounter)+8,(yScreen+ frameCounter)+8,ZERO,360);
			}
		}

		// Move to next frame
		frameCounter++;

		// If transition has finished
		if (frameCounter > transitionFrames)
		{
			// Ends after frame 12 and zeroes the shared frameCounter, so the state shown next
			// starts its own frame timing from 0.
			transitioning = false;

			frameCounter = ZERO;

			// Free memory immediately
			System.gc();
			Thread.yield();
		}
	}
	
	/**
	 * character selection screen
	 */
	protected void drawCharacterSelect()
	{
		// The portrait grid has 2 rows and 3 columns with cells 28 px apart; cell rows * 3 +
		// columns is the character number.
		short unit = 28;
		short xBase = 28;
		short yBase = 24;

		drawFrameBorder();
		for (short rows = 0; rows < 2; rows++) {
			for (short columns = 0; columns < 3; columns++) {
				graphics
						.setColor(rows * 3 + columns == playerIndex ? 0xFF0000
								: 0xFFFFFF);
				// The selected cell's backing square is red and 1 px larger on every side, 24
				// instead of 22 px.
				graphics.fillRect(xBase - 1 + columns * unit
						+ (rows * 3 + columns == playerIndex ? -1 : 0), yBase
						- 1 + rows * unit
						+ (rows * 3 + columns == playerIndex ? -1 : 0), 22
						+ (rows * 3 + columns == playerIndex ? 2 : 0), 22
						+ (rows * 3 + columns == playerIndex ? 2 : 0));
				graphics.setColor(0xFFFF00);
				graphics.fillRect(xBase + columns * unit, yBase + rows * unit, 20,
						20);
				// Each portrait is clipped to 18 by 18 inside its yellow cell and the clip is then
				// reset.
				graphics.setClip(xBase + 2 + columns * unit, yBase + 2 + rows
						* unit, 18, 18);
				graphics.drawImage(portraits[rows * 3 + columns], xBase + 2
						+ columns * unit + 9, yBase + 2 + rows * unit,
						Graphics.HCENTER | Graphics.TOP);
				graphics.setClip(ZERO, ZERO, screenWidth, screenHeight);
				if (rows * 3 + columns == playerIndex) {
					// The selected fighter is also drawn large at the lower left, shifted 0 or 1
					// px at random every frame, so it jitters.
					graphics.drawImage(portraits[rows * 3 + columns], 40 + randomInt(2), 116 + randomInt(2), Graphics.HCENTER | Graphics.BOTTOM);
					graphics.setColor(0xFFFFFF);
					graphics.drawString(characterNames[playerIndex], 88, 92, Graphics.HCENTER
							| Graphics.TOP);
				}
			}
		}
		// Captions 1 and 2 label confirm and back, which handleKeyAction maps to the left and
		// right soft keys here.
		drawSoftKeys(1, 2);
	}
	
	/**
	 * Screen background plus three nested grey rectangles inset 1, 3 and 5 px; most menu-style
	 * screens start with it.
	 */
	protected void drawFrameBorder()
	{
		fillBackground(0x1D293C);

		graphics.setColor(0x666666);	
		graphics.drawRect(1,1, 125, 125);
		graphics.drawRect(3,3, 121,121);
		graphics.drawRect(5,5, 117, 117);
	}
	
	/**
	 * versus screen
	 */
	protected void drawVersusScreen()
	{
		// Draw only on the first frame
		if (frameCounter == ZERO)
		{
			// Dimensions
			int width = 24;
			int height = 24;

			drawFrameBorder();
			// Draw player character
			graphics.setColor(0x993300);
			graphics.setClip(30 - width / 2, 64 - height
					- 2, width + 4, height + 4);
			// characterFrames rows are filled by startNewFight on the stage intro's first frame,
			// which comes before this screen, so sprite 0 of each fighter exists.
			graphics.drawImage(characterFrames[playerIndex][0], 32, 64
					- height, Graphics.HCENTER | Graphics.TOP);
			graphics.drawRect(30 - width / 2, 64 - height
					- 2, width + 3, height + 3);

			// Draw opponent character, mirrored
			graphics.setColor(0x993300);
			graphics.setClip(96 - width / 2 - 2, 64 - height
					- 2, width + 4, height + 4);
			// Mirrored, so the opponent faces the player.
			directGraphics.drawImage(characterFrames[opponentIndex][0], 97, 64
							- height + 1, Graphics.HCENTER | Graphics.TOP,
					DirectGraphics.FLIP_HORIZONTAL);
			graphics.drawRect(96 - width / 2 - 2, 64 - height
					- 2, width + 3, height + 3);
			graphics.setClip(ZERO, ZERO, screenWidth, screenHeight);

			// Display text
			graphics.setColor(0xFFFFFF);
			graphics.drawString("对", 64, 44,
					Graphics.HCENTER | Graphics.TOP);
			graphics.drawString(characterNames[playerIndex], 38, 64 + height/ 2,
					Graphics.HCENTER | Graphics.TOP);
			graphics.drawString(characterNames[opponentIndex], 90, 64 + height
					/ 2, Graphics.HCENTER | Graphics.TOP);
		}
		frameCounter++;
		// Sixteen frames after the one-time draw the fight state begins, in fightPhase 0, the
		// countdown that startRound set.
		if (frameCounter >= 16)
		{
			frameCounter = ZERO;

			// Switch to fight screen
			gameState = stateFight;
		}
	}

	/**
	 * stage introduction
	 */
	protected void drawStageIntro()
	{
		// Stage names indexed by opponentIndex; each opponent brings its own stage, the same index
		// drawFightScene and loadStageSprites use.
		String[] stages = { "车        站",
				"海    盗    船", "街         头", 
				"竞    技    场", "森        林", "黄    金    阁" };

		drawFrameBorder();
		// Frame 0 does the heavy loading in startNewFight on the paint path; the name is shown
		// from frame 1 on.
		if (frameCounter == 0) {
			// Load fight data
			startNewFight();
		}
		else {
			graphics.setColor(0xFFFFFF);
			graphics
					.drawString(stages[opponentIndex], screenWidth/2, screenHeight/2,
							Graphics.HCENTER | Graphics.BOTTOM);
		}
		// After 17 frames the versus screen follows, with frameCounter back at 0 for its own
		// timing.
		if (++frameCounter > 16) {
			gameState = stateVersus;

			// Timer
			frameCounter = ZERO;
		}
	}

	/**
	 * About screen
	 */
	protected void drawAboutScreen(String gameTitle, String gameVersion)
	{
		graphics.translate(ZERO, ZERO);
		
		// Draw background
		fillBackground(0X000000);
		
		// Set text color
		graphics.setColor(0x0000FF);
		graphics.drawString("示例发行商", 1, 5, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("中国地区独家发行", 1, 23, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("www.publisher.example", 1, 41, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("客服:000-00000000", 1, 59, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("support@publisher.example", 1, 77, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("内容提供:", 1, 95, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("示例工作室", 8, 113, Graphics.LEFT | Graphics.TOP);
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		// Display softkey - return
		drawSoftKeys(0, 2);		
	}

	/**
	 * Help screen
	 */
	protected void drawHelpScreen()
	{
		// Seven pages of six lines. Page 0 lists the controls, and pages 1 to 6 list each
		// fighter's moves under its name. handleKeyAction cycles helpPage over 0..6.
		String[][] helpData = {
				{
					"动作",
					"前进:5    后退:4",
					"跳:1        防御:4",
					"拳:3        腿:6",
					"",
					"第1/7页"
				},
				{
					characterNames[0],
					"飞翔拳:短9+3",
					"升龙拳:短9+6",
					"蜘蛛络:长9+3",
					"超必杀:长9+6",
					"第2/7页"
				},
				{
					characterNames[1],
					"直割腿:短9+3",
					"上步施蹴:短9+6",
					"卷膝固:长9+3",
					"超必杀:长9+6",
					"第3/7页"
				},
				{
					characterNames[2],
					"火焰拳:短9+3",
					"冲击拳:短9+6",
					"升蹴落锤:长9+3",
					"超必杀:长9+6",
					"第4/7页"
				},
				{
					characterNames[3],
					"飙风钩拳:短9+3",
					"龙破脚:短9+6",
					"虎破龙:长9+3",
					"超必杀:长9+6",
					"第5/7页"
				},
				{
					characterNames[4],
					"花蝶扇:短9+3",
					"阳焰之舞:短9+6",
					"小鸟千叶:长9+3",
					"超必杀:长9+6",
					"第6/7页"
				},
				{
					characterNames[5],
					"烈风拳:短9+3",
					"雷光回蹴:短9+6",
					"斗气风暴:长9+3",
					"超必杀:长9+6",
					"第7/7页"
				}
		};	
		// Fill frame border
		drawFrameBorder();

		// Rows are 16 px apart from y 18. The first row, the title, and the last row, the page
		// number in red, are centred at x 64; the rest are left-aligned at x 20.
		for (short i = 0; i < helpData[helpPage].length; i++)
		{
			// Page number in red
			graphics.setColor(i == helpData[helpPage].length - 1 ? 0xFF0000 : 0xFFFFFF);
			// Title and page number are centered
			graphics.drawString(helpData[helpPage][i], i == helpData[helpPage].length - 1 || i==0 ? 64 : 20,
					18 + i * 16, (i == helpData[helpPage].length - 1 || i==0 ? Graphics.HCENTER: Graphics.LEFT) | Graphics.TOP);
		}
		drawSoftKeys(0, 2);
	}
	
	/**
	 * Draw softkeys according to state
	 */
	protected void drawSoftKeys(int left ,int right)
	{	
		// Caption 0 is an empty label, so a call such as (0, 2) shows only the right-hand back
		// caption.
		String[] captions = { "", "确定",  "返回",  "菜单",  "退出"};

		graphics.setColor(0xFFFFFF);
		// Draw left soft-key
		graphics.drawString(captions[left], 2, screenHeight-2, Graphics.LEFT | Graphics.BOTTOM);
		// Draw right soft-key
		graphics.drawString(captions[right],screenWidth-2, screenHeight-2, Graphics.RIGHT | Graphics.BOTTOM);
	}
	
	/**
	 * Fight screen draw
	 */
	protected void drawFightScene()
	{
		// Per stage, indexed by opponentIndex, and per layer: the {x, y} spots where that layer's
		// sprite is placed within one 128 px screen width. The drawing loops repeat the pattern
		// every 128 px.
		short stageLayout[][][][] = {
				// Station
				{
					{ { 0, 0 }, { 32, 0 }, { 64, 0 }, { 96, 0 } },
					{ { 0, 37 }, { 32, 37 }, { 64, 37 }, { 96, 37 } },
					{ { 0, 53 } },
					{ { 43, 60 }, { 97, 60 } },
					{ { 32, 53 }, { 64, 53 }, { 96, 53 } },
					{ { 0, 96 }, { 32, 96 }, { 64, 96 }, { 96, 96 } },
					{ { 3, 86 }, { 37, 83 } }
				},
				// Pirate ship
				{
					{ { 13, 3 }, { 93, 11 } },
					{ { 0, 64 }, { 32, 64 }, { 64, 64 }, { 96, 64 } },
					{ { 16, 0 }, { 16, 48 }, { 96, -16 }, { 96, 32 } },
					{ { 8, 77 }, { 24, 77 } },
					{ { 86, 71 }, { 102, 71 } }
				},
				// Street
				{
					{ { 72, 8 } },
					{ { 0, 0 }, { 32, 0 }, { 0, 48 }, { 32, 48 }, { 96, 48 } },
					{ { 64, 48 } },
					{ { 0, 96 }, { 32, 96 }, { 64, 96 }, { 96, 96 } },
					{ { 27, 83 } }
				},
				// Arena
				{
					{ { 0, 0 }, { 32, 0 }, { 64, 0 }, { 96, 0 } },
					{ { 3, 34 }, { 46, 51 }, { 107, 43 } },
					{ { -37, -36 }, { -77, -30 } }
				},
				// Forest
				{
					{ { 0, 0 }, { 64, 0 }, { 0, 32 }, { 64, 32 }, { 0, 64 }, { 64, 64 } },
					{ { 0, 80 }, { 32, 80 }, { 64, 80 }, { 96, 80 } },
					{ { 0, 80 }, { 32, 80 }, { 64, 80 }, { 96, 80 } },
					{ { 0, 96 }, { 32, 96 }, { 64, 96 }, { 96, 96 } }
				},
				// Golden pavilion
				{
					{ { 25, 0 }, { 80, 11 } },
					{ { 0, 32 }, { 32, 32 }, { 64, 32 }, { 96, 32 } },
					{ { 0, 64 }, { 32, 64 }, { 64, 64 }, { 96, 64 } },
					{ { 0, 96 }, { 32, 96 }, { 64, 96 }, { 96, 96 } },
					{ { 4, 80 }, { 112, 80 } },
					{ { 8, 90 }, { 116, 90 } },
					{ { 8, 90 }, { 116, 90 } }
				}
		};
		
		// Width per stage and layer, added to x for the test of whether a placed sprite reaches
		// the screen.
		short layerWidths[][] = {
				{ 32, 32, 32, 29, 32, 32, 32 },
				{ 32, 32, 16, 16, 16 },
				{ 16, 32, 32, 32, 16 },
				{ 32, 16, 8, 32 },
				{ 64, 32, 30, 32 },
				{ 32, 32, 16, 32, 16, 7, 7 } };

		// Per stage {a, b}: layers below a scroll at a sixth of camera speed, layers above b at
		// full speed, and the rest at a third. Station {1, 0} makes layer 0 far and layers 1 to 6
		// near; Pirate ship {0, 0} makes layer 0 middle and the rest near.
		short groundSplit[][]	= {
				 { 1, ZERO }, { ZERO, ZERO }, { 1, ZERO },	{ ZERO, -1 }, { ZERO, -1 }, { 1, ZERO },					
		};

		// A near layer whose index equals one of these values can end the scene drawing early on a
		// frame. With the layer counts loadStageSprites produces, only the arena's 1 names an
		// existing layer.
		short blockSplit[][] = { { 12 },{ 12 },	{ 12 }, { 1 }, { 20 }, { 20 } };
		
		// Flat colour bands behind the sprites: band k fills from solidSplit[k] to solidSplit[k +
		// 1], so every solidSplit row is one entry longer than its solidColor row.
		int solidColor[][] = {
				// Station
				{0xF47C2E,0xF58933},
				// Pirate ship
				{0x17A9F4,0x26B5FF,0x34C3FF,0x6BDAFF},
				// Street
				{0x33,0x0F0F46,0x17175A},
				// Arena
				{ZERO,0x585868,0x909098,0x585868,ZERO,0xB6C1CC97},
				// Forest
				{0x17A9F4,0x26B5FF,0x34C3FF,0x6BDAFF},
				// Golden pavilion
				{0x17A9F4,0x26B5FF,0x34C3FF,0xDEDFBD,0x6BDAFF},
				};

		// Band edges in y. Station: y 0 to 27 in the first colour and 27 to 128 in the second.
		int solidSplit[][] = {
				// Station
				{ZERO,27,128},
				// Pirate ship
				{ZERO,16,37,57,128},
				// Street
				{ZERO,20,40,128},
				// Arena
				{ZERO,64,67,68,88,90,128},
				// Forest
				{ZERO,16,37,57,128},
				// Golden pavilion
				{ZERO,14,35,63,96,128},
				};

		// Check camera X
		clampFighter(playerIndex);
		// Both fighters are clamped before drawing. The camera follows only the player's anchor,
		// but the edge handling applies to each fighter.
		clampFighter(opponentIndex);
		// During a super sequence the whole stage is replaced by a flat colour, black when the
		// player's flash counter is 1 or 4 and red at 2 or 3. Only this method returns, so paint
		// still draws the fighters and HUD over it.
		if (fighterStats[playerIndex][7] == 1 || fighterStats[opponentIndex][7] == 1) {
			// Super attack flashes the screen
			fillBackground(fighterStats[playerIndex][10] % 4 < 2 ? ZERO : 0xFF0000);
			return;
		} else if ((fighterStats[playerIndex][2] == 12 && fighterStats[playerIndex][3] % 2 == ZERO)||(fighterStats[opponentIndex][2] == 12 && fighterStats[opponentIndex][3] % 2 == ZERO)) {

			// A fighter in its death animation, action 12, turns the background white on its even
			// frames, giving a blink.
			fillBackground(0xFFFFFF);
			return;
			
		} else {
			graphics.setClip(ZERO, ZERO, screenWidth, screenHeight);

			// Bands are filled top to bottom for the current stage's colours.
			for (short solidElements = 0; solidElements < solidColor[opponentIndex].length; solidElements++)
			{
				graphics.setColor(solidColor[opponentIndex][solidElements]);
				graphics.fillRect(ZERO, solidSplit[opponentIndex][solidElements], screenWidth, solidSplit[opponentIndex][solidElements + 1]
						- solidSplit[opponentIndex][solidElements]);
			}

			graphics.setClip(ZERO, ZERO, screenWidth, screenHeight);

			// Draw stage images - grouped by layers
			for (short layers = 0; layers < stageSprites.length; layers++)
			{
				// Far layers move with cameraX / 6, so over the full camera range of -384 they
				// shift only 64 px; two repeats 128 px apart cover that.
				if (layers < groundSplit[opponentIndex][ZERO]) {
					// Far layer, slowest scrolling
					for (short parts = 0; parts < stageLayout[opponentIndex][layers].length; parts++) {
						for (short repeat = 0; repeat < 2; repeat++) { 
						
							// A piece is drawn when its left or right edge lies strictly inside
							// the screen: at x 0 with width 32 it passes on its right edge at 32.
							if (((cameraX / 6) + repeat * screenWidth + stageLayout[opponentIndex][layers][parts][ZERO] < screenWidth && (cameraX / 6) + repeat * screenWidth + stageLayout[opponentIndex][layers][parts][ZERO]  > ZERO) ||
									((cameraX / 6) + repeat * screenWidth + stageLayout[opponentIndex][layers][parts][ZERO]
											+ layerWidths[opponentIndex][layers] < screenWidth && (cameraX / 6) + repeat * screenWidth + stageLayout[opponentIndex][layers][parts]	[ZERO]
											+ layerWidths[opponentIndex][layers] > ZERO)) {
								graphics.drawImage(stageSprites[layers], (cameraX / 6) + repeat * screenWidth 
										+ stageLayout[opponentIndex][layers][parts][ZERO], stageLayout[opponentIndex][layers][parts][1],
										Graphics.TOP | Graphics.LEFT);
							} 
						}
					}
				}
				else {
					// Near layers move with the camera itself, so four repeats 128 px apart cover
					// the whole 512 px stage.
					if(layers>groundSplit[opponentIndex][1]){
						// Near layers, full camera speed
						for (short parts = 0; parts < stageLayout[opponentIndex][layers].length; parts++) {
							for (short repeat = 0; repeat < 4; repeat++) { 
							
								for (short i=0;i<blockSplit[opponentIndex].length;i++)
								{
									// On frames where the flash counter is 1, a one-in-four chance
									// returns here for a matching layer, leaving that layer and
									// every later one undrawn for the frame, so they flicker.
									if ((layers == blockSplit[opponentIndex][i]) && (fighterStats[playerIndex][10] == 1) && randomInt(4) == 1) {
										return; }
								}
								if ((cameraX + repeat * screenWidth + stageLayout[opponentIndex][layers][parts][ZERO] < screenWidth && cameraX + repeat * screenWidth + stageLayout[opponentIndex][layers][parts][ZERO]  > ZERO) ||
										(cameraX + repeat * screenWidth + stageLayout[opponentIndex][layers][parts][ZERO]
												+ layerWidths[opponentIndex][layers] < screenWidth && cameraX + repeat * screenWidth + stageLayout[opponentIndex][layers][parts]	[ZERO]
												+ layerWidths[opponentIndex][layers] > ZERO)) {
									graphics.drawImage(stageSprites[layers], cameraX + repeat * screenWidth 
											+ stageLayout[opponentIndex][layers][parts][ZERO], stageLayout[opponentIndex][layers][parts][1],
											Graphics.TOP | Graphics.LEFT);
								} 
							}
						}
					}
					else {
						// Middle layers, a third of camera speed
						for (short parts = 0; parts < stageLayout[opponentIndex][layers].length; parts++) {
							
							// Middle layers move with cameraX / 3, up to 128 px over the camera
							// range, so two repeats suffice.
							for (short repeat = 0; repeat < 2; repeat++) { 
							
								if (((cameraX / 3) + repeat * screenWidth + stageLayout[opponentIndex][layers][parts][ZERO] < screenWidth && (cameraX / 3) + repeat * screenWidth + stageLayout[opponentIndex][layers][parts][ZERO]  > ZERO) ||
										((cameraX / 3) + repeat * screenWidth + stageLayout[opponentIndex][layers][parts][ZERO]
												+ layerWidths[opponentIndex][layers] < screenWidth && (cameraX / 3) + repeat * screenWidth + stageLayout[opponentIndex][layers][parts]	[ZERO]
												+ layerWidths[opponentIndex][layers] > ZERO)) {
									graphics.drawImage(stageSprites[layers], (cameraX / 3) + repeat * screenWidth 
											+ stageLayout[opponentIndex][layers][parts][ZERO], stageLayout[opponentIndex][layers][parts][1],
											Graphics.TOP | Graphics.LEFT);
								} 
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Keeps a fighter and the camera within the stage. The camera first follows the player, 4 px a
	 * frame, when the player's anchor leaves the screen. Then, for either fighter, an edge past
	 * the screen pulls the camera 2 px, or pins camera and fighter together once the camera is at
	 * its limit. Last, the fighter's x is clamped to the stage for its facing.
	 */
	protected void clampFighter(short playerID)
	{
		if (playerID==playerIndex && fighterStats[playerID][ZERO] + cameraX < ZERO)
			cameraX += cameraSpeed;
		if (playerID==playerIndex && fighterStats[playerID][ZERO] + cameraX > screenWidth)
			cameraX -= cameraSpeed;
		
		// Right edge on screen: facing right it is x + width + cameraX, facing left the anchor x +
		// cameraX. Once the camera is within 2 px of -384 it snaps there and the fighter is placed
		// against the right stage edge.
		if ((fighterStats[playerID][6] == ZERO ? fighterStats[playerID][ZERO] + fighterStats[playerID][4] + cameraX : fighterStats[playerID][ZERO] + cameraX) > screenWidth) {
			if (cameraX <= screenWidth - stageWidth + 2) {
				cameraX = (short) (screenWidth - stageWidth);
				fighterStats[playerID][ZERO] = fighterStats[playerID][6] == ZERO ? stageWidth - fighterStats[playerID][4] : stageWidth;
			} else
				cameraX -= 2;
		} else if ((fighterStats[playerID][6] == ZERO ? cameraX + fighterStats[playerID][ZERO] : cameraX - fighterStats[playerID][4] + fighterStats[playerID][ZERO]) <= ZERO) {
			// Same rule at the left end, where the camera limit is 0 and a right-facing fighter is
			// placed at x 0.
			if (cameraX >= ZERO) {
				cameraX = ZERO;
				fighterStats[playerID][ZERO] = fighterStats[playerID][6] == ZERO ? 0 : fighterStats[playerID][4];
			} else
				cameraX += 2;
		}

		// Which camera bound is enforced depends on facing. The fighters face opposite ways during
		// a fight, so the two calls per frame together apply both bounds.
		if (fighterStats[playerID][6] == ZERO) {
			if (fighterStats[playerID][ZERO] <= ZERO)
				fighterStats[playerID][ZERO] = ZERO;
			else if (fighterStats[playerID][ZERO] >= stageWidth - fighterStats[playerID][4])
				fighterStats[playerID][ZERO] = stageWidth - fighterStats[playerID][4];
			if (cameraX >= ZERO)
				cameraX = ZERO;
		} else {
			if (fighterStats[playerID][ZERO] <= fighterStats[playerID][4])
				fighterStats[playerID][ZERO] = fighterStats[playerID][4];
			else if (fighterStats[playerID][ZERO] >= stageWidth)
				fighterStats[playerID][ZERO] = stageWidth;
			if (cameraX <= screenWidth - stageWidth)
				cameraX = (short) (screenWidth - stageWidth);
		}
	}
	
	/**
	 * Advances one fighter by one animation frame during paint. It ends finished actions, applies
	 * the frame's movement, clamps and lands the fighter, turns both fighters when they cross,
	 * then draws shadow, sprite and move effects. Last it steps the frame index and any super
	 * sequence.
	 */
	protected void updateFighter(short playerID)
	{
		// Per-character sideways drift for each of the 9 jump frames. Fighter 0 drifts 7, 7, 9, 9,
		// 11, 9, 9, 7, 7, which is 75 px over a fully steered jump.
		short jumpDrift[][] = { { 7, 7, 9, 9, 11, 9, 9, 7, 7 }, { 7, 7, 9, 9, 11, 9, 9, 7, 7 }, { 5, 5, 7, 7, 9, 7, 7, 5, 5 },
				{ 7, 7, 9, 9, 11, 9, 9, 7, 7 }, { 5, 5, 7, 7, 9, 7, 7, 5, 5 },
				{ 7, 7, 9, 9, 11, 9, 9, 7, 7 } };
		
		// +1 facing right and -1 facing left; it turns the tables' forward dx into world movement
		// for attacks and places the shadow and effects.
		int direction = fighterStats[playerID][6] == ZERO ? 1 : -1;
		
		// True once the frame index has run past the sequence, meaning the action has played out.
		if (fighterStats[playerID][3] >= frameSequences[playerID][fighterStats[playerID][2]].length) {
			if (fighterStats[playerID][2] == 12)//dead
			{
				// The end of the death animation closes the round: phase 3 starts the result
				// overlay, the frame rate goes back to normal, and the last frame is held.
				fightPhase=3;
				frameDelay =  80;
				fighterStats[playerID][3] = frameSequences[playerID][fighterStats[playerID][2]].length - 1;
			} else {
				// After a walk, idle frame 0 takes that walk's first dx, so the fighter keeps
				// moving one more frame and a held walk key flows without a stop; any other action
				// zeroes it.
				if (fighterStats[playerID][2] == 1)
					// Back
					frameOffsets[playerID][0][ZERO][ZERO] = frameOffsets[playerID][1][ZERO][ZERO];
				else if (fighterStats[playerID][2] == 2)
					// Forward
					frameOffsets[playerID][0][ZERO][ZERO] = frameOffsets[playerID][2][ZERO][ZERO];
				else
					frameOffsets[playerID][0][ZERO][ZERO] = ZERO;
				// 1st frame
				fighterStats[playerID][3] = ZERO;
				// Idle
				fighterStats[playerID][2] = ZERO;
				// No attack timing
				fighterStats[playerID][13] = 500000;
				// No jump drift
				fighterStats[playerID][23] = ZERO;
				// Clear attack box
				setAttackBox(playerID, 0, 0, 0, 0, 0);
			}
		}

		// Define current width
		fighterStats[playerID][4] = characterFrames[playerID][frameSequences[playerID][fighterStats[playerID][2]][fighterStats[playerID][3]]]
				.getWidth();
		// Define current height
		fighterStats[playerID][5] = characterFrames[playerID][frameSequences[playerID][fighterStats[playerID][2]][fighterStats[playerID][3]]]
				.getHeight();

		// Update character X position
		// Attacks move along the facing direction
		if (fighterStats[playerID][2] >= 4)
			fighterStats[playerID][ZERO] += frameOffsets[playerID][fighterStats[playerID][2]][fighterStats[playerID][3]][ZERO]	* direction;
		// Jumping
		else if (fighterStats[playerID][2] == 3) {
			// Jumps ignore the table's dx and drift by slot 23 instead: 1 adds and 2 subtracts
			// this frame's jumpDrift entry, and any other value, such as 3, gives no drift.
			// Actions from 4 up, including hit and knockdown, scale dx by direction, so their
			// negative dx pushes the fighter backwards.
			switch (fighterStats[playerID][23]) {
			// recordKeyPress sets 1 for the 5 key and 2 for the 4 key while the player is
			// airborne, chooseCpuAction draws 1 to 3 for itself, and keyReleased resets the
			// player's to 0.
			case 1:
				// Drift right
				fighterStats[playerID][ZERO] += jumpDrift[playerID][fighterStats[playerID][3]];
				break;
			case 2:
				// Drift left
				fighterStats[playerID][ZERO] -= jumpDrift[playerID][fighterStats[playerID][3]];
				break;
	
			default:
				break;
			}
		} else
		// Idle or walking - move according to animation
		{
			// Idle and walk dx is not multiplied by direction, so walk back, action 1, always
			// moves toward lower x and walk forward toward higher x, whatever the facing.
			fighterStats[playerID][ZERO] += frameOffsets[playerID][fighterStats[playerID][2]][fighterStats[playerID][3]][ZERO];
		}

		// Clamping with stage edges
		if (fighterStats[playerID][6] == 0)
		{
			// A right-facing fighter's left edge is kept between 0 and stageWidth minus the other
			// fighter's width.
			fighterStats[playerID][0] = (fighterStats[playerID][0] <= 0) ? 0
					: (fighterStats[playerID][0] >= stageWidth - fighterStats[getOtherIndex(playerID)][4]) ? stageWidth - fighterStats[getOtherIndex(playerID)][4]
							: fighterStats[playerID][0];
		}
		else
		{
			// A left-facing fighter's right edge is kept at least at its own width plus the
			// other's.
			fighterStats[playerID][0] = (fighterStats[playerID][0] <= fighterStats[playerID][4]+fighterStats[getOtherIndex(playerID)][4]) ? fighterStats[playerID][4]+fighterStats[getOtherIndex(playerID)][4]
							: fighterStats[playerID][0];
		}

		// Account for vertical movement
		fighterStats[playerID][1] += frameOffsets[playerID][fighterStats[playerID][2]][fighterStats[playerID][3]][1];
				
		// Jump landing
		if (fighterStats[playerID][2] == 3
				&& fighterStats[playerID][3] == frameSequences[playerID][fighterStats[playerID][2]].length - 1)
			fighterStats[playerID][1] = groundY;
		// Knock-down landing
		if (fighterStats[playerID][2] == 11
				&& fighterStats[playerID][3] == frameSequences[playerID][fighterStats[playerID][2]].length - 8)
			fighterStats[playerID][1] = groundY;
		
		// Death landing
		if (fighterStats[playerID][2] == 12
				&& fighterStats[playerID][3] == frameSequences[playerID][fighterStats[playerID][2]].length - 8)
			fighterStats[playerID][1] = groundY;
		
		//idle
		if (fighterStats[playerID][2] == ZERO)
			fighterStats[playerID][1] = groundY;
		
		//跳起状态  过人
		if (fighterStats[playerID][2] <= 3&&fighterStats[getOtherIndex(playerID)][2] <= 3&&(fighterStats[playerID][6] == 0 ? fighterStats[playerID][0] + fighterStats[playerID][4]/2 : fighterStats[playerID][0] - fighterStats[playerID][4]/2 ) > (fighterStats[getOtherIndex(playerID)][6] == 0 ? fighterStats[getOtherIndex(playerID)][0]+fighterStats[getOtherIndex(playerID)][4]/2:fighterStats[getOtherIndex(playerID)][0] - fighterStats[getOtherIndex(playerID)][4]/2)&&fighterStats[playerID][6]==ZERO){
			// Turning happens only while both fighters are idle, walking or jumping, when this one
			// faces right and its centre passes the other's. For example, at x 200 with width 20
			// its centre is 210. Each anchor shifts by its own width because a left-facing sprite
			// is anchored at its right edge, so neither sprite jumps on screen.
			fighterStats[playerID][6] = FACING_LEFT;
			fighterStats[playerID][0]+=fighterStats[playerID][4];
			fighterStats[getOtherIndex(playerID)][6] = ZERO;
			fighterStats[getOtherIndex(playerID)][0]-=fighterStats[getOtherIndex(playerID)][4];
			// Recomputed so the shadow and effects drawn below use the new facing.
			direction = fighterStats[playerID][6] == ZERO ? 1 : -1;
		}
		
		// Draw shadow
		graphics.setColor(0x666666);
		// The shadow is an 18 by 8 ellipse centred under the sprite: anchor plus or minus half the
		// width, minus 9.
		graphics.fillArc(fighterStats[playerID][0] + cameraX + direction
				* fighterStats[playerID][4] / 2 - 9, groundY - 4, 18, 8, ZERO, 360);

		// Draw the frame
		directGraphics
				.drawImage(characterFrames[playerID][frameSequences[playerID][fighterStats[playerID][2]][fighterStats[playerID][3]]],
						fighterStats[playerID][ZERO] + cameraX, fighterStats[playerID][1],
						(fighterStats[playerID][6] == ZERO ? Graphics.BOTTOM | Graphics.LEFT
								: Graphics.BOTTOM | Graphics.RIGHT), fighterStats[playerID][6]);
		// -100 keeps an unset effect position off screen.
		int effectSprite = ZERO;
		int effectX = -100, effectY = -100;

		// Apply graphical effects on current action
		if (fighterStats[playerID][22] == 1)
		{
			// Effects run only while slot 22 is 1: chooseCpuAction, detectComboMoves and each
			// super step set it, and a landed effect hit clears it in updateHitboxes. playerID is
			// a character number here, so each case names one character; it picks an effect sprite
			// and offset by action and frame, and drawEffect also makes it the attack box.
			switch (playerID)
			{
				case 0:
					switch (fighterStats[playerID][2])
					{
						case 6:
							// Two effect sprites alternate with frame parity and move 12 px
							// further out per frame, so frame 3 draws at 36 px.
							drawEffect(playerID, direction, fighterStats[playerID][3] % 2 + 15, fighterStats[playerID][3] * 12, 12);
							break;
						
						case 7:
							if (fighterStats[playerID][3] < 6) {
								// The effect follows the body sprite: sprite 12 behind and above
								// the feet when the body shows sprite 8, otherwise sprite 13 ahead
								// and lower.
								effectSprite = frameSequences[playerID][fighterStats[playerID][2]][fighterStats[playerID][3]] == 8 ? 12
										: 13;
								drawEffect(playerID, direction, effectSprite, effectSprite == 12 ? -16 : 8,
										effectSprite == 12 ? 16 : -8);
							}
							break;
						
						case 8:
							if (fighterStats[playerID][3] > 2)
							{
								drawEffect(playerID, direction, fighterStats[playerID][3] % 2 + 15, fighterStats[playerID][3] * 12, 12);
							}
							break;

						default:
							break;
					}

					break;

				case 1:
					switch (fighterStats[playerID][2]) {
					case 6:
						effectSprite = frameSequences[playerID][fighterStats[playerID][2]][fighterStats[playerID][3]] == 14 ? 9
								: 10;

						effectY = effectSprite == 9 ? 16 : -8;
						effectX = effectSprite == 9 ? -16 : 8;

						drawEffect(playerID, direction, effectSprite, effectX,
								effectY);
						break;
					case 7:
						if (fighterStats[playerID][3] > 2) {
							// Adds 0 to 3 px of random jitter to the effect's offset.
							drawEffect(playerID, direction, 10, 12+randomInt(4), 2+randomInt(4));
						}
						break;
					case 8:
						// The offset grows with the square of the frame: frame 3 is 36 px out.
						drawEffect(playerID, direction, 11, fighterStats[playerID][3] * fighterStats[playerID][3]*4, 0);
						break;
					default:
						break;
					}

					break;
				case 2:
					switch (fighterStats[playerID][2]) {

					case 6:
						if (fighterStats[playerID][3] > 1)
							drawEffect(playerID, direction,16, (fighterStats[playerID][3] - 1)*16,0);
						break;
					case 7:
						if (fighterStats[playerID][3] > 1)
							drawEffect(playerID, direction, 15,22,18);
						break;
					case 8:
						if (fighterStats[playerID][3] > 1) {
							// On odd frames y is -500, which puts the sprite and its attack box
							// 500 px below the feet, off the 128 px screen, so it only shows and
							// can hit on even frames.
							drawEffect(playerID, direction, 17, fighterStats[playerID][3] *16, (fighterStats[playerID][3] % 2) == 0 ? 0:-500);
						}
						break;
					default:
						break;
					}
					break;
				case 3:
					switch (fighterStats[playerID][2]) {

					case 6:
						if (fighterStats[playerID][3] > 1)
							drawEffect(playerID, direction, fighterStats[playerID][3] % 2+12, (fighterStats[playerID][3] - 1)*16,0);
						break;
					case 7:
						if (fighterStats[playerID][3] > 1   )
							drawEffect(playerID, direction, 15,6,12);
						break;
					default:
						break;
					}
					break;
				case 4:
					switch (fighterStats[playerID][2]) {

					case 6:
						if (fighterStats[playerID][3] > 1)
							drawEffect(playerID, direction, (fighterStats[playerID][3] % 4 < 2 ? 14 : 13), 8,0);
						break;
					
					case 8:
						drawEffect(playerID, direction, 16+(fighterStats[playerID][3]%2),(fighterStats[playerID][3]+2)*12,16);
						break;
					default:
						break;
					}
					break;
				case 5:
					switch (fighterStats[playerID][2]) {

					case 6:
						// The effect moves out 16 px per frame, starting at 16 on frame 0.
						drawEffect(playerID, direction, 13, (fighterStats[playerID][3] + 1)*16 , 0);
						break;
					case 7:
						if (fighterStats[playerID][3] > 1)
							drawEffect(playerID, direction, 10, (fighterStats[playerID][3] - 1)*16 , 13);
						break;
					case 8:
						if (fighterStats[playerID][3] > 1)
							drawEffect(playerID, direction, (fighterStats[playerID][3] % 2 == 0 ? 6 : 12),-12,0);
						break;
					default:
						break;
					}
					break;
				default:
					break;
			}
		}
		// Proceed to next animation frame
		fighterStats[playerID][3]++;

		// If a super attack sequence is running
		if (fighterStats[playerID][7] == 1)
		{
			// Moves played by each fighter's super attack
			short comboSequence[][] = { { ZERO, 6, 4, 6, 5, 8, 5, 8 }, { ZERO, 4, 5, 6, 4, 8, 4, 8 },
					{ ZERO, 4, 5, 6, 4, 7, 4, 7 }, { ZERO, 5, 6, 5, 4, 8, 4, 8 }, { ZERO, 4, 5, 6, 4, 8, 4, 8 },
					{ ZERO, 6, 4, 7, 5, 8, 5, 8 } };

			// Stay next to the opponent
			fighterStats[playerID][0] = fighterStats[getOtherIndex(playerID)][0] - direction
					* (fighterStats[getOtherIndex(playerID)][4] + fighterStats[getOtherIndex(playerID)][4] / 4);

			// Current move finished
			if (fighterStats[playerID][3] == frameSequences[playerID][fighterStats[playerID][2]].length)
			{
				// Reset animation
				fighterStats[playerID][3] = ZERO;

				// Damage may be dealt again
				fighterStats[playerID][19] = ZERO;

				// Effects active
				fighterStats[playerID][22] = 1;

				// Advance to next part of the sequence
				fighterStats[playerID][8]++;

				// Each step's move runs to its end before the next starts. After the eighth move
				// the fighter goes idle at the x saved in slot 9 when the sequence began, and the
				// opponent is knocked down. During the sequence the fighter is pinned a width and
				// a quarter of the opponent's width in front of it, for example 25 px for width
				// 20.
				if (fighterStats[playerID][8] == comboSequence[playerID].length)
				{
					// Sequence over
					fighterStats[playerID][7] = ZERO;

					// Reset part of sequence
					fighterStats[playerID][8] = ZERO;

					// Idle
					fighterStats[playerID][2] = ZERO;

					// Return to initial X
					fighterStats[playerID][ZERO] = fighterStats[playerID][9];
					
					// Cleared so the next attack after the sequence can deal damage.
					fighterStats[playerID][19] = ZERO;

					// Opponent is knocked down
					fighterStats[getOtherIndex(playerID)][2] = 11;
							
					// Frame 0 makes the knock-down play from its start.
					fighterStats[getOtherIndex(playerID)][3] = ZERO;
				}
				else
					// Run next move in the sequence
					fighterStats[playerID][2] = comboSequence[playerID][fighterStats[playerID][8]];
			}
		}
	}
	
	/**
	 * Draws effect sprite effectSprite, offset x along the facing and y above the feet, anchored the same
	 * way as the fighter. Its bounds become the fighter's active attack box, in screen coordinates
	 * with cameraX included. For a left-facing fighter the box's left edge is the anchor minus the
	 * sprite width.
	 */
	protected void drawEffect(int playerID, int direction,int effectSprite,int x, int y)
	{
		// Draw effect sprite mirrored according to player direction
		directGraphics.drawImage(characterFrames[playerID][effectSprite],fighterStats[playerID][ZERO] + cameraX + direction * x, fighterStats[playerID][1]-y, Graphics.BOTTOM | (fighterStats[playerID][6] == 0 ? Graphics.LEFT : Graphics.RIGHT), fighterStats[playerID][6]);
		
		// Set hitbox
		setAttackBox(playerID,1,
				fighterStats[playerID][6] == 0 ? fighterStats[playerID][0] + cameraX + direction * x
					: fighterStats[playerID][0] + cameraX + direction * x - characterFrames[playerID][effectSprite].getWidth(),
				fighterStats[playerID][1] - y - characterFrames[playerID][effectSprite].getHeight(),
				characterFrames[playerID][effectSprite].getWidth(),characterFrames[playerID][effectSprite].getHeight());
	}

	/**
	 * Hit effect draw at the hitbox
	 */
	protected void updateHitboxes(short playerID)
	{
		// [x][y][x size][y size]
		short hitboxSize[][][] = {
				{ { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO },
						{ ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO },
						{ 12, ZERO, 19, 31 }, { 12, ZERO, 14, 28 }, { 9, ZERO, 19, 29 }, { ZERO, ZERO, 24, 23 },
						{ ZERO, ZERO, 22, 23 }, { ZERO, ZERO, 16, 32 }, { ZERO, ZERO, 24, 30 },
						{ ZERO, ZERO, 27, 27 }, { ZERO, ZERO, 38, 40 }, { ZERO, ZERO, ZERO,	ZERO }, { 19, ZERO, 21, 26 } },
				{ { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO },
						{ ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { 9, ZERO, 9, 28 }, { 10, ZERO, 16, 26 },
						{ 5, 5, 18, 16 }, { ZERO, ZERO, 37, 20 }, { ZERO, ZERO, 20, 37 }, { 15, ZERO, 14, 21 },
						{ 12, ZERO, 11, 22 }, { ZERO, ZERO, ZERO, ZERO }, { 8, ZERO, 13, 20 }, { 4, ZERO, 15, 26 } },
				{ { ZERO, ZERO, ZERO, ZERO }, {  ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO },
						{ ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO,	ZERO }, { 12,  ZERO, 14, 16 },
						{ ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO,	ZERO }, { 18, ZERO, 7, 26 },
						{ ZERO, ZERO, ZERO, ZERO }, { 12, 9, 18, 14 }, { ZERO, ZERO, ZERO, ZERO },
						{ 16, 3, 17, 25 }, { 20, 6, 12, 24 }, { ZERO, ZERO, ZERO, ZERO },
						{ ZERO, ZERO, 18, 14 }, { ZERO, ZERO, 22, 25 }, { ZERO, ZERO, 26, 38 } },
				{ {ZERO, ZERO, ZERO, 	ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO },
						{ ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { 12,  4, 14, 11 }, { 10, 6, 18, 15 },
						{ 14, ZERO, 17, 18 }, { 12, ZERO, 17, 13 }, { ZERO, ZERO, ZERO, ZERO },
						{ ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, 27, 38 }, { ZERO, ZERO, 27, 38 },
						{ ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, 32, 14 }, },
				{ 	{ ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO },
						{ ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO },
						{ 16,  4, 16, 9 }, { 16, 5, 20, 21 }, { 11, 3, 8, 11 }, { ZERO, ZERO, ZERO, ZERO },
						{ ZERO, ZERO, 32, 31 }, { ZERO, ZERO, 33, 30 }, { ZERO, ZERO, ZERO, ZERO },
						{ ZERO, ZERO, 24, 16 }, { ZERO, ZERO, 34, 24 }, { 16, 4, 16, 9 },
						{ ZERO, ZERO, 16, 15 }, { ZERO, ZERO, 15, 16 } },
				{ { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO },
						{ ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, 39, 36 }, { 13, 12, 8, 11 },
						{ ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, ZERO, ZERO }, { ZERO, ZERO, 32, 13 },
						{ ZERO, ZERO, 23, 20 }, { ZERO, ZERO, 38, 36 }, { ZERO, ZERO, 24, 34 }, { 16, 10, 19, 22 },
						{ 20, 3, 14, 25 }, { ZERO, ZERO, ZERO, ZERO } } };
	
		// Per character and sprite index, a {x, y, w, h} box relative to the sprite; zero height
		// means that sprite has no box.
		int direction = fighterStats[playerID][6] == ZERO ? 1 : -1;
		
		// updateFighter has already advanced slot 3 during this paint, so the sprite just drawn is
		// at frame - 1, floored at 0. From that box the spark's x is the far edge in the facing
		// direction, cameraX + x + direction * (bx + bw), and y is the sprite top plus by + bh /
		// 2.
		int preframe =fighterStats[playerID][3]-1<ZERO?ZERO:fighterStats[playerID][3]-1;
	
		// An effect attack box takes precedence: the spark goes at the box's centre, then the box
		// and the effects are switched off so the effect is not drawn again for this attack.
		if (fighterStats[playerID][14] == 1)
		{
			// Draw 'hit' effect
			if (fighterStats[playerID][20] == 1)
				showHitEffect(fighterStats[playerID][15] + fighterStats[playerID][17]/2,
								fighterStats[playerID][16] + fighterStats[playerID][18]/2);
			else if (fighterStats[playerID][20] == 2)
				// 'blocked hit' effect
				showFlash(fighterStats[playerID][15] + fighterStats[playerID][17]/2,
						fighterStats[playerID][16]+ fighterStats[playerID][18]/2,
						0xCCCCCCCC);
			// Hit was handled
			fighterStats[playerID][14] = ZERO;

			// Effects off
			fighterStats[playerID][22] = ZERO;
		}
		// Hitboxes are on!
		else if (hitboxSize[playerID][frameSequences[playerID][fighterStats[playerID][2]][preframe]][3] != ZERO)
		{
			// Draw 'hit' effect
			if (fighterStats[playerID][20] == 1)
				showHitEffect(cameraX+fighterStats[playerID][0]+direction*hitboxSize[playerID][frameSequences[playerID][fighterStats[playerID][2]][preframe]][0]+direction*hitboxSize[playerID][frameSequences[playerID][fighterStats[playerID][2]][preframe]][2],
							fighterStats[playerID][1]-fighterStats[playerID][5]+hitboxSize[playerID][frameSequences[playerID][fighterStats[playerID][2]][preframe]][1]+hitboxSize[playerID][frameSequences[playerID][fighterStats[playerID][2]][preframe]][3]/2);
			else if (fighterStats[playerID][20] == 2)
				// 'blocked hit' effect
				showFlash(cameraX+fighterStats[playerID][0]+direction*hitboxSize[playerID][frameSequences[playerID][fighterStats[playerID][2]][preframe]][0]+direction*hitboxSize[playerID][frameSequences[playerID][fighterStats[playerID][2]][preframe]][2],
						fighterStats[playerID][1]-fighterStats[playerID][5]+hitboxSize[playerID][frameSequences[playerID][fighterStats[playerID][2]][preframe]][1]+hitboxSize[playerID][frameSequences[playerID][fighterStats[playerID][2]][preframe]][3]/2,
						0x66666666);
		}
		// Cleared so the spark shows for one frame only; setAction sets it again on the next
		// resolved hit.
		fighterStats[playerID][20] = ZERO;
	}

	/**
	 * Hit effect drawing
	 */
	protected void showHitEffect(int x, int y)
	{
		// The spark is centred on (x, y) in screen coordinates.
		graphics.drawImage(effectImage, x,y, Graphics.HCENTER | Graphics.VCENTER);

		if (!soundOff)
		{
			// Stopping first means a new hit cuts off whatever sound was still playing.
			sound.stopAll();
			sound.playHitSound();
		}	
	}

	// Does nothing
	protected void unusedHook() {}

	//blocked hit effect
	protected void showFlash(int x, int y, int color)
	{
		// setARGBColor carries alpha, so the 12 by 18 ellipse can show the fighters through it.
		directGraphics.setARGBColor(color);
		graphics.fillArc(x-6, y-8, 12, 18, ZERO, 360);
		if (!soundOff)
		{
			sound.stopAll();
			sound.playBlockSound();
		}
	}
		
	/**
	 * Health bars draw
	 */
	protected void drawHud()
	{
		// Bars are 53 px wide with 2 px inner margins. The opponent's bar starts at 128 - 53 - 1 =
		// 74 and fills from its right end.
		short PLAYER1_HB_WIDTH = 53;
		short PLAYER1_HB_HEIGHT = 5;
		short PLAYER1_HB_POS_X = ZERO;
		short PLAYER1_HB_POS_Y = 13;
		short PLAYER2_HB_WIDTH = 53;
		short PLAYER2_HB_HEIGHT = 5;
		short PLAYER2_HB_POS_X = (short) (screenWidth - PLAYER2_HB_WIDTH-1);
		short PLAYER2_HB_POS_Y = 13;

		short PLAYER1_ID_POS_X = 0;
		short PLAYER1_ID_POS_Y = ZERO;
		short PLAYER2_ID_POS_X = screenWidth - 13;
		short PLAYER2_ID_POS_Y = ZERO;
		
		int COLOR_BORDER = 0xCC9933;
		
		//player1 energy
		short PLAYER1_METER_WIDTH = 53;
		short PLAYER1_METER_HEIGHT = 5;
		short PLAYER1_METER_POS_X = ZERO;
		// Meters sit at the bottom edge: y = 128 - 5 - 2 = 121.
		short PLAYER1_METER_POS_Y = (short) (screenHeight - PLAYER1_METER_HEIGHT-2);
		//player2 energy
		short PLAYER2_METER_WIDTH = 53;
		short PLAYER2_METER_HEIGHT = 5;
		short PLAYER2_METER_POS_X = (short) (screenWidth - PLAYER2_METER_WIDTH-1);
		short PLAYER2_METER_POS_Y = PLAYER1_METER_POS_Y;

		// Recent damage marker decays over time
		fighterStats[playerIndex][21]--;
		// Recent damage shrinks by 1 on every paint and stops at 0.
		if (fighterStats[playerIndex][21] <= ZERO)
			fighterStats[playerIndex][21] = ZERO;
					
		fighterStats[opponentIndex][21]--;
		if (fighterStats[opponentIndex][21] <= ZERO)
			fighterStats[opponentIndex][21] = ZERO;
					
		//draw recent damage on health bars
		graphics.setColor(0xFF0000);
		// Red is drawn first at health plus recent damage, then yellow at health over it, leaving
		// a red tail for damage just taken: health 80 with 10 recent shows 40 px of yellow and 5
		// px of red.
		graphics.fillRect(PLAYER1_HB_POS_X + 2, PLAYER1_HB_POS_Y + 2,
				(fighterStats[playerIndex][11] + fighterStats[playerIndex][21])/2,
				PLAYER1_HB_HEIGHT - 3);	
		// The opponent's fill is right-aligned: its left edge is the bar's right side minus the
		// fill width.
		graphics.fillRect(PLAYER2_HB_POS_X - 1 + PLAYER2_HB_WIDTH
				- (fighterStats[opponentIndex][11] + fighterStats[opponentIndex][21])/2, PLAYER2_HB_POS_Y + 2,
				(fighterStats[opponentIndex][11] + fighterStats[opponentIndex][21])/2,
				PLAYER2_HB_HEIGHT - 3);

		// Draw health bars
		graphics.setColor(0xFFFF00);
		graphics.fillRect(PLAYER1_HB_POS_X + 2, PLAYER1_HB_POS_Y + 2, fighterStats[playerIndex][11]/2, PLAYER1_HB_HEIGHT - 3);
		graphics.fillRect(PLAYER2_HB_POS_X - 1 + PLAYER2_HB_WIDTH - fighterStats[opponentIndex][11]/2,	PLAYER2_HB_POS_Y + 2, fighterStats[opponentIndex][11]/2, PLAYER2_HB_HEIGHT - 3);
		
		graphics.setColor(COLOR_BORDER);
		// Draw health bar borders
		graphics.drawRoundRect(PLAYER1_HB_POS_X, PLAYER1_HB_POS_Y,PLAYER1_HB_WIDTH, PLAYER1_HB_HEIGHT, 2, 2);
		graphics.drawRoundRect(PLAYER2_HB_POS_X, PLAYER2_HB_POS_Y,	PLAYER2_HB_WIDTH, PLAYER2_HB_HEIGHT,  2, 2);
		
		//draw energy bars
		graphics.setColor(0x441BDC);
		// The fill scales the meter's 0..30 onto the 50 px interior, so a meter of 15 fills 25 px.
		graphics.fillRect(PLAYER1_METER_POS_X + 2, PLAYER1_METER_POS_Y + 2, (fighterStats[playerIndex][12]*(PLAYER1_METER_WIDTH-3)/maxMeter),PLAYER1_METER_HEIGHT - 3);
		graphics.fillRect(PLAYER2_METER_POS_X + PLAYER2_METER_WIDTH - (fighterStats[opponentIndex][12]*(PLAYER2_METER_WIDTH-3)/maxMeter)-1, PLAYER2_METER_POS_Y + 2, (fighterStats[opponentIndex][12]*(PLAYER2_METER_WIDTH-3)/maxMeter), PLAYER2_METER_HEIGHT - 3);

		graphics.setColor(COLOR_BORDER);
		// Dividers at a third and two thirds of the 50 px interior, x 18 and 35, mark the 10-point
		// steps.
		graphics.drawLine(PLAYER1_METER_POS_X + 2+(PLAYER1_METER_WIDTH-3)*1/3,	PLAYER1_METER_POS_Y + 1, PLAYER1_METER_POS_X + 2+(PLAYER1_METER_WIDTH-3)*1/3,	PLAYER1_METER_POS_Y + 1 + PLAYER1_METER_HEIGHT - 2);
		graphics.drawLine(PLAYER1_METER_POS_X + 2+(PLAYER1_METER_WIDTH-3)*2/3,	PLAYER1_METER_POS_Y + 1, PLAYER1_METER_POS_X + 2+(PLAYER1_METER_WIDTH-3)*2/3,	PLAYER1_METER_POS_Y + 1 + PLAYER1_METER_HEIGHT - 2);
		graphics.drawLine(PLAYER2_METER_POS_X + 2+(PLAYER2_METER_WIDTH-3)*1/3,
				PLAYER2_METER_POS_Y + 1, PLAYER2_METER_POS_X + 2+(PLAYER2_METER_WIDTH-3)*1/3,
				PLAYER2_METER_POS_Y + 1 + PLAYER2_METER_HEIGHT - 2);
		graphics.drawLine(PLAYER2_METER_POS_X + 2+(PLAYER2_METER_WIDTH-3)*2/3,
				PLAYER2_METER_POS_Y + 1, PLAYER2_METER_POS_X + 2+(PLAYER2_METER_WIDTH-3)*2/3,
				PLAYER2_METER_POS_Y + 1 + PLAYER2_METER_HEIGHT - 2);		

		// Draw energy bars borders
		graphics.setColor(COLOR_BORDER);
		graphics.drawRoundRect(PLAYER1_METER_POS_X, PLAYER1_METER_POS_Y,PLAYER1_METER_WIDTH, PLAYER1_METER_HEIGHT,  2, 2);
		graphics.drawRoundRect(PLAYER2_METER_POS_X, PLAYER2_METER_POS_Y,	PLAYER2_METER_WIDTH, PLAYER2_METER_HEIGHT, 2, 2);
				
		// Full thirds are repainted in a brighter colour that drops to the fill colour when the
		// flash counter is 1, so they blink.
		graphics.setColor(fighterStats[playerIndex][10] == 1 ? 0x441BDC : 0x66FFCC);
		//draw full energy segments
		for (int i = 0; i < fighterStats[playerIndex][12]/10; i++)
		{		
			// One 16 px block per full 10 points, 17 px apart: a meter of 25 gives two blocks.
			graphics.fillRect(PLAYER1_METER_POS_X + 2 + i*((PLAYER1_METER_WIDTH-3)/3+1), PLAYER1_METER_POS_Y + 2,	(PLAYER1_METER_WIDTH-3)/3, PLAYER1_METER_HEIGHT - 3);		
		}
		for (int i = 0; i < fighterStats[opponentIndex][12]/10; i++)
		{		
			graphics.fillRect(PLAYER2_METER_POS_X + PLAYER2_METER_WIDTH - i*((PLAYER2_METER_WIDTH-3)/3+1)-((PLAYER2_METER_WIDTH-3)/3 + 1), PLAYER2_METER_POS_Y + 2,(PLAYER2_METER_WIDTH-3)/3,PLAYER2_METER_HEIGHT - 3);
		}
		// Draw head icons
		graphics.setClip(PLAYER1_ID_POS_X, PLAYER1_ID_POS_Y, 12, 12);
		// Sprite 0 clipped to 12 by 12 serves as a head icon; the opponent's is drawn mirrored.
		graphics.drawImage(characterFrames[playerIndex][0], PLAYER1_ID_POS_X + 6,
				PLAYER1_ID_POS_Y, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(COLOR_BORDER);
		graphics.drawRect(PLAYER1_ID_POS_X, PLAYER1_ID_POS_Y, 11, 11);

		graphics.setClip(PLAYER2_ID_POS_X, PLAYER2_ID_POS_Y, 12, 12);
		directGraphics.drawImage(characterFrames[opponentIndex][0], PLAYER2_ID_POS_X + 6,
				PLAYER2_ID_POS_Y, Graphics.HCENTER | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
		graphics.setColor(COLOR_BORDER);
		graphics.drawRect(PLAYER2_ID_POS_X, PLAYER2_ID_POS_Y, 11, 11);
					
		graphics.setClip(0, 0,screenWidth, screenHeight);

		// Draw winning marks
		graphics.setColor(0xFF0000);
		// One 4 px red square per round won, 6 px apart, under each health bar.
		for (int i = 0; i < fighterStats[playerIndex][25]; i++)
			graphics.fillRect(PLAYER1_HB_POS_X + i*6, PLAYER1_HB_POS_Y + PLAYER1_HB_HEIGHT + 2, 4, 4);
		for (int i = 0; i < fighterStats[opponentIndex][25]; i++)	
			graphics.fillRect(PLAYER2_HB_POS_X - 4 + PLAYER2_HB_WIDTH - i*6, PLAYER2_HB_POS_Y + PLAYER2_HB_HEIGHT + 2, 4, 4);
			
		// Draw timer
		drawNumber(graphics, roundTimer, roundTimer < 100 ? 64 : 68,13);
	}

	/**
	 * Pause menu screen
	 */
	protected void drawPauseMenu()
	{
		// Menu items
		String[] pauseMenu =
		{
			"返回游戏", "返回菜单", "音效:","帮        助", "退出游戏"
		};
		
		// Draw frame border
		drawFrameBorder();
		
		// Replace text of sound item
		pauseMenu[2] = soundOff ? "音效：关" : "音效：开";

		// Red color for unselected items
		graphics.setColor(0xFF0000);
		
		// Step for items
		short pixels = 18;
		
		// For each item
		for (short lines = 0; lines < pauseMenu.length; lines++)
		{
			// Draw current line
			graphics.drawString(pauseMenu[lines], screenWidth/2, 20 + lines * pixels, Graphics.HCENTER | Graphics.TOP);
		}

		// White color for selected item in menu
		graphics.setColor(0xFFFFFF);
		
		// Draw selected line in white
		graphics.drawString(pauseMenu[menuIndex], screenWidth/2, 20 + menuIndex * pixels,Graphics.HCENTER | Graphics.TOP);

		// Show softkeys
		drawSoftKeys(1, 2);
	}
	
	/**
	 * Paused screen
	 */
	protected void drawPaused()
	{
		// Draw frame border
		drawFrameBorder();
		
		// Set text color
		graphics.setColor(0xFFFFFF);
		// Show message
		graphics.drawString("暂停……", screenWidth/2, 52, Graphics.HCENTER | Graphics.TOP);
		// Display return softkey
		drawSoftKeys(0, 2);
	}
	
	/**
	 * Numeric counter display method
	 * @param g
	 */
	protected void drawNumber(Graphics g, int number, int x, int y)
	{
		// Index of digit drawn
		int imageNum = 0;
		// For each digit, starting from last
		while (number > 0)
		{
			// Draw digit
			drawTile(g, numberImage,x - (imageNum * 7),y, 1, 10, 0,
					number >= 10 ? mod(number, 10) : number, 0);
			// Next digit
			number /= 10;
			// Digits are drawn from the last one leftwards, 7 px apart: 57 at x 64 draws 7 at 64
			// and 5 at 57. A value of 0 draws nothing, since the loop needs a positive number.
			imageNum++;
		}
	}

	/**
	 * Draw one tile of a tiled image
	 * @param g
	 */
	protected void drawTile(Graphics g,Image srcImage, int x, int y, int rows, int columns, int row, int column, int transform)
	{
		// Get tile dimensions
		int w = srcImage.getWidth()/columns;
		// drawNumber's (1, 10) treats the image as one row of 10 digits. Example: digit 3 in a 70
		// px strip shifts the image 21 px left under a 7 px clip.
		int h = srcImage.getHeight()/rows;

		// Clip tile
		g.setClip(x, y,w, h);
		// Move according to desired tile number
		g.translate(x - (w * column), y - (h * row));

		// Draw whole image, clipped to the tile
		DirectUtils.getDirectGraphics(g).drawImage(srcImage, 0, 0, Graphics.TOP | Graphics.LEFT,
				transform);

		// Undo translation
		g.translate(-x + (w * column), -y + (h * row));

		// Remove clip
		g.setClip(0,0,screenWidth,screenHeight);
	}
	
	/**
	 * Round start / end overlay
	 */
	protected void drawRoundStart()
	{
		// Runs on every fight paint and drives fightPhase: 0 is the countdown, 1 starts the clock,
		// 2 is the live fight with nothing drawn here, and 3 is the 48-frame round result.
		switch(fightPhase)
		{
			case 0:
				// Clear background
				drawFrameBorder();
				
				graphics.setColor(0xFFFFFF);
				graphics.drawString("准备……", screenWidth/2,58, Graphics.HCENTER | Graphics.BOTTOM);
				
				// 3 - frameCounter / 8 counts 3, 2, 1 over 24 frames, 8 frames each.
				graphics.drawString(""+(3-(frameCounter/8)), screenWidth/2,72, Graphics.HCENTER | Graphics.BOTTOM);
				
				frameCounter++;
				
				if (frameCounter>=24)
				{	
					fightPhase=1;
					frameCounter=ZERO;
				}
				break;
				
			// Phase 1 lasts one paint and stamps fightStartTime, so the clock starts only once the
			// countdown is over.
			case 1:
				// Fight starts
				fightPhase=2;
				
				fightStartTime = now();
				frameCounter=ZERO;
				break;

			// Frames 0 to 23 show the round result, 24 to 36 the match winner when someone has two
			// wins, and 37 to 47 a black screen; frame 48 calls startRound.
			case 3:
			{
				// Number of frames
				short frames = 48;
				
				short boxWidth = 32;
				short boxHeight = 32;
				
				if (frameCounter < frames / 2)
				{
					// The win is counted on frame 1 only, so each round adds one to a single
					// fighter's slot 25, based on the slot 24 result that checkRoundEnd wrote.
					if (frameCounter == 1)
					{
						if (fighterStats[playerIndex][24] == 2) {
							fighterStats[opponentIndex][25]++;
						} else if (fighterStats[playerIndex][24] == 1) {
							fighterStats[playerIndex][25]++;
						}
					}
					
					graphics.setColor(0xFF0000);
					graphics.drawString(fighterStats[playerIndex][24] == 1 ? "本场胜利" : "本场失败", screenWidth/2, 58, Graphics.HCENTER | Graphics.BOTTOM);
				}
				else if (frameCounter > frames * 3 / 4)
				{
					fillBackground(ZERO);
				}
				else if (fighterStats[playerIndex][25] != 2 && fighterStats[opponentIndex][25] != 2)
				{
					// Match not decided yet - skip the winner box
					frameCounter = 37;
				}
				else
				{
					drawFrameBorder();				
					graphics.setColor(0xFFFFFF);
					graphics.drawRect((screenWidth - boxWidth) / 2 - 2, 36, boxWidth + 3, boxHeight + 3);

					graphics.setColor(0XFFFF00);
					graphics.fillRect((screenWidth - boxWidth) / 2, 38, boxWidth, boxHeight);

					// Draw winner icon
					graphics.setClip((screenWidth - boxWidth) / 2 + 1, 39, boxWidth - 2, boxHeight - 2);
					// The winner's first sprite fills the 32 px box.
					graphics.drawImage(characterFrames[fighterStats[playerIndex][24] == 1 ? playerIndex:opponentIndex][ZERO],
							(screenWidth - boxWidth) / 2 + boxWidth / 2, 38, Graphics.HCENTER | Graphics.TOP);
					graphics.setClip(ZERO, ZERO, screenWidth, screenHeight);
					// Display winner
					graphics.setColor(0xFF0000);
					graphics
							.drawString(fighterStats[playerIndex][24] == 1 ? characterNames[playerIndex]+":胜利" : characterNames[opponentIndex]+":胜利",
									screenWidth/2, 76, Graphics.HCENTER
											| Graphics.TOP);
				}
				
				// startRound then starts the next round, moves on to the next opponent, shows the
				// win screen, or returns to the title once the opponent has two wins.
				if (++frameCounter == frames)
				{	
					startRound();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Set magenta color
	 * @param g
	 */
	protected void setMagentaColor(Graphics g)
	{
		g.setColor(0xFF00FF);
	}
	
	/**
	 * Store whether a fighter currently shows an attack effect, and its box
	 */
	protected void setAttackBox(int playerID, int isAttack, int x, int y, int w, int h)
	{
		// The box is in screen coordinates with cameraX already applied, as drawEffect computes
		// it; resolveCollisions compares it with body boxes built the same way.
		fighterStats[playerID][14] = isAttack;
		fighterStats[playerID][15] = x;
		fighterStats[playerID][16] = y;
		fighterStats[playerID][17] = w;
		fighterStats[playerID][18] = h;
	}
	
	/**
	 * Hit strength
	 */
	protected void applyDamage(short playerID)
	{
		// Damage value per fighter and attack
		byte hitStrength[][] = {{ 6, 10, 14, 20, 30, 30}, 
								{ 8,  8, 16, 18, 30, 32},
								{ 6, 10, 12, 22, 32, 32},
								{ 8, 12, 16, 20, 28, 30}, 
								{ 8, 10, 16, 18, 30, 28},
								{ 6,  8, 18, 22, 32, 32},};

		// Only attacks deal damage
		if (fighterStats[playerID][2] - 4 < ZERO || fighterStats[playerID][2] - 4 >= hitStrength[playerID].length) {
			// Columns match actions 4 to 9, so idle, walking, jumping, hit and knock-down actions
			// deal no damage.
			return;
		}

		// Damage once per attack
		if (fighterStats[playerID][19] == ZERO)
		{
			// Slot 19 marks damage as dealt, so a move hits once even when boxes overlap for
			// several frames; chooseCpuAction, detectComboMoves and each super step clear it
			// again.
			fighterStats[playerID][19] = 1;
			
			// Half the table value is taken: fighter 0's special, action 6, is 14, so the opponent
			// loses 7 health.
			fighterStats[getOtherIndex(playerID)][11]-=(hitStrength[playerID][fighterStats[playerID][2] - 4]/2);
			
			fighterStats[getOtherIndex(playerID)][11] = (fighterStats[getOtherIndex(playerID)][11] <= ZERO) ? ZERO : (fighterStats[getOtherIndex(playerID)][11]);
			
			// Recent damage grows by the same amount unless health has reached 0.
			fighterStats[getOtherIndex(playerID)][21] += (fighterStats[getOtherIndex(playerID)][11] <= ZERO)?ZERO:(hitStrength[playerID][fighterStats[playerID][2] - 4]/2);

			// Add to power
			fighterStats[playerID][12] += hitStrength[playerID][fighterStats[playerID][2] - 4]/8;
			// The attacker gains an eighth and the defender a quarter of the table value, both
			// capped at 30: the 14-point special gives 1 and 3.
			fighterStats[playerID][12] = (fighterStats[playerID][12] >= maxMeter) ? maxMeter: fighterStats[playerID][12];

			fighterStats[getOtherIndex(playerID)][12] += hitStrength[playerID][fighterStats[playerID][2] - 4]/4;
			fighterStats[getOtherIndex(playerID)][12] = (fighterStats[getOtherIndex(playerID)][12] >= maxMeter) ? maxMeter: fighterStats[getOtherIndex(playerID)][12];
		}
	}
	
	/**
	 * Check round end
	 */
	protected void checkRoundEnd()
	{
		// Time over?
		if (roundTimer <= ZERO)
		{
			// On time-out the player wins only with strictly more health; a tie counts as a loss.
			if (fighterStats[playerIndex][11] > fighterStats[opponentIndex][11])
			{
				fighterStats[playerIndex][24] = 1;
				fighterStats[opponentIndex][24] = 2;
			}
			else
			{
				fighterStats[playerIndex][24] = 2;
				fighterStats[opponentIndex][24] = 1;
			}
			
			// A time-out goes straight to the result overlay, with no death animation.
			fightPhase=3;
			frameCounter=ZERO;
		}
		else if(fighterStats[playerIndex][11] <= ZERO)
		{
			fighterStats[playerIndex][24] = 2;
			fighterStats[opponentIndex][24] = 1;
			
			// The death animation starts once, and not while either super sequence runs. The 300
			// ms frame delay slows it, and updateFighter moves to phase 3 when it finishes.
			if (fighterStats[playerIndex][7] == ZERO && fighterStats[opponentIndex][7] == ZERO && fighterStats[playerIndex][2] != 12)
			{
				setAction(playerIndex, 12, ZERO, ZERO, ZERO, ZERO, ZERO);
				frameDelay =  300;
				frameCounter=ZERO;
			}
		}
		else if(fighterStats[opponentIndex][11] <= ZERO)
		{
			fighterStats[playerIndex][24] = 1;
			fighterStats[opponentIndex][24] = 2;
					
			if (fighterStats[opponentIndex][7] == ZERO && fighterStats[playerIndex][7] == ZERO && fighterStats[opponentIndex][2] != 12)
			{
				setAction(opponentIndex, 12, ZERO, ZERO, ZERO, ZERO, ZERO);
				frameDelay =  300;
				frameCounter=ZERO;
			}
		}
	}
	
	/**
	 * Choose next opponent
	 */
	protected void pickNextOpponent()
	{
		// Draws a character other than the player for this run's current opponent slot.
		opponentIndex=(short) randomInt(characterCount);
		
		while(opponentIndex==playerIndex)
		{
			opponentIndex=(short) randomInt(characterCount);
		}
		
		opponentOrder[roundIndex]=(byte) opponentIndex;
		
		// Then rescans the slots used so far and redraws any slot that repeats an earlier one or
		// holds the player, starting the scan over after each redraw.
		for (short i=ZERO;i<=roundIndex;i++)
		{
			 for(short j=ZERO;j<i;j++)
			 {
				 if((opponentOrder[i]==opponentOrder[j])||opponentOrder[i]==playerIndex)	 
				 {
					 opponentIndex=(short)(randomInt(characterCount)); 
					 opponentOrder[i]=(byte)opponentIndex;
					 
					 // Check again
					 i=ZERO;
				 }
			 }
		}
	}
	
	/**
	 * Key presses (execute only when key event actually happens)
	 */
	public void keyPressed(int keyCode)
	{
		// For safety reasons
		if (inputEnabled == false) {
			// Dropped while returnToTitle or startNewFight are replacing the arrays that key
			// handling reads.
			return;
		}
		
		// During a fight key 2 becomes 9, and the up, left and right arrows become the jump, back
		// and forward digits used by the combo tables.
		if (gameState == stateFight) {

			if (keyCode == key2)
				keyCode = key9;
			if (keyCode == keyUp)
				keyCode = key1;
			if (keyCode == keyLeft)
				keyCode = key4;
			if (keyCode == keyRight)
				keyCode = key5;
		}
		
		// Only stored here; the game thread acts on it in handleKeyAction on its next frame.
		lastKey= (short)keyCode;
		
		keyHeld= true;
	}
	
	/**
	 * Key released
	 */
	public void keyReleased(int keyCode)
	{
		// Ends the hold, so fight keys stop being recorded on every frame.
		keyHeld= false;
		
		// Releasing any key ends jump steering, but not while the fighter rows are being replaced.
		if (inputEnabled)
			fighterStats[playerIndex][23] = ZERO;
	}

	/**
	 * Handle key press actions
	 */
	protected void handleKeyAction()
	{	
		// Keys are blocked when screen transition is active
		if (transitioning) {
			// keyHeld stays set, so a key pressed during a transition is acted on once the
			// transition ends.
			return;
		}
			
		switch (gameState)
		{
			case stateHelp:
				
				keyHeld= false;
						
				switch (lastKey)
				{
					case keyUp:
						// Pages wrap both ways over 0..6.
						helpPage =  (helpPage <= 0 ? 6:(byte)(helpPage-1));
						break;
			
					case keyDown:
						// Loop pages in a cyclic manner
						helpPage =  (helpPage >= 6 ? 0:(byte)(helpPage+1));
						break;
			
					case keySoftRight:
						transitioning = true;
							
						// roundTimer is non-zero only when help was opened from the pause menu
						// during a fight; opened from the main menu it is 0, so back goes to the
						// title.
						if (roundTimer != ZERO){
							// Return to pause menu
							gameState = statePauseMenu;
						}
						else
						{	
							// Return to title menu
							returnToTitle();
						}
				
					default:
						break;
				}
			
				// A second switch on the same key plays the feedback sound, kept apart from the
				// action.
				switch (lastKey)
				{
					case keySoftRight:
						if (!soundOff){
							sound.stopAll();
							sound.playSelectSound();
						}
						break;
					case keyUp:
					case keyDown:
					case keyLeft:
					case keyRight:
						if (!soundOff){
							sound.stopAll();
							sound.playMoveSound();
						}
						break;		
				}
				break;

			case stateMenu:
	
				keyHeld= false;
		
				switch (lastKey)
				{
					case keySoftLeft:
						switch(menuIndex)
						{
							case 0:
								//游戏开始
								gameState=stateLoading;
								// Setting stateLoading and forcing a repaint puts the loading
								// message on screen before the state moves on.
								drawLoadingScreen();
								this.repaint();
								this.serviceRepaints();
							
								// The select screen then opens behind a transition.
								transitioning = true;
								gameState = stateSelect;
								//游戏模式
								gameMode= modeVersusCpu;
								
								frameCounter=ZERO;
								break;
									
							case 1:
								//练习模式
								gameState=stateLoading;
								drawLoadingScreen();
								this.repaint();
								this.serviceRepaints();
							
								transitioning = true;
								gameState = stateSelect;
								
								gameMode= modePractice;
								frameCounter=ZERO;
								
								break;
							
							case 2:
								//自动演练
								gameState=stateLoading;
								drawLoadingScreen();
								this.repaint();
								this.serviceRepaints();
							
								transitioning = true;
								gameState = stateSelect;
										
								gameMode= modeAutoPlay;
								
								// Auto play also sets the display backlight to full through
								// DeviceControl.
								DeviceControl.setLights(0, 100);

								frameCounter=ZERO;
								break;
									
							case 3:
								//帮助信息载入
								gameState=stateLoading;
								drawLoadingScreen();
								this.repaint();
								this.serviceRepaints();
							
								transitioning = true;
								gameState=stateHelp;
								break;
										
							// Items 4 and 5 change settings in place, and drawMenu rebuilds their
							// labels on the next paint.
							case 4:
								//难度调整
								difficulty=difficulty>=2 ? 0: ++difficulty;
								break;
	
							case 5:
								//音效调整
								soundOff = !soundOff;
								break;
								
							case 6://about
								//关于 载入
								gameState=stateLoading;
								drawLoadingScreen();
								this.repaint();
								this.serviceRepaints();
							
								transitioning = true;
								gameState=stateAbout;
								break;
							case 7://退出
								midlet.exitGame();
								
							default:
								break;
						}
		
						// Nulling the shared image makes the next screen load its own; after items
						// 4 and 5 drawMenu just loads its frame again.
						tempImage = null;
						System.gc();
						Thread.yield();

						break;
	
					case keyUp:
						// Scroll through menu using previous index
						menuIndex =  (menuIndex <= 0 ? (short) (menuCount-1):--menuIndex);
						
						// Animation starts here
						menuStep=-1;
						// Starting point of animation
						frameCounter=ZERO;
						break;
	
					case keyDown:
						// Using next index, loop menu in a cyclic manner
						menuIndex =  (menuIndex >= menuCount-1 ? ZERO:++menuIndex);
						// A down press slides the window up from 14 px below; frameCounter
						// restarts the slide.
						menuStep=1;
						// Starting point of animation
						frameCounter=ZERO;
						break;
	
					default:
						break;
				}
				switch (lastKey)
				{
					case keySoftLeft:
						if (!soundOff){
							sound.stopAll();
							sound.playSelectSound();
						}
						break;
					case keyUp:
					case keyDown:
						if (!soundOff){
							sound.stopAll();
							sound.playMoveSound();
						}
						break;	
				}
				break;
		
			case stateAbout:
		
				keyHeld= false;
				switch (lastKey) {

				// Back from the about screen resets to the splash behind a transition.
				case keySoftRight:
					transitioning = true;
					returnToTitle();
					break;

				default:
					break;
				}
				break;
		
			case stateSelect:
				 
				keyHeld= false;

				switch (lastKey)
				{
					// Moving the selection frees the previous fighter's sprite row, then wraps
					// over 0..5; the portraits stay loaded.
					case keyLeft:
					case keyUp:
						// Free image
						for (short icons = 0; icons < characterFrames[playerIndex].length; icons++)
							characterFrames[playerIndex][icons] = null;
						
						// Previous character
						playerIndex = playerIndex <= 0 ? (short) (characterCount - 1) : --playerIndex;
						frameCounter=ZERO;
	
						break;
	
					case keyRight:
					case keyDown:
						// Free image
						for (short icons = 0; icons < characterFrames[playerIndex].length; icons++)
							characterFrames[playerIndex][icons] = null;
	
						// Next character
						playerIndex = playerIndex >= characterCount - 1 ? 0 : ++playerIndex;
						frameCounter=ZERO;
						
						break;
						
					case keySoftLeft:
						//载入数据
						gameState=stateLoading;
						// The loading message is shown before the stage intro takes over.
						drawLoadingScreen();
						this.repaint();
						this.serviceRepaints();
						
						// Confirming leads to the stage intro, which loads the whole fight on its
						// first frame.
						gameState = stateStageIntro;

						// Choose random opponent
						pickNextOpponent();
	
						// Free unused image
						tempImage = null;
	
						frameCounter=ZERO;

						// Free portraits
						for (short icons = 0; icons < portraits.length; icons++)
							portraits[icons] = null;

						// Last cleanup
						System.gc();
						Thread.yield();
						
						break;
	
					case keySoftRight:
						transitioning = true;
						returnToTitle();
						break;
	
					default:
						break;
				}
				
				switch (lastKey)
				{
					case keySoftLeft:
					case keySoftRight:
						if (!soundOff) {
							sound.stopAll();
							sound.playSelectSound();
						}
						break;
					case keyLeft:
					case keyRight:
					case keyUp:
					case keyDown:
						if (!soundOff) {
							sound.stopAll();
							sound.playMoveSound();
						}
						break;
				}
	
				break;
	
			case stateFight:
				// Keys count only in the live phase; during the countdown and the round result
				// they are ignored while keyHeld stays set.
				if (fightPhase!=2) {
					return;
				}	
				
				switch (lastKey)
				{
				case keySoftRight:
					keyHeld= false;
					// The pause start is saved so resuming can add the pause length to
					// fightStartTime.
					pauseStartTime = now();
					transitioning = true;
					gameState = statePaused;
					if (!soundOff) {
						sound.stopAll();
						sound.playSelectSound();
					}
					break;
				
				case keySoftLeft:
					keyHeld= false;
					pauseStartTime = now();
					transitioning = true;
					gameState = statePauseMenu;
					if (!soundOff) {
						sound.stopAll();
						sound.playSelectSound();
					}
					break;
					
				default:
					// Every other key goes to the combo history, and held move keys do so on every
					// frame until released.
					recordKeyPress();		
					break;
				}
	
				break;
			
			case statePauseMenu:

				keyHeld= false;
				switch (lastKey)
				{
					case keySoftRight:
						transitioning = true;
						
						// Resume fight, excluding paused time
						fightStartTime += now() - pauseStartTime;
						// Resuming shifts fightStartTime by the pause length: a 5000 ms pause adds
						// 5000 ms, so roundTimer carries on where it stopped.
						gameState = stateFight;
						
						break;
	
					// menuIndex still holds the main-menu item that began the game, 0 to 2, which
					// is within the five pause items; here it wraps over 0..4.
					case keyUp:
						// Previous line
						menuIndex =  (menuIndex <= 0 ? 4:--menuIndex);
						break;
	
					case keyDown:
						// Next line (cyclic menu)
						menuIndex =  (menuIndex >= 4 ? 0:++menuIndex);
						break;
	
					case keySoftLeft:
						switch (menuIndex)
						{
							// Resume
							case 0:
								transitioning = true;
	
								fightStartTime += now() - pauseStartTime;
								
								gameState = stateFight;
	
								break;
	
							// Return to menu
							case 1:
								{
									transitioning = true;
		
									returnToTitle();
								}
								break;
	
							// Toggle sound
							case 2:
								soundOff = !soundOff;
								break;
	
							// Help
							case 3:
								// Help opened here returns to the pause menu, because roundTimer
								// is non-zero during a fight.
								transitioning = true;
								gameState = stateHelp;
								break;
	
							// Exit
							case 4:
								midlet.exitGame();
								break;
	
							default:
								break;
						}
	
						break;
	
					default:
						break;
				}
				
				switch (lastKey)
				{
					case keySoftLeft:
					case keySoftRight:
						if (!soundOff) {
							sound.stopAll();
							sound.playSelectSound();
						}
						break;
					case keyLeft:
					case keyRight:
					case keyUp:
					case keyDown:
						if (!soundOff) {
							sound.stopAll();
							sound.playMoveSound();
						}
						break;
				}
	
				break;
					
			case statePaused:
				
				keyHeld= false;
				
				// Go back to fight
				if (lastKey == keySoftRight)
				{
					transitioning = true;
					// Same resume rule as the pause menu: the paused time is added back to the
					// fight start.
					fightStartTime += now() - pauseStartTime;
					gameState = stateFight;
					
					if (!soundOff) {
						sound.stopAll();
						sound.playSelectSound();
					}
				}

				break;
				
			case stateWin:
				keyHeld= false;
		
				switch (lastKey)
				{
					// Soft keys match captions 3 and 4 drawn on the win screen.
					case keySoftRight:
						// exit the game
						midlet.exitGame();
						break;
	
					case keySoftLeft:
						transitioning = true;
						returnToTitle();
						break;
				}

				break;

			default:
				return;
		}
	}

	/**
	 * Record key press for combo detection
	 */
	protected void recordKeyPress()
	{
		// While the player jumps, keys 4 and 5 only set the jump drift and nothing enters the
		// history.
		if(fighterStats[playerIndex][2]==3)
		{
			// Steer the jump
			switch(lastKey)
			{
				case key4:
					fighterStats[playerIndex][23] = 2;
					break;
				case key5:
					fighterStats[playerIndex][23] = 1;
					break;
				default:
					break;
			}
		}
		else
		{	keyHistory.addElement(intToString(lastKey));
			// Keys and times are stored as decimal strings and parsed back in detectComboMoves.
			keyTimes.addElement(longToString(now()));
		}
		// History size must not exceed maximum
		if (keyHistory.size() > 3)
		{
			// The history keeps only the three newest keys, the length of the longest combo.
			keyHistory.removeElementAt(0);
			keyTimes.removeElementAt(0);
		}
	}

	/**
	 *  CPU controlled fighter actions
	 */
	protected void chooseCpuAction(short playerID)
	{
		// Reach grows with level, round advance and difficulty
		short far = (short)(12 + level * 20 + roundIndex * 10 + difficulty * 10);
		// Lower value means the CPU acts more often
		short shouldAct = (short)(12 - level - difficulty*3 - roundIndex/3);
		
		// With difficulty 1, level 1 and roundIndex 0: far = 12 + 20 + 0 + 10 = 42, shouldAct = 12
		// - 1 - 3 - 0 = 8 and act = 2, so a randomInt(shouldAct) == 1 test passes one time in 8.
		short act = (short)(1 + difficulty);
		
		// Action chosen by the CPU
		int actCode = 0;

		// According to health
		switch (fighterStats[playerID][11] / 20)
		{
		// Low health
		case 0:
		// Health / 20 splits 0..100 into low (0 to 39), medium (40 to 79) and high (80 to 100);
		// each band reacts to the opponent's action code.
		case 1:

			// Distances are between anchors. Close means within both widths plus far, and far away
			// means at least both widths plus 8 * far: widths 15 and 20 with far 42 give close up
			// to 77 px and far from 371 px.
			switch (fighterStats[getOtherIndex(playerID)][2])
			{
				// Idle
				case 0:
					// Close range
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						// actCode uses action codes. Below, 1 and 2 may turn into a block and 8
						// and 10 or more depend on the meter. In the chained tests a later option
						// is reached only when every earlier draw fails.
						actCode = randomInt(shouldAct) == 1 ? 5 + randomInt(act)
								: (randomInt(shouldAct) == 1 ? 6 + randomInt(2*act) : (randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 1: 2) : 0));
					}
					// Far away
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{
						actCode = randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 2 : 1)
								: 6;
					}
					// Middle distance
					else
					{
						actCode = randomInt(shouldAct) == 1 ? 0
								: (fighterStats[playerID][6] == 0 ? 2 : 1);
					}
					break;

				// Opponent walks
				case 1:
				case 2:
					// Close range
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						actCode = randomInt(2*shouldAct) == 1 ? 3
								: (randomInt(shouldAct) == 1 ? 6 + randomInt(act)
								: (randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 2 : 1)
								: 0));
					}
					// Far away
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{
						actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(act)
								: (fighterStats[getOtherIndex(playerID)][2] == 2 ? 2 : 1);
					}
					// Middle distance
					else
					{
						// randomInt(2 * act) + 5 spans kick upward: with act 2 it gives 5 to 8.
						actCode = randomInt(shouldAct) == 1 ? randomInt(2*act)+5 : 0;
					}
					break;

				// Opponent jumps
				case 3:
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(act)
								: 0;
					}
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{
						actCode = randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 2 : 1)
								: (randomInt(shouldAct) == 1 ? 6 : 0);
					}
					else
					{
						actCode = randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 1 : 2)
								: (fighterStats[playerID][6] == 0 ? 2 : 1);
					}
					break;

				// Opponent punches or kicks
				case 4:
				case 5:
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(act+1)
								: (fighterStats[playerID][6] == 0 ? 1 : 2);
					}
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{
						actCode = randomInt(shouldAct) == 1 ? 7 + randomInt(act)
								: (fighterStats[playerID][6] == 0 ? 1 : 2);
					}
					else
					{
						actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(2*act)
								: (fighterStats[playerID][6] == 0 ? 2: 1);
					}
					break;

				// Opponent uses a special move
				case 6:
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						actCode = randomInt(shouldAct) == 1 ? 7 + randomInt(2*act)
									: (randomInt(shouldAct/2) == 1 ? 3 : 0);
					}
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{
						actCode = randomInt(shouldAct) == 1 ? 8 + randomInt(act) : 0;
					}
					else
					{
						// A coin flip between jump, 3, and block, 9.
						actCode = randomInt(2) == 1 ? 3: 9;
					}
					break;

				// Opponent uses a super move
				case 7:
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						actCode = randomInt(shouldAct) == 1 ? 7 + randomInt(2*act)
									: (randomInt(shouldAct/2) == 1 ? 3 : 9);
					}
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{
						actCode = randomInt(shouldAct) == 1 ? 8 + randomInt(act) : 0;
					}
					else
					{
						actCode = randomInt(2) == 1 ? 3: 9;
					}
					break;

				// Opponent uses an energy move
				case 8:
					// Against an energy move the CPU mostly blocks, and picks 10, the super
					// attack, one time in 3 * shouldAct.
					actCode = randomInt(3*shouldAct) == 1 ? 10	: 9;
					break;

				// Opponent blocks, is hit or knocked down
				case 9:
				case 10:
				case 11:
					// Against a blocked, hit or downed opponent it walks half the time and
					// otherwise idles.
					actCode = (randomInt(2) == 1 ? (fighterStats[playerID][6] == 0 ? 1: 2) : 0);
					break;

				default:
					break;
			}

			break;

		// Medium health
		case 2:
		case 3:

			switch (fighterStats[getOtherIndex(playerID)][2])
			{
				// Idle
				case 0:
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						actCode = randomInt(2*shouldAct) == 1 ? 5 + randomInt(act)
								: (randomInt(shouldAct) == 1 ? 6 + randomInt(act+1) : (randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 1 : 2) : 0));
					}
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{
						actCode = randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 2 : 1)
								: (randomInt(shouldAct) == 1 ? 6 : 0);
					}
					else
					{
						actCode = randomInt(shouldAct) == 1 ? 6
								: (fighterStats[playerID][6] == 0 ? 2 : 1);
					}
					break;

				// Opponent walks
				case 1:
				case 2:
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						actCode = randomInt(2*shouldAct) == 1 ? 3
								: (randomInt(shouldAct) == 1 ? 6 + randomInt(act)
								: (randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 2 : 1)
								: 0));
					}
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{
						actCode = randomInt(shouldAct) == 1 ? 0
								: (fighterStats[getOtherIndex(playerID)][2] == 2 ? 2 : 1);
					}
					else
					{
						actCode = randomInt(shouldAct) == 1 ? randomInt(2*act)+5 : 0;
					}
					break;

				// Opponent jumps
				case 3:
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						actCode = randomInt(shouldAct) == 1 ? (randomInt(shouldAct) == 1 ? 6 + randomInt(act)
								: (fighterStats[playerID][6] == 0 ? 1 : 2)):0;
					}
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{
						actCode = randomInt(shouldAct) == 1 ?  (fighterStats[playerID][6] == 0 ? 1 : 2)
								: 0;
					}
					else
					{
						actCode = randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 1 : 2)
								: (fighterStats[playerID][6] == 0 ? 2 : 1);
					}
					break;

				// Opponent punches or kicks
				case 4:
				case 5:
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(act)
								: (randomInt(shouldAct) == 1 ? 3 : (fighterStats[playerID][6] == 0 ? 1 : 2));
					}
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{
						actCode = randomInt(shouldAct) == 1 ? 6
								: (randomInt(shouldAct) == 1 ?  9 : (fighterStats[playerID][6] == 0 ? 2: 1));
					}
					else
					{
						// 11 counts as 10 or more below, so it starts the super attack with a full
						// meter or action 7 otherwise.
						actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(act+1)
								: (randomInt(4*shouldAct) == 1 ? 11: 9);
					}
					break;

				// Opponent uses a special move
				case 6:
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(2*act)
								: (fighterStats[playerID][6] == 0 ? 3 : 0);
					}
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{
						actCode = randomInt(shouldAct) == 1 ? 9
									: (randomInt(shouldAct) == 1 ? 3 : 0);
					}
					else
					{
						actCode = randomInt(shouldAct) == 1 ? 3: 9;
					}
					break;

				// Opponent uses a super or energy move
				case 7:
				case 8:
					if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
					{
						actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(act+1)
								: (fighterStats[playerID][6] == 0 ? 3 : 9);
					}
					else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
					{						
						actCode = randomInt(shouldAct) == 1 ? 9
								: (randomInt(shouldAct) == 1 ? 3 : 0);
					}
					else
					{
						actCode = randomInt(shouldAct) == 1 ? 3: 9;
					}
					break;

				// Opponent blocks
				case 9:
					actCode = randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 2 : 1)
							: 6;
					break;

				// Opponent is hit or knocked down
				case 10:
				case 11:
					actCode = randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 1 : 2)
							: 0;
					break;

				default:
					break;
			}

			break;

		// High health
		case 4:
		case 5:

		switch (fighterStats[getOtherIndex(playerID)][2])
		{
			// Idle
			case 0:
				if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
				{
					actCode = randomInt(2*shouldAct) == 1 ? 5 + randomInt(act)
							: (randomInt(shouldAct) == 1 ? 5 + randomInt(act) : (randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 2 : 1) : 0));
				}
				else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
				{
					actCode = randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 2 : 1)
					: 0;
				}
				else
				{
					actCode = randomInt(shouldAct) == 1 ? 0
							: (fighterStats[playerID][6] == 0 ? 2 : 1);
				}
				break;

			// Opponent walks
			case 1:
			case 2:
				if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
				{
					actCode = randomInt(2*shouldAct) == 1 ? 3
							: (randomInt(shouldAct) == 1 ? 6 + randomInt(act)
							: (randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 2 : 1)
							: 0));
				}
				else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
				{
					actCode = randomInt(shouldAct) == 1 ? 0
							: (fighterStats[getOtherIndex(playerID)][2] == 2 ? 2 : 1);
				}
				else
				{
					actCode = randomInt(shouldAct) == 1 ? randomInt(2*act)+5 : 0;
				}
				break;

			// Opponent jumps
			case 3:
				if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
				{
					actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(act)
							: 0;
				}
				else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
				{
					actCode = randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 2 : 1)
							: (randomInt(shouldAct) == 1 ? 6 : 0);
				}
				else
				{
					actCode = randomInt(shouldAct) == 1 ? (fighterStats[playerID][6] == 0 ? 1 : 2)
							: (fighterStats[playerID][6] == 0 ? 2 : 1);
				}
				break;

			// Opponent punches or kicks
			case 4:
			case 5:
				if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
				{
					// 4 + randomInt(2 * act) spans 4 up to 3 + 2 * act: with act 2 that is actions
					// 4 to 7.
					actCode = randomInt(shouldAct/2) == 1 ? 4 + randomInt(2*act)
							: (randomInt(shouldAct) == 1 ? 6 + randomInt(act) : 0);
				}
				else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
				{
					actCode = randomInt(shouldAct) == 1 ? 0
							: (fighterStats[getOtherIndex(playerID)][6] == 0 ? 2 : 1);
				}
				else
				{
					actCode = randomInt(shouldAct) == 1 ? 6
							: (fighterStats[getOtherIndex(playerID)][6] == 0 ? 1 : 2);
				}
				break;

			// Opponent uses a special move
			case 6:
				if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
				{
					actCode = randomInt(shouldAct) == 1 ? 7 + randomInt(act)
							: (randomInt(shouldAct) == 1 ? 3 : 0);
				}
				else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
				{
					actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(act)
							: 0;
				}
				else
				{
					//随机补充攻击
					actCode = randomInt(2) == 1 ? 3: (randomInt(2) == 1? 6:9);
				}
				break;

			// Opponent uses a super move
			case 7:
				if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
				{
					actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(act+1)
							: (randomInt(shouldAct) == 1 ? 3 : 9);
				}
				else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
				{					
					actCode = randomInt(shouldAct) == 1 ? 8 + randomInt(act)
							: 0;
				}
				else
				{
					//随机补充攻击
					actCode = randomInt(2) == 1 ? 3: (randomInt(act)==1? 6:9);
				}
				break;

			// Opponent uses an energy move
			case 8:
				if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
				{
					actCode = randomInt(shouldAct) == 1 ? 6 + randomInt(act+1)
							: (randomInt(shouldAct) == 1 ? 3 : 9);
				}
				else if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+8*far)
				{	
					actCode = randomInt(shouldAct) == 1 ? 8 + randomInt(act)
							: 9;
				}
				else
				{
					//随机补充攻击
					actCode = randomInt(2) == 1 ? 3: (randomInt(act)==1? 6:9);
				}
				break;

			// Opponent blocks, is hit or knocked down
			case 9:
			case 10:
			case 11:
				actCode = randomInt(2) == 1 ? (fighterStats[playerID][6] == 0 ? 1: 2) : 0;
				break;

			default:
				break;
		}

		break;

		default:
			break;
		}

		// Near stage edges - escape
		if (fighterStats[playerID][11] > 0 && abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) <= fighterStats[getOtherIndex(playerID)][4]+fighterStats[playerID][4]+far)
		{
			switch (fighterStats[playerID][6])
			{
				// Facing right
				case 0:
					// Near an edge with the opponent close, the CPU attacks or jumps: 6 or 7 one
					// time in 3, otherwise a jump one time in 3, otherwise 4 or 5. The
					// right-facing check uses screen x and the left-facing one world x.
					if (fighterStats[playerID][0] + cameraX <= 10)
					{
						actCode = randomInt(3) == 1 ? 6 + randomInt(2)
								: (randomInt(3) == 1 ? 3 : 4 + randomInt(2));
					}
					break;

				// Facing left
				case FACING_LEFT:
					if (fighterStats[playerID][0] >= stageWidth - 10)
					{
						actCode = randomInt(3) == 1 ? 6 + randomInt(2)
								: (randomInt(3) == 1 ? 3 : 4 + randomInt(2));
					}
					break;

				default:
					break;
			}
		}
				
		// Too far apart - walk towards the opponent
		if (abs(fighterStats[getOtherIndex(playerID)][0] - fighterStats[playerID][0]) >= 128)
			actCode = fighterStats[playerID][6] == 0 ? 2 : 1;

		// Opponent is in a super attack sequence
		if (fighterStats[getOtherIndex(playerID)][7] == 1)
			return;

		// A chosen jump gets a random drift of 1 to 3 unless one is already set; 3 gives no
		// sideways drift.
		if (actCode == 3)
			// Random jump drift
			fighterStats[playerID][23] = fighterStats[playerID][23] == ZERO ? 1+ randomInt(3) : fighterStats[playerID][23];

		// Proceed only when current action has been completed
		if (fighterStats[playerID][2] == ZERO)
		{
			// Only an idle fighter starts a new action; otherwise this choice is dropped and a new
			// one is drawn next frame.
			if (actCode >= 10)
			{
				// Super attack when the meter is full
				if (fighterStats[playerID][12] == maxMeter)
				{
					// Start super attack sequence
					fighterStats[playerID][7] = 1;

					// Slot 9 keeps this fighter's own x, where it returns when the sequence ends.
					// Slot 19 at 1 withholds damage until the first step is done.
					fighterStats[playerID][8] = ZERO;

					// Return destination
					fighterStats[playerID][9] = fighterStats[playerID][0];
		
					fighterStats[playerID][19] = 1;

					// Burn all that energy...
					fighterStats[playerID][12] = ZERO;
				}
				else
					fighterStats[playerID][2] = 7;
			}
			else if (actCode == 8)
			{
				// Energy move
				if (fighterStats[playerID][12] >= 10)
				{
					// The energy special costs 10 meter; without it the CPU falls back to the
					// special, action 6.
					fighterStats[playerID][2] = 8;
					fighterStats[playerID][12] -= 10;
				}
				else
					fighterStats[playerID][2] = 6;
			}
			// Walk right, or block if opponent attacks
			else if (actCode == 1)
				fighterStats[playerID][2] = (fighterStats[playerID][6] == 0 ?
						(fighterStats[getOtherIndex(playerID)][2] > 3 && fighterStats[getOtherIndex(playerID)][2] < 10 ? 9 : 1) :
								1);

			// Walk left, or block if opponent attacks
			else if (actCode == 2)
				fighterStats[playerID][2] = (fighterStats[playerID][6] == FACING_LEFT ?
						(fighterStats[getOtherIndex(playerID)][2] > 3 && fighterStats[getOtherIndex(playerID)][2] < 10 ? 9 : 2) :
								2);

			else
			{
				fighterStats[playerID][2] = actCode;
				// Attack start time in ms since the fight began. resolveCollisions treats the
				// smaller value as the earlier attack, and 500000 for non-attacks makes any attack
				// count as earlier.
				if (actCode > 3 && actCode < 10)// attack start time
					fighterStats[playerID][13] = (int) (now() - fightStartTime);
				else
					fighterStats[playerID][13] = 500000;
			}
			
			// Every new action starts at frame 0 with effects on and its damage not yet dealt.
			fighterStats[playerID][3] = ZERO;
			// Effects active
			fighterStats[playerID][22] = 1;

			// Damage not dealt yet
			fighterStats[playerID][19] = ZERO;
		}
	}

	/**
	 * Hit collisions checking
	 */
	protected void resolveCollisions()
	{
		// Does player 1 show an attack effect?
		switch (fighterStats[playerIndex][14])
		{
			// Cases follow whether each fighter has an effect attack box, slot 14. Bodies are
			// screen boxes whose left edge is x for a right-facing fighter and x minus width for a
			// left-facing one, with the top at feet y minus height.
			case 0:

			switch (fighterStats[opponentIndex][14])
			{
				// Neither fighter shows an attack effect - check body contact
				case 0:
					// Neither has an effect box, so only the two bodies are compared.
					if(intersects((short)(cameraX+(fighterStats[playerIndex][6] == ZERO ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
							(short)(fighterStats[playerIndex][1]-fighterStats[playerIndex][5]),
							(short)(fighterStats[playerIndex][4]),
							(short)(fighterStats[playerIndex][5]),
							(short)(cameraX+(fighterStats[opponentIndex][6] == ZERO ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
							(short)(fighterStats[opponentIndex][1]-fighterStats[opponentIndex][5]),
							(short)(fighterStats[opponentIndex][4]),
							(short)(fighterStats[opponentIndex][5])))
					{
						// Player 1 attacked first
						if (fighterStats[playerIndex][13] < fighterStats[opponentIndex][13])
						{
							// Player 1 attacked first. A punch through super, actions 4 to 8,
							// lands when the opponent is not blocking. An action code at least the
							// opponent's wins outright, and a lower one trades hits.
							if (fighterStats[playerIndex][2]>=4 && fighterStats[playerIndex][2]<9)
							{
								if (fighterStats[opponentIndex][2]<9)
								{
									if(fighterStats[playerIndex][2]>=fighterStats[opponentIndex][2])
									{
										applyDamage(playerIndex);
										// The victim of a punch or kick is knocked down if
										// airborne, with feet above groundY, and only hit on the
										// ground; specials and above always knock down. The
										// attacker keeps its action and frame and gets spark 1.
										setAction(opponentIndex, fighterStats[playerIndex][2]< 6 ? (fighterStats[opponentIndex][1]<groundY? 11: 10) : 11, ZERO,ZERO, (fighterStats[playerIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
										// Each setAction call pushes both fighters 3 px back, so a
										// hit resolved with two calls moves each fighter 6 px.
										setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 0 ,(fighterStats[playerIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
									}
									// Both hit each other
									else
									{
										applyDamage(playerIndex);
										applyDamage(opponentIndex);
										setAction(opponentIndex, fighterStats[opponentIndex][1]<groundY? 11: 10, ZERO, ZERO, (fighterStats[opponentIndex][7] == 1 ? 1: ZERO), 1,ZERO);
										setAction(playerIndex, fighterStats[playerIndex][1]<groundY? 11: 10, ZERO, ZERO, (fighterStats[playerIndex][7] == 1 ? 1: ZERO), 1,ZERO);
									}
								}
								// Player 2 blocks
								else if(fighterStats[opponentIndex][2] == 9)
								{
									// A block cancels the attacker to idle with a blocked spark,
									// and the blocker slides 5 px back.
									setAction(playerIndex, 0, ZERO, ZERO,ZERO, 2, ZERO);
									fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == ZERO ? -5:5;
								}
							}
							// Player 1 blocks
							else if(fighterStats[playerIndex][2] == 9)
							{
								setAction(opponentIndex, 0, ZERO, ZERO, ZERO, 2, ZERO);
								fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == ZERO ? -5:5;
							}
							// Player 1 does not attack, player 2 does
							else if(fighterStats[playerIndex][2]>=0 && fighterStats[playerIndex][2]<4 && fighterStats[opponentIndex][2]>=4 && fighterStats[opponentIndex][2]<9)
							{
								if(fighterStats[opponentIndex][2]>=fighterStats[playerIndex][2])
								{
									applyDamage(opponentIndex);
									setAction(playerIndex, fighterStats[opponentIndex][2]< 6 ? (fighterStats[playerIndex][1]<groundY? 11: 10) : 11, ZERO, ZERO, (fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
									setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0 ,(fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
								}
								else
								{
									applyDamage(playerIndex);
									applyDamage(opponentIndex);
									setAction(opponentIndex, fighterStats[opponentIndex][1]<groundY? 11: 10, ZERO, 1, (fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), 1,ZERO);
									setAction(playerIndex, fighterStats[playerIndex][1]<groundY? 11: 10, ZERO, 1, (fighterStats[playerIndex][7] == 1 ? 1: ZERO), 1,ZERO);
								}
							}
						}
						// Player 2 attacked first
						else if (fighterStats[opponentIndex][13] < fighterStats[playerIndex][13])
						{
							// Player 2 attacked first mirrors the case above.
							if (fighterStats[opponentIndex][2]>=4 && fighterStats[opponentIndex][2]<9)
							{
								if(fighterStats[playerIndex][2]<9)
								{
									if(fighterStats[opponentIndex][2]>=fighterStats[playerIndex][2])
									{
										applyDamage(opponentIndex);
										setAction(playerIndex, fighterStats[opponentIndex][2]< 6 ? (fighterStats[playerIndex][1]<groundY? 11: 10) : 11, ZERO,ZERO, (fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
										setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0 ,(fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
									}
									// Both hit each other
									else
									{
										applyDamage(playerIndex);
										applyDamage(opponentIndex);
										setAction(opponentIndex, fighterStats[opponentIndex][1]<groundY? 11: 10, ZERO, ZERO, (fighterStats[opponentIndex][7] == 1 ? 1: ZERO), 1, ZERO);
										setAction(playerIndex, fighterStats[playerIndex][1]<groundY? 11: 10, ZERO, ZERO, (fighterStats[playerIndex][7] == 1 ? 1: ZERO), 1, ZERO);
									}
								}
								// Player 1 blocks
								else if(fighterStats[playerIndex][2] == 9)
								{
									setAction(opponentIndex, 0, ZERO, ZERO,ZERO, 2, ZERO);
									fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == ZERO ? -5:5;
								}
							}
							// Player 2 blocks
							else if (fighterStats[opponentIndex][2] == 9)
							{
								setAction(playerIndex, 0, ZERO, ZERO, ZERO, 2, ZERO);
								fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == ZERO ? -5:5;
							}
							// Player 2 does not attack, player 1 does
							else if (fighterStats[opponentIndex][2]>=0 && fighterStats[opponentIndex][2]<4 && fighterStats[playerIndex][2]>=4 && fighterStats[playerIndex][2]<9)
							{
								applyDamage(playerIndex);
								setAction(opponentIndex, fighterStats[playerIndex][2]<6 ? (fighterStats[opponentIndex][1]<groundY? 11:10) : 11, ZERO, ZERO,
										(fighterStats[playerIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
								setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 0 ,(fighterStats[playerIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
							}
						}
						// Both attacked together
						else if (fighterStats[opponentIndex][13] == fighterStats[playerIndex][13])
						{
							// Equal start times include two fighters that are not attacking, both
							// at 500000; then bodies touching only push both back 5 px.
							if (fighterStats[playerIndex][2]>=4 && fighterStats[playerIndex][2]<9)
							{
								if (fighterStats[opponentIndex][2]<4)
								{
									applyDamage(playerIndex);
									setAction(opponentIndex, fighterStats[playerIndex][2]< 6 ? (fighterStats[opponentIndex][1]<groundY? 11: 10) : 11, ZERO, ZERO, (fighterStats[playerIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
									setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 0 ,(fighterStats[playerIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
								}
								// Both fighters attack
								else if (fighterStats[opponentIndex][2]>=4 && fighterStats[opponentIndex][2]<9)
								{
									applyDamage(playerIndex);
									applyDamage(opponentIndex);
									setAction(opponentIndex, fighterStats[opponentIndex][1]<groundY? 11: 10, ZERO, ZERO, (fighterStats[opponentIndex][7] == 1 ? 1: ZERO), 1, ZERO);
									setAction(playerIndex, fighterStats[playerIndex][1]<groundY? 11: 10, ZERO,ZERO,  (fighterStats[playerIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
								}
							}
							else if (fighterStats[playerIndex][2]<4)
							{
								// Push back
								if (fighterStats[opponentIndex][2]<4)
								{
									fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == ZERO ? -5:5;
									fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == ZERO ? -5:5;
								}
								// Player 2 attacks and hits
								else if (fighterStats[opponentIndex][2]>=4 && fighterStats[opponentIndex][2]<9)
								{
									applyDamage(opponentIndex);
									setAction(playerIndex, fighterStats[opponentIndex][2]< 6 ? (fighterStats[playerIndex][1]<groundY? 11: 10) : 11, ZERO, ZERO, (fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
									setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0 ,(fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
								}
							}
						}
					}
					break;

				// Player 2 shows an attack effect
				case 1:
					// Only the opponent has an effect box: it is tested against the player's body
					// first and, failing that, the two bodies are compared.
					if(intersects((short)(cameraX+(fighterStats[playerIndex][6] == ZERO ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
						(short)(fighterStats[playerIndex][1]-fighterStats[playerIndex][5]),
						(short)(fighterStats[playerIndex][4]),
						(short)(fighterStats[playerIndex][5]),
						(short)(fighterStats[opponentIndex][15]),
						(short)(fighterStats[opponentIndex][16]),
						(short)(fighterStats[opponentIndex][17]),
						(short)(fighterStats[opponentIndex][18])))
					{
						// In both timing branches the effect knocks the player down unless the
						// player blocks or, when the player attacked no later, is already hit or
						// down. A block keeps the attacker's move running with a blocked spark and
						// pushes the blocker back 5 px.
						if (fighterStats[playerIndex][13] <= fighterStats[opponentIndex][13])
						{
							if(fighterStats[playerIndex][2] > 3 && fighterStats[playerIndex][2]<9)
							{
								applyDamage(opponentIndex);
								setAction(playerIndex, 11, ZERO, ZERO, (fighterStats[playerIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
								setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1 ,(fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
							}
							// Player 1 blocks
							else if(fighterStats[playerIndex][2] == 9)
							{
								setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, (fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), 2, ZERO);
								fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == ZERO ? -5:5;
							}
							else if(fighterStats[playerIndex][2]>=0 && fighterStats[playerIndex][2]<4)
							{								
								applyDamage(opponentIndex);
								setAction(playerIndex, 11, ZERO, ZERO, (fighterStats[playerIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
								setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1 ,(fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
							}
						}
						else if (fighterStats[playerIndex][13] > fighterStats[opponentIndex][13])
						{
							if(fighterStats[playerIndex][2]<9)
							{
								applyDamage(opponentIndex);
								setAction(playerIndex, 11, ZERO, ZERO, (fighterStats[playerIndex][7] == 1 ? 1: ZERO), ZERO, ZERO);
								setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1 ,(fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
							}
							// Player 1 blocks
							else if(fighterStats[playerIndex][2] == 9)
							{
								setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0, (fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), 2, ZERO);
								fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == ZERO ? -5:5;
							}
						}
					}
					else if(intersects((short)(cameraX+(fighterStats[playerIndex][6] == ZERO ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
							(short)(fighterStats[playerIndex][1]-fighterStats[playerIndex][5]),
							(short)(fighterStats[playerIndex][4]),
							(short)(fighterStats[playerIndex][5]),
							(short)(cameraX+(fighterStats[opponentIndex][6] == ZERO ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
							(short)(fighterStats[opponentIndex][1]-fighterStats[opponentIndex][5]),
							(short)(fighterStats[opponentIndex][4]),
							(short)(fighterStats[opponentIndex][5])))
					{
						// Player 1 attacks and hits
						if (fighterStats[playerIndex][2] > 3 && fighterStats[playerIndex][2]<9)
						{
							// The bodies touch while the effect missed: a player attack lands as a
							// knock-down, and a non-attacking player and the opponent push apart.
							applyDamage(playerIndex);
							setAction(opponentIndex, 11, ZERO, ZERO, (fighterStats[playerIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
							setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1 ,(fighterStats[playerIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
						}
						else if(fighterStats[playerIndex][2] != 9 && fighterStats[playerIndex][2]>=0 && fighterStats[playerIndex][2]<4)
						{
							// Push back
							fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == ZERO ? -5:5;
							fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == ZERO ? -5:5;
						}
					}
					break;

				default:
					break;
			}
			break;

			// Player 1 shows an attack effect
			case 1:
			switch (fighterStats[opponentIndex][14])
			{
				case 0:
					// Mirror of the case above, with the player's effect box tested against the
					// opponent's body.
					if(intersects((short)(fighterStats[playerIndex][15]),
							(short)(fighterStats[playerIndex][16]),
							(short)(fighterStats[playerIndex][17]),
							(short)(fighterStats[playerIndex][18]),
							(short)(cameraX+(fighterStats[opponentIndex][6] == ZERO ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
							(short)(fighterStats[opponentIndex][1]-fighterStats[opponentIndex][5]),
							(short)(fighterStats[opponentIndex][4]),
							(short)(fighterStats[opponentIndex][5])))
					{
						if (fighterStats[opponentIndex][13] <= fighterStats[playerIndex][13])
						{
							if(fighterStats[opponentIndex][2] < 9)
							{
								applyDamage(playerIndex);
								setAction(opponentIndex, 11, ZERO, ZERO, (fighterStats[playerIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
								setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1 ,(fighterStats[playerIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
							}
							// Player 2 blocks
							else if(fighterStats[opponentIndex][2] == 9)
							{
								setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, (fighterStats[playerIndex][7] == 1 ? 1 : ZERO), 2, ZERO);
								fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == ZERO ? -5:5;
							}
						}
						else if (fighterStats[playerIndex][13] < fighterStats[opponentIndex][13])
						{
							if(fighterStats[opponentIndex][2]<9)
							{
								applyDamage(playerIndex);
								setAction(opponentIndex, 11, ZERO, ZERO, (fighterStats[playerIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
								setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1 ,(fighterStats[playerIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
							}
							// Player 2 blocks
							else if(fighterStats[opponentIndex][2] == 9)
							{
								setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, (fighterStats[playerIndex][7] == 1 ? 1 : ZERO), 2, ZERO);
								fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == ZERO ? -5:5;
							}
						}
					}
					else if(intersects((short)(cameraX+(fighterStats[playerIndex][6] == ZERO ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
							(short)(fighterStats[playerIndex][1]-fighterStats[playerIndex][5]),
							(short)(fighterStats[playerIndex][4]),
							(short)(fighterStats[playerIndex][5]),
							(short)(cameraX+(fighterStats[opponentIndex][6] == ZERO ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
							(short)(fighterStats[opponentIndex][1]-fighterStats[opponentIndex][5]),
							(short)(fighterStats[opponentIndex][4]),
							(short)(fighterStats[opponentIndex][5])))
					{
						// Player 2 attacks and hits
						if (fighterStats[opponentIndex][2] > 3 && fighterStats[opponentIndex][2] < 9)
						{
							applyDamage(opponentIndex);
							setAction(playerIndex, 11, ZERO, ZERO, (fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
							setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1 ,(fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
						}
						else if (fighterStats[opponentIndex][2] != 9 && fighterStats[opponentIndex][2] >= 0 && fighterStats[opponentIndex][2] < 4)
						{
							fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == ZERO ? -5:5;
						}
					}
					break;

				// Both show attack effects
				case 1:
					// Both have effect boxes. Overlapping boxes clash: both moves keep running
					// with effect boxes on, and each fighter moves 3 px from each of the two
					// setAction calls plus 5 px more.
					if(intersects((short)(fighterStats[playerIndex][15]),
							(short)(fighterStats[playerIndex][16]),
							(short)(fighterStats[playerIndex][17]),
							(short)(fighterStats[playerIndex][18]),
							(short)(fighterStats[opponentIndex][15]),
							(short)(fighterStats[opponentIndex][16]),
							(short)(fighterStats[opponentIndex][17]),
							(short)(fighterStats[opponentIndex][18])))
					{
						// Attacks clash
						setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, ZERO, 1, ZERO);
						setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, ZERO, 1, ZERO);
						fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == ZERO ? -5:5;
						fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == ZERO ? -5:5;
					}
					else if(intersects((short)(fighterStats[playerIndex][15]),
							(short)(fighterStats[playerIndex][16]),
							(short)(fighterStats[playerIndex][17]),
							(short)(fighterStats[playerIndex][18]),
							(short)(cameraX+(fighterStats[opponentIndex][6] == ZERO ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
							(short)(fighterStats[opponentIndex][1]-fighterStats[opponentIndex][5]),
							(short)(fighterStats[opponentIndex][4]),
							(short)(fighterStats[opponentIndex][5])))
					{
						// Otherwise each box is tried against the other's body, the player's
						// first, and last the bodies against each other.
						applyDamage(playerIndex);
						setAction(opponentIndex, 11, ZERO, ZERO, (fighterStats[playerIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
						setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1 ,(fighterStats[playerIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
					}
					else if(intersects((short)(cameraX+(fighterStats[playerIndex][6] == ZERO ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
							(short)(fighterStats[playerIndex][1]-fighterStats[playerIndex][5]),
							(short)(fighterStats[playerIndex][4]),
							(short)(fighterStats[playerIndex][5]),
							(short)(fighterStats[opponentIndex][15]),
							(short)(fighterStats[opponentIndex][16]),
							(short)(fighterStats[opponentIndex][17]),
							(short)(fighterStats[opponentIndex][18])))
					{
						applyDamage(opponentIndex);
						setAction(playerIndex, 11, ZERO, ZERO, (fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), ZERO, ZERO);
						setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1 ,(fighterStats[opponentIndex][7] == 1 ? 1 : ZERO), 1, ZERO);
					}
					else if(intersects((short)(cameraX+(fighterStats[playerIndex][6] == ZERO ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
							(short)(fighterStats[playerIndex][1]-fighterStats[playerIndex][5]),
							(short)(fighterStats[playerIndex][4]),
							(short)(fighterStats[playerIndex][5]),
							(short)(cameraX+(fighterStats[opponentIndex][6] == ZERO ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
							(short)(fighterStats[opponentIndex][1]-fighterStats[opponentIndex][5]),
							(short)(fighterStats[opponentIndex][4]),
							(short)(fighterStats[opponentIndex][5])))
					{
						// Push back
						fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == ZERO ? -5:5;
						fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == ZERO ? -5:5;
					}
					break;
				
				default:
					break;
			}
			break;
			
			default:
				break;
		}
	}

	/**
	 * Setting animation and action properties
	 */
	protected void setAction(short playerID, int action, int frame, int attackBox, int damageDealt, int spark, int effects)
	{
		// Overwrites action, frame, attack box flag, damage flag, spark kind and effects flag in
		// one call.
		fighterStats[playerID][2] = action;
		fighterStats[playerID][3] = frame;
		fighterStats[playerID][14] = attackBox;
		fighterStats[playerID][19] = damageDealt;
		fighterStats[playerID][20] = spark;
		fighterStats[playerID][22] = effects;

		// Step both fighters back
		fighterStats[playerID][0]+=fighterStats[playerID][6] == ZERO ? -3:3;
		// Every call also moves this fighter and the other 3 px backwards relative to their
		// facing.
		fighterStats[getOtherIndex(playerID)][0]+=fighterStats[getOtherIndex(playerID)][6] == ZERO ? -3:3;
	}

	/**
	 * Collision method
	 */
	protected boolean intersects(short ax,short ay,short aw,short ah,short bx,short by,short bw,short bh)
	{
		// Touching edges count: (0, 0, 10, 10) and (10, 0, 5, 5) intersect because 0 + 10 < 10 is
		// false.
		return !(ax+aw<bx||ax>bx+bw||ay+ah<by||ay>by+bh);
	}

	/**
	 * Start game thread
	 */
	protected void startGameThread()
	{
		// Runs this canvas's run method on a new thread.
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	/**
	 * Return to title menu
	 */
	protected void returnToTitle()
	{
		// Temporarily disable key press handling
		inputEnabled = false;
		
		// Assign variables to default value
		stopped = false;

		// Input is off while the arrays are replaced, so key callbacks do not touch a half-reset
		// fighterStats.
		frameDelay = 80;
		
		// Level 1
		roundIndex = 0;
		level = 0;

		// Free images
		for (short images = 0; images < stageSprites.length; images++)
			stageSprites[images] = null;
			
		// Reallocate for next use
		stageSprites = new Image[12];
		
		// Reset camera X
		cameraX = -64;

		// Restore default stage width
		stageWidth = 512;

		// First item
		menuIndex = 0;

		// Downwards animation - initial value
		menuStep = 1;

		// No restart action running
		restarting = false;

		// Splash, then menu
		gameState = stateSplash;

		// Menu option
		gameMode = modeVersusCpu;

		//Fight phase
		fightPhase=ZERO;
		
		lastKey = ZERO;
		keyHeld = false;
		
		patternMatched = false;

		// Time counter
		frameStartTime = ZERO;

		// Free characters
		for (short characters = 0; characters < characterFrames.length; characters++)
			characterFrames[characters] = null;
		// New arrays replace the old ones rather than being cleared, so nothing of the last fight
		// survives.
		characterFrames = new Image[characterCount][21];
		
		// Fighter data
		for (short characters = 0; characters < fighterStats.length; characters++)
			fighterStats[characters] = null;
		// fighterStats starts all zeros, with both facing right; no fight runs before startRound
		// sets positions and facing.
		fighterStats = new int[characterCount][26];

		// Default fighters
		playerIndex = ZERO;
		// Default selections for the next visit to the select screen.
		opponentIndex = 5;

		// Release memory
		for (short actions = 0; actions < frameSequences.length; actions++)
			frameSequences[actions] = null;
		frameSequences = new byte[characterCount][][];
		
		// Free offset data
		for (short actions = 0; actions < frameOffsets.length; actions++)
			frameOffsets[actions] = null;
		frameOffsets= new byte[characterCount][][][];
		
		// Frames counter clean
		frameCounter = ZERO;
		
		// Free timer
		roundTimer = 0;

		// Free help
		helpPage = 0;

		// No opponent found
		for (short opponents = 0; opponents < opponentOrder.length; opponents++)
			opponentOrder[opponents] = -1;
		
		// Nullify variables
		fightStartTime = 0l;
		// Clearing both times also clears any pause still pending.
		pauseStartTime = 0l;
		extraCounter = 0;
		tempImage = null;
		numberImage = null;

		// No portraits
		for (short icons = 0; icons < portraits.length; icons++)
			portraits[icons] = null;
		
		// Reallocate
		portraits = new Image[characterCount];

		// Enable input
		inputEnabled = true;
	}

	/**
	 * Start fight (after level introduction)
	 */
	protected void startNewFight()
	{
		// Block user input
		inputEnabled = false;

		//release memory
		for (short stages = 0; stages < stageSprites.length; stages++)
			stageSprites[stages] = null;
		// Old references are dropped before the new load so the previous fight's images can be
		// collected first.
		for (short characters = 0; characters < characterFrames.length; characters++)
			characterFrames[characters] = null;
		for (short characters = 0; characters < fighterStats.length; characters++)
			fighterStats[characters] = null;
		for (short actions = 0; actions < frameSequences.length; actions++)
			frameSequences[actions] = null;
		for (short actions = 0; actions < frameOffsets.length; actions++)
			frameOffsets[actions] = null;
		for (short icons = 0; icons < portraits.length; icons++)
			portraits[icons] = null;

		tempImage=null;
		numberImage = null;
		
		// Main fighter configuration
		characterFrames = new Image[characterCount][21];

		// Load fighters and stage
		characterFrames[opponentIndex] = sliceCharacterSheet(opponentIndex, (byte)1);
		// Only the two active fighters' sprites are sliced; every other row stays null.
		characterFrames[playerIndex] = sliceCharacterSheet(playerIndex, (byte)1);

		// Create stage
		stageSprites = new Image[12];
		// The stage belongs to the opponent: loadStageSprites cuts sheet 6 + opponentIndex.
		stageSprites = loadStageSprites(opponentIndex);
		
		// The digit strip is loaded per fight because the HUD timer needs it.
		numberImage = loadSheetImage(14);
		//animation data
		frameSequences = new byte[characterCount][][];
		frameOffsets = new byte[characterCount][][][];
		// loadAnimationTables fills only the two active rows of both tables.
		loadAnimationTables();

		// Fighter data - reset it
		fighterStats = new int[characterCount][26];
		// Every slot starts at 0, including rounds won, so each new opponent's match starts from
		// no wins.
		for (short i = 0; i < characterCount; i++)
			for (short j = 0; j < fighterStats[i].length; j++)
				fighterStats[i][j] = 0;

		// No user command in history
		keyHistory = new Vector (5); 
		// Vectors hold the combo history; 5 is only their initial capacity.
		keyTimes = new Vector (5); 

		// Level 1
		level = 0;
		
		// frame counter clean
		frameCounter = ZERO;

		// Avoid false key reports
		keyHeld = false;

		// Start first round
		startRound();

		// Re-enable user input
		inputEnabled = true;
	}

	/**
	 * Start round - character positions, energy bars, properties
	 */
	protected void startRound()
	{
		// Timer
		frameCounter = ZERO;
		
		// Phase 0 and frameCounter 0 restart the countdown in drawRoundStart.
		fightPhase=ZERO;
		
		// 0 seconds
		roundTimer = ZERO;

		// Advance in levels
		level++;

		// Center the camera on the stage
		cameraX = (short) -((stageWidth - screenWidth) / 2);

		// Player start position
		fighterStats[playerIndex][0] = (stageWidth - screenWidth)/2 + 12;

		// The player starts at (512 - 128) / 2 + 12 = 204, 12 px inside the centred screen, and
		// the opponent's right edge at (512 + 128) / 2 - 12 = 308.
		fighterStats[playerIndex][1] = groundY;

		// Idle
		fighterStats[playerIndex][2] = ZERO;
			
		// Animation frame
		fighterStats[playerIndex][3] = ZERO;
			
		// Character looks to the right
		fighterStats[playerIndex][6] = ZERO;

		// Replenish hit points
		fighterStats[playerIndex][11] = fullHealth;
		
		// The round result is reset here, but rounds won, slot 25, carry over within the match.
		fighterStats[playerIndex][24] = ZERO;

		// Opponent start position
		fighterStats[opponentIndex][0] = (stageWidth + screenWidth)/2 - 12;

		fighterStats[opponentIndex][1] = groundY;

		// Idle
		fighterStats[opponentIndex][2] = ZERO;

		// Animation frame
		fighterStats[opponentIndex][3] = ZERO;

		// Character looks to the left
		fighterStats[opponentIndex][6] = FACING_LEFT;

		// Replenish hit points
		fighterStats[opponentIndex][11] = fullHealth;
		
		// Same reset for the opponent; both now stand at groundY at full health.
		fighterStats[opponentIndex][24] = ZERO;

		// Player won the match?
		if (fighterStats[playerIndex][25] >= 2)
		{
			// Next opponent
			roundIndex++;

			// All opponents beaten?
			if (roundIndex >= ROUND_MAX)
			{
				// Free timer
				roundTimer = ZERO;

				// Victory screen
				gameState = stateWin;
			}
			else
			{
				// Choose next opponent
				pickNextOpponent();
	
				// Stage introduction
				gameState = stateStageIntro;

				// Screen fade in
				transitioning = true;
			}
		}
		else if(fighterStats[opponentIndex][25] >= 2)
		{	
			// Fade out screen
			transitioning = true;
			
			// Reset game, all over
			returnToTitle();
		}
	}

	/**
	 * Reset fight arrays and reload for currently fighting characters
	 */
	protected void loadAnimationTables()
	{
		// Rows per fighter: idle, walk back, walk forward, jump, punch, kick,
		// special, super, energy special, block, hit, knocked down, death
		byte sequencesData[][][] = { {
		// Idle
		{ ZERO, 1, 0 },
		// Walk back
		{ 2 },
		// Walk forward
		{ 2 },
		// Jump
		{ ZERO, 10, 10, 10, 10, 10, 10, 10, 10 },
		// Punch
		{ 7, 7, 7 },
		// Kick
		{ 11, 11, 11 },
		// Special
		{ 6, 6, 6, 6, 6, 6 },
		// Super
		{ 8, 5, 8, 5, 8, 5, 1, 1 },
		// Energy special
		{ 9, 9, 17,	17, 17, 17, 17, 17 },
		// Block
		{ 3, 3, 3 },
		// Hit
		{ 3, 3, 3 },
		// Knocked down
		{ 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 },
		// Death
		{ 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 }
		},

		{
				// Idle
				{ ZERO, 1, 0 },
				// Walk back
				{ 2 },
				// Walk forward
				{ 2 },
				// Jump
				{ ZERO, 5, 5, 5, 5, 5, 5, 5, 5 },
				// Punch
				{ 7, 7, 7 },
				// Kick
				{ 8, 8, 8 },
				// Special
				{ 14, 14, 14, 15, 15, 15 },
				// Super
				{ 6, 6, 6, 12, 12, 12, 12 },
				// Energy special
				{ 0, 1, 0, 1, 0, 1 },
				// Block
				{ 3, 3, 3 },
				// Hit
				{ 4, 4, 4 },
				// Knocked down
				{ 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13 },
				// Death
				{ 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13 }
				},

				{
						// Idle
						{ ZERO, 1, 0 },
						// Walk back
						{ 2 },
						// Walk forward
						{ 2 },
						// Jump
						{ ZERO, 3, 3, 3, 3, 3, 3, 3, 3 },
						// Punch
						{ 5, 5, 5 },
						// Kick
						{ 10, 10, 10 },
						// Special
						{ 6, 6, 8, 8, 8, 8, 8, 8 },
						// Super
						{ 7, 7, 12, 12, 12, 12, 12, 12 },
						// Energy special
						{ 9, 9, 13, 13, 13, 13, 13 },
						// Block
						{ 4, 4, 4 },
						// Hit
						{ 11, 11, 11 },
						// Knocked down
						{ 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 },
						// Death
						{ 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 }
						},

						{
								// Idle
								{ ZERO, 1, 0 },
								// Walk back
								{ 2 },
								// Walk forward
								{ 2 },
								// Jump
								{ ZERO, 5, 5, 5, 5, 5, 5, 5, 5 },
								// Punch
								{ 10, 10, 10 },
								// Kick
								{ 7, 7, 7 },
								// Special
								{ ZERO, ZERO, 11, 11, 11, 11, 11, 11 },
								// Super
								{ 6, 6, 7, 7, 7, 7, 7, 7 },
								// Energy special
								{ 8, 9, 8, 9, 8, 9, 8 },
								// Block
								{ 3, 3, 3 },
								// Hit
								{ 4, 4, 4 },
								// Knocked down
								{ 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 },
								// Death
								{ 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 }
								},

								{
										// Idle
										{ ZERO, 1, 0 },
										// Walk back
										{ 2 },
										// Walk forward
										{ 2 },
										// Jump
										{ ZERO, 5, 5, 5, 5, 5, 5, 5, 5 },
										// Punch
										{ 4, 4, 4 },
										// Kick
										{ 6, 6, 6 },
										// Special
										{ 8, 8, 8, 9, 9, 9 },
										// Super
										{ 11, 11, 15, 15, 15, 15, 10 },
										// Energy special
										{ 4, 4, 4, 4, 4, 4, 4, 4 },
										// Block
										{ 3, 3, 3 },
										// Hit
										{ 7, 7, 7 },
										// Knocked down
										{ 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 },
										// Death
										{ 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 }
								},

								{
										// Idle
										{ ZERO, 1, 0 },
										// Walk back
										{ 2 },
										// Walk forward
										{ 2 },
										// Jump
										{ ZERO, 3, 3, 3, 3, 3, 3, 3, 3 },
										// Punch
										{ 15, 15, 15 },
										// Kick
										{ 14, 14, 14 },
										// Special
										{ 8, 8, 8, 8, 8, 8 },
										// Super
										{ 7, 7, 14, 14, 14, 14, 14, 14 },
										// Energy special
										{ 9, 9, 11, 11, 11, 11, 11 },
										// Block
										{ 5, 5, 5 },
										// Hit
										{ 4, 4, 4 },
										// Knocked down
										{ 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16 },
										// Death
										{ 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16 }
								} };

		// Per-frame movement (x, y), same row order as above
		byte offsetsData[][][][] = {
				{
				{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
				{ {-4,ZERO},{-5,ZERO} },
				{ {4,ZERO},{5,ZERO} },
				{ {ZERO,ZERO},{ZERO,-20},{ZERO,-12},{ZERO,-8},{ZERO,-8}, {ZERO,ZERO},{ZERO,12},{ZERO,16},{ZERO,20} },
				{ {6,ZERO},{ZERO,ZERO},{-6,ZERO} },
				{ {6,ZERO},{ZERO,ZERO},{-6,ZERO} },
				{ {6,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO}, {-6,ZERO} },
				{ {12,-18},{12,-12},{6,-12},{3,-6},{ZERO,ZERO},{ZERO,20},{ZERO,16},{ZERO,12} },
				{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
				{ {-4,ZERO},{2,ZERO},{-2,ZERO} },
				{ {-6,ZERO},{3,ZERO},{-3,ZERO} },
				{ {-5,-12},{-8,-8},{-8,-4},{-5,12},{-5,12},{-2,-4},{0,4},{0,-2},{0,2},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
				{ {-5,-24},{-8,-16},{-8,-8},{-5,24},{-5,24},{-2,ZERO},{ZERO,-8},{ZERO,8},{ZERO,-4},{ZERO,4},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} }
				},
				{
					{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
					{ {-2,ZERO},{-3,ZERO} },
					{ {2,ZERO},{3,ZERO} },
					{ {ZERO,ZERO},{ZERO,-20},{ZERO,-12},{ZERO,-8},{ZERO,-8}, {ZERO,ZERO},{ZERO,12},{ZERO,16},{ZERO,20} },
					{ {6,ZERO},{ZERO,ZERO},{-6,ZERO} },
					{ {6,ZERO},{ZERO,ZERO},{-6,ZERO} },
					{ {4,-24},{8,-18},{16,-6},{16,6},{8,18},{4,24} },
					{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{6,ZERO},{12,ZERO},{18,ZERO},{12,ZERO} },
					{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
					{ {-4,ZERO},{2,ZERO},{-2,ZERO} },
					{ {-6,ZERO},{3,ZERO},{-3,ZERO} },
					{ {-5,-12},{-8,-8},{-8,-4},{-5,12},{-5,12},{-2,-4},{0,4},{0,-2},{0,2},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
					{ {-5,-24},{-8,-16},{-8,-8},{-5,24},{-5,24},{-2,ZERO},{ZERO,-8},{ZERO,8},{ZERO,-4},{ZERO,4},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} }
					},
					{
						{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
						{ {-4,ZERO},{-5,ZERO} },
						{ {4,ZERO},{5,ZERO} },
						{ {ZERO,ZERO},{ZERO,-20},{ZERO,-12},{ZERO,-8},{ZERO,-8}, {ZERO,ZERO},{ZERO,12},{ZERO,16},{ZERO,20} },
						{ {2,ZERO},{-2,ZERO},{ZERO,ZERO} },
						{ {2,ZERO},{-2,ZERO},{ZERO,ZERO} },
						{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
						{ {ZERO,ZERO},{ZERO,ZERO},{6,ZERO},{12,ZERO},{12,ZERO},{12,ZERO},{12,ZERO},{6,ZERO} },
						{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
						{ {-6,ZERO},{3,ZERO},{-3,ZERO} },
						{ {-6,ZERO},{3,ZERO},{-3,ZERO} },
						{ {-5,-12},{-8,-8},{-8,-4},{-5,12},{-5,12},{-2,-4},{0,4},{0,-2},{0,2},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
						{ {-5,-24},{-8,-16},{-8,-8},{-5,24},{-5,24},{-2,ZERO},{ZERO,-8},{ZERO,8},{ZERO,-4},{ZERO,4},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} }
						},
						{
							{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
							{ {-2,ZERO},{-3,ZERO} },
							{ {2,ZERO},{3,ZERO} },
							{ {ZERO,ZERO},{ZERO,-20},{ZERO,-12},{ZERO,-8},{ZERO,-8}, {ZERO,ZERO},{ZERO,12},{ZERO,16},{ZERO,20} },
							{ {2,ZERO},{-2,ZERO},{ZERO,ZERO} },
							{ {2,ZERO},{-2,ZERO},{ZERO,ZERO} },
							{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
							{ {ZERO,-12},{6,ZERO},{12,ZERO},{12,ZERO},{12,ZERO},{12,ZERO},{12,ZERO},{6,12} },
							{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
							{ {-6,ZERO},{3,ZERO},{-3,ZERO} },
							{ {-6,ZERO},{3,ZERO},{-3,ZERO} },
							{ {-5,-12},{-8,-8},{-8,-4},{-5,12},{-5,12},{-2,-4},{0,4},{0,-2},{0,2},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
							{ {-5,-24},{-8,-16},{-8,-8},{-5,24},{-5,24},{-2,ZERO},{ZERO,-8},{ZERO,8},{ZERO,-4},{ZERO,4},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} }
							},
							{
								{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
								{ {-5,ZERO},{-6,ZERO} },
								{ {5,ZERO},{6,ZERO} },
								{ {ZERO,ZERO},{ZERO,-20},{ZERO,-12},{ZERO,-8},{ZERO,-8}, {ZERO,ZERO},{ZERO,12},{ZERO,16},{ZERO,20} },
								{ {6,ZERO},{ZERO,ZERO},{-6,ZERO} },
								{ {6,ZERO},{ZERO,ZERO},{-6,ZERO} },
								{ {ZERO,-4},{ZERO,-2},{ZERO,-2},{ZERO,2},{ZERO,2},{ZERO,4} },
								{ {ZERO,-24},{ZERO,-18},{12,6},{18,12},{18,12},{18,12},{ZERO,ZERO} },
								{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
								{ {-4,ZERO},{2,ZERO},{-2,ZERO} },
								{ {-6,ZERO},{3,ZERO},{-3,ZERO} },
								{ {-5,-12},{-8,-8},{-8,-4},{-5,12},{-5,12},{-2,-4},{0,4},{0,-2},{0,2},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
								{ {-5,-24},{-8,-16},{-8,-8},{-5,24},{-5,24},{-2,ZERO},{ZERO,-8},{ZERO,8},{ZERO,-4},{ZERO,4},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} }
								},
								{
									{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
									{ {-3,ZERO},{-4,ZERO} },
									{ {3,ZERO},{4,ZERO} },
									{ {ZERO,ZERO},{ZERO,-20},{ZERO,-12},{ZERO,-8},{ZERO,-8}, {ZERO,ZERO},{ZERO,12},{ZERO,16},{ZERO,20} },
									{ {6,ZERO},{-6,ZERO},{ZERO,ZERO} },
									{ {2,ZERO},{-2,ZERO},{ZERO,ZERO} },
									{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
									{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
									{ {ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
									{ {-6,ZERO},{3,ZERO},{-3,ZERO} },
									{ {-6,ZERO},{3,ZERO},{-3,ZERO} },
									{ {-5,-12},{-8,-8},{-8,-4},{-5,12},{-5,12},{-2,-4},{0,4},{0,-2},{0,2},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
									{ {-5,-24},{-8,-16},{-8,-8},{-5,24},{-5,24},{-2,ZERO},{ZERO,-8},{ZERO,8},{ZERO,-4},{ZERO,4},{ZERO,ZERO},{ZERO,ZERO},{ZERO,ZERO} },
								} };
		
		// Assign tables of the two fighters
		frameSequences[playerIndex] = sequencesData[playerIndex];
		// Rows are indexed by action code. sequencesData entries are sprite indices into that
		// fighter's sliced frames and must stay below its sprite count. Each offsetsData row holds
		// {dx, dy} per frame and must be exactly as long as the matching sequencesData row, because
		// updateFighter reads both with the same frame index. Jump rows need 9 frames to match
		// jumpDrift, and their dy sums to 0: -20 - 12 - 8 - 8 + 12 + 16 + 20. The tables are
		// rebuilt on each call, so the idle dx edited by updateFighter does not outlast a fight.
		frameSequences[opponentIndex] = sequencesData[opponentIndex];

		// The other four characters' rows stay null in frameSequences and frameOffsets.
		frameOffsets[playerIndex] = offsetsData[playerIndex];
		frameOffsets[opponentIndex] = offsetsData[opponentIndex];
	}

	/**
	 * Cuts a fighter's sheet, whose index is the character number, into sprites using the
	 * rectangle table. Option 0 cuts only sprite 0 for the select portrait; any other option cuts
	 * them all.
	 */
	protected Image[] sliceCharacterSheet(int index, byte option)
	{
		// [x][y][width][height] on the fighter sheet
		short[][][] characterSprites={
				{
					{ 0, ZERO, 15, 30 },
					{ 15, ZERO, 15, 30 },
					{ 30, ZERO, 16, 30 },
					{ 46, ZERO, 17, 29 },
					{ 63, ZERO, 18, 29 },
					{ 82, ZERO, 24, 30 },
					{ ZERO, 30, 28, 29 },
					{ 28, 30, 26, 30 },
					{ 54, 29, 16, 32 },
					{ 70, 30, 30, 26 },
					{ ZERO, 59, 11, 32 },
					{ 11, 60, 31, 31 },
					{ 42, 61, 27, 27 }, 
					{ 69, 57, 38, 40 },
					{ ZERO, 92, 31, 9 },
					{ ZERO, 101, 24, 23 },
					{ 24, 101, 22, 23 },
					{ 46, 97, 40, 28 }
				},
				{
					{ ZERO, ZERO, 18, 28 },
					{ 18, 1, 18, 28 },
					{ 36, ZERO, 17, 27 },
					{ 53, ZERO, 15, 28 },
					{ 68, ZERO, 15, 29 },
					{ 83, ZERO, 12, 30 },
					{ 95, ZERO, 19, 28 },
					{ ZERO, 28, 26, 27 },
					{ 26, 28, 23, 28 },
					{ 49, 30, 37, 20 },
					{ 102, 28, 20, 37 },
					{ ZERO, 56, 29, 21 },
					{ 29, 57, 23, 22 },
					{ 51, 50, 31, 10 },
					{ 52, 60, 21, 19 },
					{ 83, 59, 19, 21 }
				},
				{
					{ ZERO, ZERO, 17, 29 },
					{ 17, ZERO, 17, 29 },
					{ 34, ZERO, 16, 30 },
					{ 50, ZERO, 13, 31 },
					{ 63, ZERO, 19, 30 },
					{ 82, ZERO, 26, 29 },
					{ 108, ZERO, 20, 31 },
					{ ZERO, 29, 29, 26 },
					{ 29, 31, 25, 26 },
					{ 55, 31, 24, 29 },
					{ 79, 31, 30, 29 },
					{ 110, 31, 18, 29 },
					{ ZERO, 57, 33, 32 },
					{ 33, 60, 32, 30 },
					{ 47, 90, 32, 12 },
					{ 65, 60, 18, 14 },
					{ 80, 74, 22, 25 },
					{ 102, 60, 26, 38 }
				},
				{
					{ ZERO, ZERO, 15, 30 },
					{ 16, 1, 15, 29 },
					{ 31, ZERO, 17, 29 },
					{ 48, ZERO, 17, 29 },
					{ 65, ZERO, 16, 29 },
					{ 81, ZERO, 17, 29 },
					{ 98, ZERO, 20, 29 },
					{ ZERO, 30, 28, 29 },
					{ 28, 29, 31, 31 },
					{ 59, 29, 29, 30 },
					{ 89, 29, 25, 29 },
					{ ZERO, 59, 16, 37 },
					{ 16, 60, 27, 38 },
					{ 43, 60, 27, 38 },
					{ 73, 59, 36, 10 },
					{ 71, 69, 33, 14 }
				},
				{
					{ ZERO, ZERO, 22, 29 },
					{ 22, ZERO, 22, 29 },
					{ 45, ZERO, 20, 30 },
					{ 65, ZERO, 16, 30 },
					{ 81, ZERO, 32, 29 },
					{ 113, ZERO, 11, 39 },
					{ ZERO, 29, 36, 34 },
					{ 36, 31, 22, 29 },
					{ 59, 32, 20, 30 },
					{ 79, 30, 23, 32 },
					{ 102, 39, 21, 24 },
					{ ZERO, 63, 24, 16 },
					{ 24, 63, 33, 10 },
					{ 59, 64, 32, 31 },
					{ 91, 63, 33, 30 },
					{ ZERO, 79, 34, 24 },
					{ 36, 75, 16, 15 },
					{ 38, 90, 15, 16 }
				},
				{
					{ ZERO, ZERO, 20, 32 },
					{ 20, ZERO, 20, 32 },
					{ 40, ZERO, 19, 32 },
					{ 60, ZERO, 20, 32 },
					{ 80, ZERO, 22, 31 },
					{ 102, ZERO, 21, 32 },
					{ 124, ZERO, 39, 36 },
					{ ZERO, 32, 21, 32 },
					{ 21, 32, 25, 33 },
					{ 46, 32, 26, 30 },
					{ 72, 32, 32, 13 },
					{ 74, 47, 23, 20 },
					{ 105, 36, 38, 36 },
					{ 143, 36, 24, 34 },
					{ ZERO, 65, 35, 32 },
					{ 35, 64, 34, 29 },
					{ 69, 68, 36, 13 }
				}
		};

		// Option 0 loads the portrait only
		int count=(option ==  0) ? 1 : characterSprites[index].length;
		
		// Sized to the number cut, so the caller's row takes this length, for example 18 for
		// character 0.
		Image[] sliceSprite = new Image[count];

		try
		{
			Image sourceImage = loadSheetImage(index);
			Image destImage;
				
			for (int i = 0; i < count; i++)
			{
				// DirectUtils.createImage with ARGB 0 gives a fully transparent mutable image;
				// drawing the sheet at -x, -y leaves just the rectangle in it.
				destImage = DirectUtils.createImage(characterSprites[index][i][2], characterSprites[index][i][3], 0);
				destImage.getGraphics().drawImage(sourceImage,-characterSprites[index][i][0], -characterSprites[index][i][1], Graphics.LEFT | Graphics.TOP);
				// Image.createImage(Image) turns the mutable image into an immutable one for
				// drawing.
				sliceSprite[i] = Image.createImage(destImage);
			}
		}
		catch (Exception e)
		{
			// On failure the array is still returned, with its unfilled slots null.
			e.printStackTrace();
		}
		return sliceSprite;
	}

	//Stage[]
	protected Image[] loadStageSprites(int index)
	{
		// [x][y][width][height] on the stage sheet
		short stageSprites[][][] = {
			{ // Station
						{ 64, 52, 32, 8 },
						{ ZERO, 43, 32, 16 },
						{ ZERO, ZERO, 32, 43 },
						{ 32, ZERO, 29, 17 },
						{ 32, 17, 32, 43 },
						{ 64, ZERO, 32, 32 },
						{ 64, 32, 32, 20 }
			},
			{ // Pirate ship
						{ 32, 48, 32, 14 },
						{ ZERO, ZERO, 32, 64 },
						{ 48, ZERO, 16, 48 },
						{ 32, ZERO, 16, 25 },
						{ 32, 26, 16, 19 }
			},
			{ // Street
						{ 64, 32, 16, 16 },
						{ ZERO, ZERO, 32, 48 },
						{ 32, ZERO, 32, 48 },
						{ 64, ZERO, 32, 32 },
						{ 80, 32, 16, 16 }
			},
			{ // Arena
						{ ZERO, ZERO, 32, 64 },
						{ ZERO, 64, 9, 9 },
						{ 9, 64, 13, 12 }
			},	
			{ // Forest
						{ ZERO, ZERO, 64, 32 }, 
						{ 96, ZERO, 32, 16 },
						{ 96, 16, 30, 16 },
						{ 64, ZERO, 32, 32 }	
			},
			{ // Golden pavilion
						{ ZERO, ZERO, 32, 20 },
						{ 32, ZERO, 32, 32 },
						{ 64, ZERO, 16, 32 },
						{ 80, ZERO, 32, 32 },
						{ 112, ZERO, 16, 32 },
						{ ZERO, 22, 7, 6 },
						{ 9, 22, 7, 6 }
			} };

		// [stage][layer] is {x, y, width, height} on pack sheet 6 + stage. The result's length is
		// the layer count, and drawFightScene's stageLayout and layerWidths need at least that many
		// rows for the stage.
		Image stageImages[] = new Image[stageSprites[index].length];
						
		try
		{
				// Stage sheets follow the six fighter sheets in the pack, so stage k is sheet 6 +
				// k.
				Image sourceImage =loadSheetImage(6+index);
			
				Image destImage;
				
				for (int i = 0; i < stageSprites[index].length; i++)
				{
					// Same cut as sliceCharacterSheet: a transparent image the size of the
					// rectangle, with the sheet drawn offset into it.
					destImage = DirectUtils.createImage(stageSprites[index][i][2], stageSprites[index][i][3], 0);
					destImage.getGraphics().drawImage(sourceImage, -stageSprites[index][i][0], -stageSprites[index][i][1], Graphics.LEFT | Graphics.TOP);
					stageImages[i] = Image.createImage(destImage);
				}
		}
		catch (Exception e)
		{
				 e.printStackTrace();
		}
							
		return stageImages;
	}

	/**
	 * Detect combinations of recent key presses and set action accordingly
	 */
	protected void detectComboMoves()
	{
		// Opponent's super attack is running
		if (fighterStats[opponentIndex][7] == 1)
			return;
		
		// Same patterns for every fighter
		short comboPatterns[][][] = { {
		{ key4 }, // back
		{ key5 }, // forward
		{ key1 }, // jump
		{ key3 }, // punch
		{ key6 }, // kick
		{ key9, key3 }, // special
		{ key9, key6 }, // super move
		{ key9, key9, key3 }, // energy special
		{ key9, key9, key6 } // super attack
		},{
				{ key4 },
				{ key5 },
				{ key1 },
				{ key3 },
				{ key6 },
				{ key9, key3 },
				{ key9, key6 },
				{ key9, key9, key3 },
				{ key9, key9, key6 }
		},
		{
				{ key4 },
				{ key5 },
				{ key1 },
				{ key3 },
				{ key6 },
				{ key9, key3 },
				{ key9, key6 },
				{ key9, key9, key3 },
				{ key9, key9, key6 }
		},
		{
				{ key4 },
				{ key5 },
				{ key1 },
				{ key3 },
				{ key6 },
				{ key9, key3 },
				{ key9, key6 },
				{ key9, key9, key3 },
				{ key9, key9, key6 }
		},
		{
				{ key4 },
				{ key5 },
				{ key1 },
				{ key3 },
				{ key6 },
				{ key9, key3 },
				{ key9, key6 },
				{ key9, key9, key3 },
				{ key9, key9, key6 }
		},
		{
				{ key4 },
				{ key5 },
				{ key1 },
				{ key3 },
				{ key6 },
				{ key9, key3 },
				{ key9, key6 },
				{ key9, key9, key3 },
				{ key9, key9, key6 }
		} };
		
		// Patterns are tried from number 9 down to 1, so meter moves and longer inputs take
		// priority. The pattern number is also the action code for most matches.
		for (short iterator = (short)comboPatterns[playerIndex].length; iterator >= 1; iterator--)
		{
			// A mismatch leaves this loop through the check below, so each pattern is compared
			// only against the oldest stored keys, and patterns longer than the history are
			// skipped.
			for (short history = 0; history <= keyHistory.size() - comboPatterns[playerIndex][iterator-1].length; history++)
			{
				for (short pattern = 0; pattern < comboPatterns[playerIndex][iterator - 1].length; pattern++)
				{
					// Example: history 9, 3 within a second. Patterns 9 and 8 need three keys and
					// are skipped, 7 (9, 6) fails on its second key, and 6 (9, 3) matches and
					// starts action 6.
					if (comboPatterns[playerIndex][iterator-1][pattern] != stringToInt((String) keyHistory.elementAt(history + pattern)))
					{
						patternMatched = false;
						break;
					}
					patternMatched = true;
				}

				if (!patternMatched)
					break;

				// A match acts only when the player is idle, but the history is cleared either
				// way, so a combo entered mid-action is lost.
				if (fighterStats[playerIndex][2] == 0)
				{
					// Pattern 9 is the super attack and 8 the energy special; both depend on the
					// meter the same way as in chooseCpuAction.
					if (iterator == comboPatterns[playerIndex].length)
					{
						// Super attack when the meter is full
						if (fighterStats[playerIndex][12] == maxMeter)
						{
							fighterStats[playerIndex][7] = 1;

							fighterStats[playerIndex][8] = ZERO;

							// Return destination
							fighterStats[playerIndex][9] = fighterStats[playerIndex][0];

							fighterStats[playerIndex][19] = 1;

							// Burn all that energy...
							fighterStats[playerIndex][12] = ZERO;
						}
						else
							fighterStats[playerIndex][2] = 7;
					}
					else
					{
						// Energy special
						if (iterator == 8)
						{
							if (fighterStats[playerIndex][12] >= 10)
							{
								fighterStats[playerIndex][2] = 8;
								fighterStats[playerIndex][12] -= 10;
							}
							else
								fighterStats[playerIndex][2] = 6;
						}
						// Back move, block if opponent is attacking
						else if (iterator == 1)
							fighterStats[playerIndex][2] = fighterStats[playerIndex][6] == ZERO ? ((fighterStats[opponentIndex][2] > 2) ? 9 : 1) : 1;
						// Forward move, block if opponent is attacking
						else if (iterator == 2)
							fighterStats[playerIndex][2] = fighterStats[playerIndex][6] == FACING_LEFT ? ((fighterStats[opponentIndex][2] > 2) ? 9 :2) : 2;
						// General keys combination
						else if (fighterStats[opponentIndex][7] != 1)
							fighterStats[playerIndex][2] = iterator;
	
						// attack start time
						if (iterator > 3 && iterator < 10)
							fighterStats[playerIndex][13] = (int) (now() - fightStartTime);
						else
							fighterStats[playerIndex][13] = 500000;
					}
					
					// Every accepted match starts its action at frame 0 with effects on and damage
					// not yet dealt.
					fighterStats[playerIndex][3] = ZERO;
	
					// Effects active
					fighterStats[playerIndex][22] = 1;
	
					// Damage not dealt yet
					fighterStats[playerIndex][19] = ZERO;
				} // if
				
				// Delete keys registry
				keyHistory.removeAllElements();
				// After clearing, the remaining patterns find an empty history and are skipped, so
				// at most one match happens per frame.
				keyTimes.removeAllElements();
			}
		}

		// Keys older than msPerSecond are pruned only when the last comparison failed; index--
		// keeps the scan on the element that moved into the removed slot.
		if (!patternMatched)
		{
			// Forget pressed keys older than a second
			for (short index = 0; index < keyTimes.size(); index++)
			{
				if ((now() - stringToLong((String) keyTimes.elementAt(index))) > msPerSecond)
				{
					keyHistory.removeElementAt(index);
					keyTimes.removeElementAt(index);
					index--;
				}
			}
		}
	}

	/**
	 * Index of the other fighter
	 */
	protected short getOtherIndex(short dataIndex)
	{
		// Any index other than playerIndex maps to playerIndex.
		return (dataIndex == playerIndex ? opponentIndex : playerIndex);
	}

	/**
	 * Current time in milliseconds
	 */
	protected long now()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Absolute value method
	 */
	protected int abs(int number)
	{
		return number < 0 ? -number : number;
	}

	/**
	 * Integer remainder
	 */
	protected int mod(int x, int n)
	{
		// Same result as x % n for ints: mod(57, 10) = 57 - 50 = 7.
		return x-(x/n)*n;
	}

	/**
	 * Method for converting integers to strings
	 * @param number
	 * @return
	 */
	protected String intToString(int number)
	{
		return Integer.toString(number);
	}

	/**
	 * Method for converting longs to strings
	 */
	protected String longToString(long number)
	{
		return Long.toString(number);
	}
	
	/**
	 * String to integer conversion
	 * @return
	 */
	protected int stringToInt(String s)
	{
		// Parses back what intToString stored; a stored arrow code comes back as a negative
		// number.
		return Integer.parseInt(s);
	}
		
	/**
	 * String to long conversion
	 * @return
	 */
	protected long stringToLong(String s)
	{
		return Long.parseLong(s);
	}
	
	/**
	 * Random integer
	 * @return
	 */
	protected int randomInt(int range)
	{
		// Masking the sign bit makes the value non-negative before %, so results run 0..range-1
		// and randomInt(2) is a coin flip; range must be positive.
		return (random.nextInt() & Integer.MAX_VALUE) % range;
	}
	
	//Resource
	protected Image loadImage(String filename)
	{
		try{
			// Prints the error and returns null when the resource is missing or cannot be decoded.
			return Image.createImage(filename);
		}
		catch(Exception e)
		{    
			System.out.println("The error code is 11.\n "+e.toString());    
			return null;  
		}  
	}
	
	protected Image loadSheetImage(int i)
	{
		try
		{
			// Size of each image packed in the resource file
			int[] imageSize=
				{
					2885,2298,3294,2875,3190,3570,	// fighters
					1306,1024,1309,924,1129,1065,	// stages
					258,506,265,	// menu frame, hit effect, digits
					2845,204,	// splash screens
					206	// background
				};
			
			String fileName="/0";
			int decodeKey=5;
			int offset=0;
			
			// Offset of the image in the file
			for(int j=0;j<i;j++)
			{
				// Image i starts after all the images before it: image 2 starts at 2885 + 2298 =
				// 5183.
				offset+=imageSize[j];
			}
			
			// Decodes just that image's bytes; any failure prints and returns null.
			return Image.createImage(readResourceBytes(fileName,decodeKey,offset,imageSize[i]),0,imageSize[i]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	protected byte[] readResourceBytes(String sourceStr, int decodeKey, int position,
			int length) {
		try {
			// Reads length bytes starting position bytes into the resource, one at a time,
			// subtracting decodeKey from each before storing it.
			byte[] bytes = new byte[length];
			InputStream inputstream  = this.getClass().getResourceAsStream(sourceStr);
			inputstream.skip(position);
			for (int i = 0; i < length; i++) {
				bytes[i] =(byte) ((inputstream.read()-decodeKey));
			}
			inputstream.close();
			
			System.gc();
			Thread.yield();
			
			return bytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when reading failed; the caller gets null, and Image.createImage then
		// throws, which loadSheetImage catches.
		System.out.println("processRes...");
		return null;	
	}
}
