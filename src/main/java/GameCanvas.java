/*
 * Runs a single-screen hoop game as one MIDP Canvas whose own thread drives every frame. Each pass
 * of run() handles a held key, advances asset loading by one step, applies the rules of the
 * current screen, spawns props, then forces a synchronous repaint and sleeps out the rest of a 100
 * ms frame. The byte g_nStage selects the screen; keyPressed, run, paint and hideNotify all read
 * and rewrite it, so a change made in one is seen by the others on the next frame. Many draw
 * methods also advance animation counters, so paint must run exactly once per frame for timings to
 * hold. Four record stores keep the top-five table, the sound flag, the level to resume and the
 * meter value saved between levels.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Runnable so that start() can hand this object to its own frame thread. All drawing assumes a 176
 * by 220 screen, as the full-screen clears and the clip resets to that size show.
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Owning MIDlet; in this class it is used only to call destroyApp when the exit entry is
	 * chosen.
	 */
	Main midlet;

	Thread gameThread;
	/**
	 * Target frame length in milliseconds. run() sleeps whatever part of it the frame's work did
	 * not use, so the game updates at most about ten times a second and every frame-counted timer
	 * below assumes that pace.
	 */
	private int frameDelay = 100;
	/**
	 * Set when exit is chosen; the frame loop checks it once per pass and stops.
	 */
	private boolean destroyed;
	/**
	 * Code of the key currently down, or 0 after release; several rules read 0 as "no key down",
	 * e.g. the missed-window check in run().
	 */
	private int lastKey;
	/**
	 * While true, run() passes lastKey to inputNameKey on every frame, so holding a key on the
	 * name-entry screen repeats it about ten times a second.
	 */
	private boolean keyHeld;
	/**
	 * Current screen. Negative values are the logo, splash and first load; the others are handled
	 * in the switches of paint and keyPressed, for example 2 story play, 20 bonus game, 26 endless
	 * play and 10 pause.
	 */
	private byte g_nStage;
	/**
	 * Cursor row shared by the main menu (0..5), the two pause menus (0..3) and the mode menu
	 * (0..1); resetLevel puts it back to 0.
	 */
	private byte menuIndex;

	/**
	 * Time of the last hoop-frame advance, compared against animationIntervalTime in the logic
	 * methods.
	 */
	private long lastFrameTime;
	/**
	 * Time of the last levelTime tick; the story clock ticks once per 1100 ms.
	 */
	private long lastSecondTime;
	/**
	 * Step 0..6 of the resource loader; loadResources performs one step per frame and drawLoading
	 * draws it as the progress bar.
	 */
	private int loadStage;
	/**
	 * Which asset set the loader prepares: 0 loads the menu, story and balance-game images and
	 * frees most play images, 1 loads the play images and frees the menu background.
	 */
	private byte g_nLoadMode = 0;
	private Random random;
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, 8);
	private static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, 16);

	private RecordStore mainStore;
	/**
	 * Top-five names, kept in descending score order by readRecordStore and saveRecordStore; these
	 * defaults are what an empty store is seeded with.
	 */
	private String[] m_strRankPlayerName = { "Player", "Player", "Player",
			"Player", "Player" };

	/**
	 * One-character slices of the name being entered, refreshed by paint on the name-entry screen
	 * each frame.
	 */
	private String m_strName_0 = "W";
	private String m_strName_1 = "W";
	private String m_strName_2 = "W";
	private String m_strName_3 = "W";
	private String m_strName_4 = "W";
	/**
	 * Five character codes of the name being entered; inputNameKey edits them in place and
	 * saveRecordStore turns them into the stored name.
	 */
	private byte[] m_nNameBytes = { 87, 87, 87, 87, 90 };
	/**
	 * Scores matching m_strRankPlayerName by index. Entry 4 is the lowest and is the bar an
	 * endless score must beat to reach name entry.
	 */
	private int[] m_nRankPlayerScore = { 500, 350, 200, 100, 50 };
	/**
	 * Cursor position 0..4 within the name being entered.
	 */
	private int m_nNameIndex;

	private RecordStore soundStore;
	/**
	 * One-byte record of the sound store: 0 means sound off, any other value on. The default 1 is
	 * what a new store receives, so sound starts on.
	 */
	private byte[] soundFlag = { 1 };

	private RecordStore stepStore;
	/**
	 * One-byte record of the step store: 1 means no saved story progress, 2..4 the level a story
	 * resumes at.
	 */
	private byte[] m_nStep = { 1 };

	private RecordStore beadStore;
	/**
	 * One-byte record holding beadNumber as saved when a level or bonus game ends.
	 */
	private byte[] m_bBead = { 0 };

	private Image loadingImage = null;
	/**
	 * Horizontal offset, 0 or 18, into the two-frame strip drawn by onDrawLoadIcon.
	 */
	private int loadPosition;
	/**
	 * Whether effect sounds play; loaded from and written back to the sound store.
	 */
	private boolean m_bSoundOpen;
	/**
	 * Created on first use by playMusic and then reused for every later sound.
	 */
	private Player g_pMusicPlayer;

	/**
	 * Growth step of the logo reveal on stage -3; the clip square is ten pixels wider per step.
	 */
	private int g_nLogoFrame;
	/**
	 * Frames the splash has shown; after ten it moves on to loading.
	 */
	private int splashFrame = 0;

	private int score;
	/**
	 * Score kept when a bonus game ends; a retry after failure restores it.
	 */
	private int saveScore;
	/**
	 * Scratch values of drawScore, held as fields but only used inside that method.
	 */
	private int digits;
	private int remainder;
	private Image[] numImage = new Image[10];

	/**
	 * Story level 1..4; it is raised when a level's time runs out, and a value above 4 ends the
	 * story.
	 */
	private byte level;
	/**
	 * Story clock in 1100 ms ticks since the level began.
	 */
	private int levelTime;
	/**
	 * Length of each story level in levelTime ticks, indexed by level - 1. A quarter of each
	 * length sets where weather and ground change in logic_story.
	 */
	private int[] gameLevelTime = { 200, 600, 1200, 2100 };

	/**
	 * Kind of run: 0 new story, 1 endless, 2 resumed story. It picks the screen that follows
	 * loading and which play screen a pause returns to.
	 */
	private byte stateFlag;
	/**
	 * Frame counter for the timed transition screens 18 and 21; each moves on after eleven frames.
	 */
	private byte sceneTransitionJudgement;
	// true while the hoop moves to the right in the bonus game
	private boolean hoopMovingRight;

	/**
	 * Hits in a row inside the hit window; a miss resets it. From five on the combo marker is
	 * drawn, and every fifth hit lowers beadNumber by one.
	 */
	private int attackTimes;

	private Image menuImage = null;
	private Image pauseMenuImage = null;
	private Image[] menuStrImage = new Image[9];
	private Image menuSelectArrowImage = null;
	/**
	 * Endless-mode cycle counter, 0..1000, that drives weather and ground there.
	 */
	private int gameFrame;
	private Image[] skyImage = new Image[4];
	/**
	 * Sky kind. Values 0 and 1 come from pickWeather, 2 and 3 are set by the clocks in the logic
	 * methods; onDrawSky draws a different sky for each, 3 adding stars and a moon.
	 */
	private int weather;
	private Image[] spotImage = new Image[3];
	private int spotFrame;
	/**
	 * Latch so the sparkle chance in paint is rolled once and then held, instead of being rolled
	 * every frame.
	 */
	private boolean effectTriggered;
	/**
	 * Result of that roll, 0..3; sparkles are drawn only when it is 1, a one-in-four chance.
	 */
	private byte effectChance;
	/**
	 * Frames since the night star last jumped to a new place.
	 */
	private byte starMoveTime;
	/**
	 * Frames spent in weather 1 since the sparkle roll; at 100 pickWeather returns to weather 0.
	 */
	private int skySpellFrame;
	/**
	 * 0 while weather 0 may start a weather-1 spell, 1 during the spell.
	 */
	private byte skySpellState;
	private Image[] skyCloudImage = new Image[6];
	private Image moonImage = null;
	private Image[] skyStarImage = new Image[2];
	/**
	 * Alternates 0 and 1 on each paint so the night star twinkles.
	 */
	private byte skyStarFrame;
	private int skyStarX;
	private int skyStarY;
	private Image[] ground = new Image[6];
	/**
	 * Selects the middle ground row, ground[1 + groundType]; type 0 also draws the extra ground[0]
	 * strip and white marks.
	 */
	private byte groundType;
	/**
	 * Scroll distance of the ground rows; onDrawField advances it and wraps it back to 0.
	 */
	private int s_nGroundMove;
	/**
	 * Pixels per frame for scrolling, story prop movement, bonus-prop falling and the bonus-game
	 * hoop. Story play sets it to 5 plus level - 1.
	 */
	private int s_nBgMoveSpeed;
	private Image[] seasonImage = new Image[4];
	/**
	 * 0..3, chosen from level when a level's map opens; picks trees, shrubs and the sparkle image.
	 */
	private int seasonIndex;
	private Image beadImage = null;
	/**
	 * The meter. 0 is best; misses and some props raise it, others lower it, and 16 fails the run.
	 * onDrawBeadBar draws it as a bar that shortens as it rises.
	 */
	private byte beadNumber;
	private byte saveBeadNumber;
	private Image[] shrubImageCollection = new Image[3];
	/**
	 * Scroll distance of the shrub row, handled like s_nGroundMove.
	 */
	private int shrubY;

	/**
	 * Hoop quarter images: 0..2 are the lit variants, 3 the plain quarter.
	 */
	private Image[] hoopImage = new Image[4];
	/**
	 * Hoop animation frame 0..11. Frames 1 and 2 form the hit window in which a press scores;
	 * frame 3 is where a missed window is charged.
	 */
	private int hoopFrame;
	private byte animationSubFrame;
	/**
	 * Top-left of the 46 by 46 hoop; X stays 23 in story play and moves in the bonus game.
	 */
	private int s_nHeroX;
	/**
	 * Rest height is 142 in play and 158 in the bonus game; jumps and shakes move it.
	 */
	private int s_nHeroY;
	/**
	 * Signed step of the hoop shake; its sign flips on every painted frame.
	 */
	private int vibrationStep = 5;
	/**
	 * 8 makes the hoop shake (set by props 6 and 11); a hit sets it back to 0.
	 */
	private byte vibrationPattern;
	/**
	 * True while a jump is under way.
	 */
	private boolean isJumping;

	/**
	 * Jumps still available; prop 7 grants three, and each hit in the window uses one.
	 */
	private byte jumpStepNumber;
	/**
	 * Counts down during a jump; the vertical step each frame is twice its value.
	 */
	private int inJumpPhase = 7;
	private int jumpSpeed = 5;
	private Image signImage = null;
	/**
	 * Set by any play press and by a charged miss; cleared when a window begins while no key is
	 * down. If it is still clear at frame 3, run() charges a missed window.
	 */
	private boolean isCatchStoneFlag;

	/**
	 * Minimum milliseconds between hoop frames. At 10 it is shorter than a frame, so the hoop
	 * advances every frame; prop 1 sets 120, which halves the pace for a while.
	 */
	private byte animationIntervalTime;
	/**
	 * Frames the slow-down has lasted.
	 */
	private byte animationTime;
	/**
	 * Double-speed mode from prop 10: two hoop frames per advance, for fifteen advances.
	 */
	private boolean animationSpeed;
	private byte animationSpeedTime;

	private Image[] faceImage = new Image[2];
	/**
	 * Face image index: 1 on the first frame of a jump, 0 otherwise.
	 */
	private byte faceFrame;
	/**
	 * Where the face and hand sprite is drawn; in the bonus game it is also the corner of the box
	 * that catches falling props.
	 */
	private int fulcrumX;
	private int fulcrumY;
	/**
	 * Signed bob step of the face, flipped on every call of onDrawFace.
	 */
	private int fulcrumStep = 2;
	/**
	 * Latch so the jump face shows only on the first frame of a jump; cleared when the jump ends.
	 */
	private byte jumpFaceLatch;

	/**
	 * Hand poses indexed by handMoveIndex.
	 */
	private Image[] handMoveImageCollection = new Image[5];
	/**
	 * Hand pose: 0 rest, 1 after a miss, 2 after a hit, 4 after props 6 and 11.
	 */
	private byte handMoveIndex;
	/**
	 * Frames the current hand pose has lasted.
	 */
	private int handMoveTime;
	private boolean handMoveJudgement;

	/**
	 * Head icons indexed by prop type.
	 */
	private Image[] propForHeadCollection = new Image[12];
	/**
	 * Prop type shown on the hoop's head for ten frames after a box opens, or -1 when none.
	 */
	private int headPropIndex;
	private boolean headPropFlag;
	private byte headPropTime;

	private Image[] oksImage = new Image[2];
	private byte oksFrame;
	/**
	 * Draws the two-frame hit burst once above the hoop; drawOks clears it.
	 */
	private boolean isOksFlag;

	private Image[] csImageCollection = new Image[2];
	private byte csFrame;

	private Image[] blazeImageCollection = new Image[3];
	/**
	 * Flame around the hoop from prop 11; it lasts 30 frames.
	 */
	private boolean isBlazeFlag;
	private byte blazeFrame;
	private Image[] flashImageCollection = new Image[2];
	private byte flashFrame;
	/**
	 * Completed two-frame cycles of the lightning bolt.
	 */
	private byte flashTwinkleTimes;
	/**
	 * Lightning from prop 6: the background flashes and the bolt is drawn until three cycles have
	 * passed.
	 */
	private boolean isFlashBGFlag;
	/**
	 * Starts the 30-frame count of the flame.
	 */
	private boolean acquireTheFlameTime;
	private int acquireTheFlameCount;

	/**
	 * Prop images, indexed by type plus animation frame.
	 */
	private Image[] propImageCollection = new Image[16];
	private Image propPackageImage = null;
	// per prop: 0 x, 1 y, 2 type, 3 active (-1 = free), 4/5 speed, 6 width,
	// 7 height, 8 animation frame, 9 last frame, 10 state, 11 bounce step
	private int[][] propTwoArrays = new int[1][12];
	// like propTwoArrays, column 12 holds the drop lane
	private int[][] propTwoArraysList = new int[20][13];
	/**
	 * Frames since the last bonus spawn attempt.
	 */
	private int propTime;
	/**
	 * Hoop frame at which story props may spawn; spawnProps sets it from level.
	 */
	private byte propSpawnFrame;
	/**
	 * Frames between bonus spawn attempts.
	 */
	private int fallingPropTime;
	private Image[] bubbleAmountImage = new Image[4];
	private Image[] bubbleImage = new Image[2];
	/**
	 * Shows the reaction bubble for three frames after a bonus pickup.
	 */
	private boolean talkFlag;
	private byte talkTimeFrame;
	/**
	 * Image indexes of that bubble, into bubbleImage and bubbleAmountImage.
	 */
	private byte bubbleIndex;
	private byte bubbleAmountIndex;

	private Image[] explodeImageCollection = new Image[5];

	// per effect: 0 x, 1 y, 2 active (-1 = free), 3 frame, 4 last frame, 5 delay
	private int[][] explosions = new int[20][6];

	private Image hillImage = null;

	/**
	 * Bonus-game frames left, counted down once per paint from 199.
	 */
	private int leftTime;

	private Image[] balanceGame = new Image[8];
	private Image balance_bg = null;
	private Image balance_table = null;
	private Image[] balance_marker = new Image[3];
	private Image[] sideFigureImage = new Image[2];
	/**
	 * Pose of the two side figures in the balance game: 1 while a key is held, 0 after release.
	 */
	private byte sideFigurePose;
	/**
	 * Indicator image of the balance game, set in run() from the width of the swing.
	 */
	private byte balanceIndicator;
	/**
	 * Tilt frame 0..14 of the balance game; 7 is the middle frame and values either side lean
	 * opposite ways.
	 */
	private byte balancePhase;
	/**
	 * Tilt direction: false counts balancePhase up, true down.
	 */
	private boolean directionFlag;
	/**
	 * Lower and upper bounds of the tilt swing. The balance game starts at 0 and 14, and
	 * well-timed presses draw them in, to 5 and 9 at most.
	 */
	private byte[] moveFrame = new byte[2];
	/**
	 * Frames since the tilt last moved; it moves on every frame.
	 */
	private byte balanceTime;
	/**
	 * Balance-game timer in frames, decremented in paint: 79..70 intro text, 69..1 play time,
	 * 0..-9 result box, and at -12 the game leaves.
	 */
	private int countDown;
	private Image storyBackImage = null;
	/**
	 * Frames since the last balance-game press; after eight with no key down the swing widens by
	 * one step.
	 */
	private byte smallGameFreeTime;
	/**
	 * Practice presses left before story play starts.
	 */
	private byte practice;

	private Image[] over = new Image[2];
	private Image overMaskImage = null;
	/**
	 * Frame of the failure animation; overSubFrame holds each frame for three paints.
	 */
	private byte overFrame;
	private byte overSubFrame;

	private Image winImage = null;
	private Image[] winImageCollection = new Image[4];
	private Image[] winAnima = new Image[2];
	/**
	 * Left edge of the sliding picture on the ending screen.
	 */
	private int winImageX;
	private byte eyeFrame = 0;
	private byte eyeIndex = 0;
	/**
	 * Positions of the two twinkling stars on the ending screen.
	 */
	private int[] starX = new int[2];
	private int[] starY = new int[2];
	/**
	 * Blink cycles the ending stars have stayed hidden.
	 */
	private byte startStarCount;
	private boolean startStarFlag;
	private Image[] bodyImage = new Image[2];
	private Image handImage = null;
	private Image cueImage = null;
	private byte smallManImageFrame;
	private int smallManHandX;
	private int smallManHandY;

	private Image talkImage = null;
	/**
	 * Index of the first of the two lines shown; each confirm press advances it by two.
	 */
	private byte talkIndex;
	/**
	 * Lines of the current conversation, set by paint on the ending and dialogue screens.
	 */
	private String[] talkWord;
	private Image[] talkImage2 = new Image[3];
	private Image[] talkImage3 = new Image[2];
	/**
	 * Portrait frame and face image index of the current speaker.
	 */
	private byte talkFace;
	private byte face;

	private Image seasonMap = null;
	private Image[] mapLanterns = new Image[3];
	private Image[] wayMap = new Image[3];
	/**
	 * Frame of the growing map title; stops at 2.
	 */
	private byte wayIndex;
	private byte lanternsFrame;
	private byte lanternsTime;

	/**
	 * Set by prop 0; while true, presses outside the hit window do not raise beadNumber. It lasts
	 * 80 frames in story play and 200 in endless.
	 */
	private boolean cloudTime;
	private int colorCloudTime = 0;

	/**
	 * Closing-curtain clip on stage 22: effectX moves in from the left while effectWidth shrinks
	 * from both sides.
	 */
	private int effectWidth;
	private int effectX;

	/**
	 * Reads the top-five table and sound flag before the first frame, so menus already show the
	 * stored values; the screen starts at the splash.
	 */
	public GameCanvas(Main p_Midlet) {
		midlet = p_Midlet;
		setFullScreenMode(true);
		readRecordStore();
		readSoundRecordStore();
		g_nStage = -2;
		destroyed = false;
		keyHeld = false;
		random = new Random();
	}

	/**
	 * Performs one step of a seven-step load per call, so the loading bar can redraw between
	 * steps. Steps 0..5 each load one group of images for the current g_nLoadMode and null the
	 * images the other mode uses so they can be collected; step 6 picks the next screen and
	 * rewinds to 0. A load is skipped when the field is already set, so repeating a load costs
	 * little.
	 */
	private void loadResources() {
		switch (loadStage) {
		case 0:
			if (g_nLoadMode == 0) {
				if (loadingImage == null) {
					loadingImage = loadImage("/main/ok.png");
				}

				pauseMenuImage = null;
				for (int i = 0; i < numImage.length; i++) {
					numImage[i] = null;
				}
			} else {
				if (pauseMenuImage == null) {
					pauseMenuImage = loadImage("/main/stopMenu.png");
				}

				for (int i = 0; i < numImage.length; i++) {
					if (numImage[i] == null) {
						numImage[i] = loadImage("/num/num" + i + ".png");
					}
				}
			}
			// Each step ends by advancing loadStage, which drawLoading also reads for the bar.
			loadStage = 1;
			break;
		case 1:
			if (g_nLoadMode == 0) {
				if (menuImage == null) {
					menuImage = loadImage("/main/main.png");
				}
				for (int i = 0; i < faceImage.length; i++) {
					if (faceImage[i] == null) {
						faceImage[i] = loadImage("/ingame/face" + i + ".png");
					}
				}

				for (int i = 0; i < ground.length; i++) {
					ground[i] = null;
				}
				for (int i = 0; i < seasonImage.length; i++) {
					seasonImage[i] = null;
				}
				for (int i = 0; i < hoopImage.length; i++) {
					hoopImage[i] = null;
				}
				for (int i = 0; i < oksImage.length; i++) {
					oksImage[i] = null;
				}
				for (int i = 0; i < winImageCollection.length; i++) {
					winImageCollection[i] = null;
				}
				winImage = null;
			} else {
				menuImage = null;

				for (int i = 0; i < ground.length; i++) {
					if (ground[i] == null) {
						ground[i] = loadImage("/ingame/land" + i + ".png");
					}
				}
				for (int i = 0; i < seasonImage.length; i++) {
					if (seasonImage[i] == null) {
						seasonImage[i] = loadImage("/ingame/season" + i + ".png");
					}
				}
				for (int i = 0; i < hoopImage.length; i++) {
					if (hoopImage[i] == null) {
						hoopImage[i] = loadImage("/ingame/circle" + i + ".png");
					}
				}
				for (int i = 0; i < oksImage.length; i++) {
					if (oksImage[i] == null) {
						oksImage[i] = loadImage("/ingame/oks" + i
								+ ".png");
					}
				}
				for (int i = 0; i < winImageCollection.length; i++) {
					if (winImageCollection[i] == null) {
						winImageCollection[i] = loadImage("/ingame/winStar"
								+ i + ".png");
					}
				}
			}

			loadStage = 2;
			break;

		case 2:
			if (g_nLoadMode == 0) {
				for (int i = 0; i < menuStrImage.length; i++) {
					if (menuStrImage[i] == null) {
						menuStrImage[i] = loadImage("/menuString/s" + i
								+ ".png");
					}
				}
				if (menuSelectArrowImage == null) {
					menuSelectArrowImage = loadImage("/menuString/snail.png");
				}

				for (int i = 0; i < talkImage2.length; i++) {
					if (talkImage2[i] == null) {
						talkImage2[i] = loadImage("/ingame/talkFace" + i
								+ ".png");
					}
				}

				for (int i = 0; i < talkImage3.length; i++) {
					if (talkImage3[i] == null) {
						talkImage3[i] = loadImage("/ingame/talkGirlface" + i
								+ ".png");
					}
				}

				for (int i = 0; i < shrubImageCollection.length; i++) {
					shrubImageCollection[i] = null;
				}
				for (int i = 0; i < skyStarImage.length; i++) {
					skyStarImage[i] = null;
				}
				for (int i = 0; i < winAnima.length; i++) {
					winAnima[i] = null;
				}
				moonImage = null;
				signImage = null;
			} else {
				for (int i = 0; i < shrubImageCollection.length; i++) {
					if (shrubImageCollection[i] == null) {
						shrubImageCollection[i] = loadImage("/ingame/adorn" + i
								+ ".png");
					}
				}
				for (int i = 0; i < skyStarImage.length; i++) {
					if (skyStarImage[i] == null) {
						skyStarImage[i] = loadImage("/ingame/star" + i + ".png");
					}
				}
				for (int i = 0; i < winAnima.length; i++) {
					if (winAnima[i] == null) {
						winAnima[i] = loadImage("/ingame/tear" + i + ".png");
					}
				}
				if (moonImage == null) {
					moonImage = loadImage("/ingame/moon.png");
				}

				if (signImage == null) {
					signImage = loadImage("/ingame/sign.png");
				}
			}
			loadStage = 3;
			break;
		case 3:
			if (g_nLoadMode == 0) {
				if (storyBackImage == null) {
					storyBackImage = loadImage("/ingame/back.png");
				}

				for (int i = 0; i < bubbleAmountImage.length; i++) {
					if (bubbleAmountImage[i] == null) {
						bubbleAmountImage[i] = null;
					}
				}

				for (int i = 0; i < bubbleImage.length; i++) {
					if (bubbleImage[i] == null) {
						bubbleImage[i] = null;
					}
				}

				if (seasonMap == null) {
					seasonMap = loadImage("/ingame/map.png");
				}

				for (int i = 0; i < mapLanterns.length; i++) {
					if (mapLanterns[i] == null) {
						mapLanterns[i] = loadImage("/ingame/mapSign" + i
								+ ".png");
					}
				}

				for (int i = 0; i < wayMap.length; i++) {
					if (wayMap[i] == null) {
						wayMap[i] = loadImage("/ingame/mapTitle" + i + ".png");
					}
				}

				for (int i = 0; i < skyImage.length; i++) {
					skyImage[i] = null;
				}
				for (int i = 0; i < skyCloudImage.length; i++) {
					skyCloudImage[i] = null;
				}

				beadImage = null;

				for (int i = 0; i < handMoveImageCollection.length; i++) {
					handMoveImageCollection[i] = null;
				}

				for (int i = 0; i < bodyImage.length; i++) {
					bodyImage[i] = null;
				}

				handImage = null;
				cueImage = null;
			} else {
				for (int i = 0; i < skyImage.length; i++) {
					if (skyImage[i] == null) {
						skyImage[i] = loadImage("/ingame/weather" + i
								+ ".png");
					}
				}
				for (int i = 0; i < skyCloudImage.length; i++) {
					if (skyCloudImage[i] == null) {
						skyCloudImage[i] = loadImage("/ingame/cloud" + i
								+ ".png");
					}
				}

				if (beadImage == null) {
					beadImage = loadImage("/ingame/bead.png");
				}

				for (int i = 0; i < handMoveImageCollection.length; i++) {
					if (handMoveImageCollection[i] == null) {
						handMoveImageCollection[i] = loadImage("/ingame/f"
								+ i + ".png");
					}
				}

				for (int i = 0; i < bodyImage.length; i++) {
					if (bodyImage[i] == null) {
						bodyImage[i] = loadImage("/ingame/b" + i + ".png");
					}
				}

				if (handImage == null) {
					handImage = loadImage("/ingame/hand.png");
				}

				if (cueImage == null) {
					cueImage = loadImage("/ingame/cue5.png");
				}
			}
			loadStage = 4;
			break;
		case 4:
			if (g_nLoadMode == 0) {
				if (talkImage == null) {
					talkImage = loadImage("/ingame/talk.png");
				}

				for (int i = 0; i < propImageCollection.length; i++) {
					propImageCollection[i] = null;
				}

				for (int i = 0; i < explodeImageCollection.length; i++) {
					explodeImageCollection[i] = null;
				}

				for (int i = 0; i < csImageCollection.length; i++) {
					csImageCollection[i] = null;
				}

				for (int i = 0; i < blazeImageCollection.length; i++) {
					blazeImageCollection[i] = null;
				}

				for (int i = 0; i < flashImageCollection.length; i++) {
					flashImageCollection[i] = null;
				}

				for (int i = 0; i < over.length; i++) {
					over[i] = null;
				}
				overMaskImage = null;
				propPackageImage = null;

			} else {
				for (int i = 0; i < propImageCollection.length; i++) {
					if (propImageCollection[i] == null) {
						propImageCollection[i] = loadImage("/item/" + i
								+ ".png");
					}
				}

				for (int i = 0; i < explodeImageCollection.length; i++) {
					if (explodeImageCollection[i] == null) {
						explodeImageCollection[i] = loadImage("/ingame/blast"
								+ i + ".png");
					}
				}

				for (int i = 0; i < csImageCollection.length; i++) {
					if (csImageCollection[i] == null) {
						csImageCollection[i] = loadImage("/ingame/cs" + i
								+ ".png");
					}
				}

				for (int i = 0; i < blazeImageCollection.length; i++) {
					if (blazeImageCollection[i] == null) {
						blazeImageCollection[i] = loadImage("/ingame/blaze"
								+ i + ".png");
					}
				}

				for (int i = 0; i < flashImageCollection.length; i++) {
					if (flashImageCollection[i] == null) {
						flashImageCollection[i] = loadImage("/ingame/levin" + i
								+ ".png");
					}
				}

				if (propPackageImage == null) {
					propPackageImage = loadImage("/item/box.png");
				}

			}
			loadStage = 5;
			break;
		case 5:
			if (g_nLoadMode == 0) {
				for (int i = 0; i < balanceGame.length; i++) {
					if (balanceGame[i] == null) {
						balanceGame[i] = loadImage("/smallGame/" + i + ".png");
					}
				}

				for (int i = 0; i < balance_marker.length; i++) {
					if (balance_marker[i] == null) {
						balance_marker[i] = loadImage("/smallGame/f" + i
								+ ".png");
					}
				}

				for (int i = 0; i < sideFigureImage.length; i++) {
					if (sideFigureImage[i] == null) {
						sideFigureImage[i] = loadImage("/smallGame/ok" + i + ".png");
					}
				}
				if (balance_table == null) {
					balance_table = loadImage("/smallGame/table.png");
				}
				if (balance_bg == null) {
					balance_bg = loadImage("/smallGame/back.png");
				}

				for (int i = 0; i < propForHeadCollection.length; i++) {
					propForHeadCollection[i] = null;
				}

				for (int i = 0; i < spotImage.length; i++) {
					spotImage[i] = null;
				}
				hillImage = null;
			} else {
				for (int i = 0; i < propForHeadCollection.length; i++) {
					if (propForHeadCollection[i] == null) {
						propForHeadCollection[i] = loadImage("/item/head" + i
								+ ".png");
					}
				}

				for (int i = 0; i < spotImage.length; i++) {
					if (spotImage[i] == null) {
						spotImage[i] = loadImage("/ingame/wres" + i + ".png");
					}
				}

				if (hillImage == null) {
					hillImage = loadImage("/ingame/hill.png");
				}

				for (int i = 0; i < bubbleAmountImage.length; i++) {
					if (bubbleAmountImage[i] == null) {
						bubbleAmountImage[i] = loadImage("/ingame/sii" + i
								+ ".png");
					}
				}

				for (int i = 0; i < bubbleImage.length; i++) {
					if (bubbleImage[i] == null) {
						bubbleImage[i] = loadImage("/ingame/si" + i + ".png");
					}
				}
			}
			loadStage = 6;
			break;
		// Final step. Menu mode opens the title screen; play mode continues by stateFlag, 0 to
		// practice (14), 1 to endless play (26), 2 to the level map (17).
		case 6:
			if (g_nLoadMode == 0) {
				g_nStage = 0;
			} else {
				if (stateFlag == 0) {
					g_nStage = 14;
				} else if (stateFlag == 1) {
					g_nStage = 26;
				} else if (stateFlag == 2) {
					g_nStage = 17;
				}
			}

			// Rewinds so the next load starts from the first step.
			loadStage = 0;
			break;
		}
	}

	/**
	 * The three hint lines are drawn only on loads after start-up, not on stage -1. The bar is 90
	 * px wide and loadStage * 15 fills it: after step 3 it shows 45 px, and at step 6 it is full.
	 */
	private void drawLoading(Graphics gg) {
		gg.setFont(smallFont);
		if (g_nStage != -1) {
			drawOutlinedText(gg, "[\u63d0\u793a]", (176 - smallFont
					.stringWidth("[\u63d0\u793a]")) / 2, 30);
			drawOutlinedText(gg, "\u5f00\u59cb\u6e38\u620f\u540e, \u5f53\u73af\u4e0a\u51fa\u73b0",
					(176 - smallFont.stringWidth("\u5f00\u59cb\u6e38\u620f\u540e, \u5f53\u73af\u4e0a\u51fa\u73b0")) / 2, 50);
			drawOutlinedText(gg, "\u84dd\u70b9\u95ea\u70c1\u65f6\u63095\u952e.",
					(176 - smallFont.stringWidth("\u84dd\u70b9\u95ea\u70c1\u65f6\u63095\u952e.")) / 2, 70);
		}

		drawOutlinedText(gg, "\u8f7d\u5165\u4e2d...", (176 - smallFont
				.stringWidth("\u8f7d\u5165\u4e2d...")) / 2, 130);

		gg.setColor(255, 255, 255);
		gg.fillRect(43, 180, 90, 5);
		gg.setColor(255, 0, 0);
		gg.fillRect(43, 180, loadStage * 15, 5);
	}

	/**
	 * Returns a prefetched player for a resource, or null if any step throws; the error is only
	 * logged.
	 */
	private Player createPlayer(String filename, String contentType) {
		Player player = null;
		try {
			InputStream is = getClass().getResourceAsStream(filename);
			player = Manager.createPlayer(is, contentType);
			player.prefetch();
		} catch (Exception e) {
			System.out.println("createPlayer:" + e.getMessage());
		}
		return player;
	}

	/**
	 * Reuses one player for every sound, stopping it before each start. If creation failed the
	 * field stays null, the start call throws, the exception is logged, and the next call tries to
	 * create the player again.
	 */
	private void playMusic() {
		try {
			if (g_pMusicPlayer == null) {
				g_pMusicPlayer = createPlayer("/1.wav", "audio/x-wav");
			} else {
				g_pMusicPlayer.stop();
			}
			g_pMusicPlayer.start();
		} catch (Exception e) {
			System.out.println("musicStart:" + e.getMessage());
		}
	}

	/**
	 * Restores per-level state: hoop at (23, 142) on frame 3 at normal speed, every power-up timer
	 * off, all prop and effect slots freed, balance and bonus timers at their start values and
	 * fresh random star positions. Score, beadNumber and level are left alone, so they carry
	 * across levels and callers reset them where needed.
	 */
	private void resetLevel() {
		menuIndex = 0;
		sceneTransitionJudgement = 0;
		attackTimes = 0;
		gameFrame = 0;
		levelTime = 0;
		cloudTime = false;
		weather = 0;
		groundType = 0;
		s_nGroundMove = 0;
		s_nBgMoveSpeed = 5;
		fallingPropTime = 10;
		s_nHeroX = 23;
		s_nHeroY = 142;
		isCatchStoneFlag = false;
		fulcrumX = s_nHeroX + 12;
		fulcrumY = s_nHeroY + 12;
		vibrationPattern = 0;
		shrubY = 0;
		hoopFrame = 3;
		isJumping = false;
		jumpStepNumber = 0;
		animationIntervalTime = 10;
		animationTime = 0;
		animationSpeed = false;
		animationSpeedTime = 0;
		faceFrame = 0;
		jumpFaceLatch = 0;
		inJumpPhase = 7;
		jumpSpeed = 5;
		handMoveIndex = 0;
		handMoveTime = 0;
		headPropIndex = -1;
		headPropFlag = false;
		headPropTime = 0;
		isOksFlag = false;
		oksFrame = 0;
		handMoveJudgement = false;
		isBlazeFlag = false;
		isFlashBGFlag = false;
		acquireTheFlameTime = false;
		acquireTheFlameCount = 0;
		effectTriggered = false;
		skySpellFrame = 0;
		effectChance = 0;
		skySpellState = 0;

		// Marking column 3 (column 2 for effects) as -1 frees a slot; spawners fill only free
		// slots.
		for (int j = 0; j < 1; j++) {
			propTwoArrays[j][3] = -1;
		}

		for (int j = 0; j < 20; j++) {
			propTwoArraysList[j][3] = -1;
		}

		for (int j = 0; j < 20; j++) {
			explosions[j][2] = -1;
		}

		balanceIndicator = 0;
		balancePhase = 0;
		directionFlag = false;
		moveFrame[0] = 0;
		moveFrame[1] = 14;
		balanceTime = 0;
		// Start value of the balance-game timer; see countDown.
		countDown = 79;
		smallGameFreeTime = 0;

		// 199 frames is about 20 seconds of bonus game at the 100 ms frame.
		leftTime = 199;
		talkFlag = false;
		practice = 10;
		smallManImageFrame = 0;
		talkIndex = 0;
		talkFace = 0;
		face = 0;
		winImageX = 156;

		skyStarX = randomInt(170);
		skyStarY = randomInt(110);

		starX[0] = randomInt(170);
		starY[0] = randomInt(180);
		starX[1] = randomInt(170);
		starY[1] = randomInt(180);

		startStarFlag = true;

		effectWidth = 176;
		effectX = 0;

		wayIndex = 0;
		lanternsFrame = 0;
		lanternsTime = 0;
	}

	/**
	 * Returns 0..p_nNum - 1. The remainder of nextInt() lies strictly between -p_nNum and p_nNum,
	 * and abs folds the negative half over: nextInt() = -1234 with p_nNum = 500 gives -234, then
	 * 234. p_nNum must not be zero.
	 */
	private int randomInt(int p_nNum) {
		return Math.abs(random.nextInt() % p_nNum);
	}

	/**
	 * Starts the frame loop on a new thread; each call starts another loop over the same fields,
	 * so it is meant to be called once.
	 */
	public final void start() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	private static final long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Returns null, after logging the path, when the resource cannot be read; callers store the
	 * result as it is.
	 */
	private static Image loadImage(String p_sFileName) {
		Image temp = null;
		try {
			temp = Image.createImage(p_sFileName);
		} catch (IOException e) {
			System.out.println("createImage is Exception:" + e.getMessage()
					+ "." + p_sFileName);
		}
		return temp;
	}

	/**
	 * Per-frame rules of story play: ticks the level clock, advances the hoop, runs down the
	 * power-up timers, sets weather and ground from the clock, and when the level length is
	 * reached moves on to the next level or to the ending.
	 */
	private final void logic_story() {
		// levelTime counts 1100 ms ticks, so level 1 with 200 ticks lasts about 220 seconds.
		if (currentTime() - lastSecondTime >= 1100L) {
			levelTime++;
			lastSecondTime = currentTime();
		}

		// With the normal interval of 10 ms this fires every frame; at 120 ms it fires on every
		// second 100 ms frame.
		if (currentTime() - lastFrameTime >= animationIntervalTime) {
			if (!animationSpeed) {
				hoopFrame++;
				animationSubFrame = 0;
				if (hoopFrame > 11) {
					hoopFrame = 0;
				}
			} else {
				// Double speed: from an even frame the hoop shows 0, 2, ..., 10 and wraps; from an
				// odd one 1, 3, ..., 9 and then 0, since any result of 11 or more becomes 0.
				// Either way it lands on the even path, so frame 1 of the window is skipped each
				// lap.
				hoopFrame += 2;
				animationSubFrame = 0;
				if (hoopFrame >= 11) {
					hoopFrame = 0;
				}
			}

			if (animationSpeed) {
				animationSpeedTime++;
				if (animationSpeedTime >= 15) {
					animationSpeed = false;
					animationSpeedTime = 0;
				}
			}
			lastFrameTime = currentTime();
		}

		// A slow-down from prop 1 lasts 70 frames, then the interval goes back to 10.
		if (animationIntervalTime != 10) {
			animationTime++;

			if (animationTime >= 70) {
				animationIntervalTime = 10;
				animationTime = 0;
			}
		}

		if (cloudTime) {
			colorCloudTime++;
			if (colorCloudTime >= 80) {
				cloudTime = false;
				colorCloudTime = 0;
			}
		}

		// The hand pose returns to rest after ten frames.
		if (handMoveJudgement) {
			handMoveTime++;
		}

		if (handMoveTime >= 10) {
			handMoveTime = 0;
			handMoveJudgement = false;
			handMoveIndex = 0;
		}

		// The flame from prop 11 lasts 30 frames.
		if (acquireTheFlameTime) {
			acquireTheFlameCount++;
		}

		if (acquireTheFlameCount >= 30) {
			isBlazeFlag = false;
			acquireTheFlameTime = false;
			acquireTheFlameCount = 0;
		}

		// The head icon of the last opened box stays for ten frames.
		if (headPropFlag) {
			headPropTime++;
		}

		if (headPropTime >= 10) {
			headPropIndex = -1;
			headPropFlag = false;
			headPropTime = 0;
		}

		// Clears the press latch when a window begins and no key is down, so each window needs its
		// own press; a press made in the window keeps the latch set until frame 3 is checked. The
		// window begins on frame 1, or on frame 2 at double speed, which skips frame 1.
		if ((hoopFrame == 1 || hoopFrame == 2 && animationSpeed)
				&& lastKey == 0 && isCatchStoneFlag) {
			isCatchStoneFlag = false;
		}

		// A quarter of the level length. For level 1 (200 ticks): 0..100 leaves weather to
		// pickWeather, 101..150 sets weather 2 and 151..200 weather 3.
		int levelQuarter = gameLevelTime[level - 1] / 4;

		if (levelTime >= 0 && levelTime <= levelQuarter * 2) {
			pickWeather();
		} else if (levelTime > levelQuarter * 2
				&& levelTime <= levelQuarter * 3) {
			weather = 2;
		} else if (levelTime > levelQuarter * 3
				&& levelTime <= gameLevelTime[level - 1]) {
			weather = 3;
		}

		// Levels 1..3 use ground 0 until a quarter minus 20 ticks, ground 1 until three quarters,
		// then ground 2; for level 1 that is 0..30, 31..150 and 151 on. Level 4 (quarter 525)
		// keeps ground 0 until 575 and ends on ground 3.
		switch (level) {
		case 1:
		case 2:
		case 3:
			if (levelTime >= 0 && levelTime <= levelQuarter - 20) {
				groundType = 0;
			} else if (levelTime > levelQuarter - 20
					&& levelTime <= levelQuarter * 3) {
				groundType = 1;
			} else {
				groundType = 2;
			}
			break;

		case 4:
			if (levelTime >= 0 && levelTime <= levelQuarter + 50) {
				groundType = 0;
			} else if (levelTime > levelQuarter + 50
					&& levelTime <= levelQuarter * 3) {
				groundType = 1;
			} else {
				groundType = 3;
			}
			break;
		default:
			break;
		}

		// Weathers 2 and 3 cancel any weather-1 spell so it cannot carry on afterwards.
		if (weather == 2 || weather == 3) {
			skySpellFrame = 0;
			effectChance = 0;
			skySpellState = 0;
		}

		// At night the star jumps to a new random place every eleven frames.
		if (weather == 3) {
			starMoveTime++;
			if (starMoveTime > 10) {
				skyStarX = randomInt(170);
				skyStarY = randomInt(110);
				starMoveTime = 0;
			}
		}

		// The level is over. A level above 4 means all four are done and the curtain (22) starts;
		// otherwise the transition screen (18) leads to the bonus game. resetLevel must follow,
		// because it is what restarts levelTime at 0.
		if (levelTime >= gameLevelTime[level - 1]) {
			level++;

			if (level > 4) {
				g_nStage = 22;
			} else {
				g_nStage = 18;
			}

			resetLevel();
		}
	}

	/**
	 * Same hoop and timer rules as logic_story, with longer slow-down and cloud effects, but weather
	 * and ground follow a 1000-frame loop of gameFrame instead of a level clock, so endless play
	 * never ends on time.
	 */
	private void logic_endless() {
		if (currentTime() - lastFrameTime >= animationIntervalTime) {
			if (!animationSpeed) {
				hoopFrame++;
				animationSubFrame = 0;
				if (hoopFrame > 11) {
					hoopFrame = 0;
				}
			} else {
				hoopFrame += 2;
				animationSubFrame = 0;
				if (hoopFrame >= 11) {
					hoopFrame = 0;
				}
			}

			if (animationSpeed) {
				animationSpeedTime++;
				if (animationSpeedTime >= 15) {
					animationSpeed = false;
					animationSpeedTime = 0;
				}
			}
			lastFrameTime = currentTime();
		}

		if (animationIntervalTime != 10) {
			animationTime++;

			// The slow-down lasts 100 frames here.
			if (animationTime >= 100) {
				animationIntervalTime = 10;
				animationTime = 0;
			}
		}

		if (cloudTime) {
			colorCloudTime++;
			// The cloud effect lasts 200 frames here.
			if (colorCloudTime >= 200) {
				cloudTime = false;
				colorCloudTime = 0;
			}
		}

		if (handMoveJudgement) {
			handMoveTime++;
		}

		if (handMoveTime >= 10) {
			handMoveTime = 0;
			handMoveJudgement = false;
			handMoveIndex = 0;
		}

		if (acquireTheFlameTime) {
			acquireTheFlameCount++;
		}

		if (acquireTheFlameCount >= 30) {
			isBlazeFlag = false;
			acquireTheFlameTime = false;
			acquireTheFlameCount = 0;
		}

		if (headPropFlag) {
			headPropTime++;
		}

		if (headPropTime >= 10) {
			headPropIndex = -1;
			headPropFlag = false;
			headPropTime = 0;
		}

		if ((hoopFrame == 1 || hoopFrame == 2 && animationSpeed)
				&& lastKey == 0 && isCatchStoneFlag) {
			isCatchStoneFlag = false;
		}

		gameFrame++;

		// Weather by gameFrame: 0..250 pickWeather, 251..600 weather 2, 601..1000 weather 3, after
		// which the cycle restarts from 0.
		if (gameFrame <= 250) {
			pickWeather();
		} else if (gameFrame > 250 && gameFrame <= 600) {
			weather = 2;
		} else if (gameFrame > 600 && gameFrame <= 1000) {
			weather = 3;
		} else {
			gameFrame = 0;
		}

		// Ground by gameFrame: 0..90 type 0, 91..300 type 1, 301..500 type 2, 501..800 type 0
		// again, 801..1000 type 1.
		if (gameFrame > 90 && (gameFrame <= 500 || gameFrame > 800)) {
			if (gameFrame > 90 && gameFrame <= 300
					|| (gameFrame > 800 && gameFrame <= 1000)) {
				groundType = 1;
			} else if (gameFrame > 300 && gameFrame <= 500) {
				groundType = 2;
			} else if (gameFrame > 500 && gameFrame <= 800) {
				groundType = 0;
			}
		} else {
			groundType = 0;
		}

		if (weather == 2 || weather == 3) {
			skySpellFrame = 0;
			effectChance = 0;
			skySpellState = 0;
		}

		if (weather == 3) {
			starMoveTime++;
			if (starMoveTime > 10) {
				skyStarX = randomInt(170);
				skyStarY = randomInt(110);
				starMoveTime = 0;
			}
		}
	}

	/**
	 * Draws one 18 by 11 frame of the two-frame strip in loadingImage and switches frames for the
	 * next call. nCorner 1 puts it at the bottom-left corner, any other value at the bottom-right.
	 * Shifting the image left by loadPosition while clipping to the box is what selects the frame.
	 */
	private void onDrawLoadIcon(Graphics gg, byte nCorner) {
		int x;
		if (nCorner == 1) {
			x = 5;
		} else {
			x = 153;
		}
		gg.setClip(x, 207, 18, 11);
		gg.drawImage(loadingImage, x - loadPosition, 207,
				Graphics.LEFT | Graphics.TOP);

		loadPosition += 18;
		if (loadPosition >= 36) {
			loadPosition = 0;
		}
		// Restores the full-screen clip so later drawing is not cut to the icon box.
		gg.setClip(0, 0, 176, 220);
	}

	/**
	 * The six entries and the arrow share one row pitch of smallFont height plus 6 px; the arrow
	 * sits on row menuIndex.
	 */
	private void menuUI(Graphics g) {
		g.drawImage(menuImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		for (int j = 0; j < 6; j++) {
			g.drawImage(menuStrImage[j], 68, 50 + j
					* (1 + smallFont.getHeight() + 5), Graphics.LEFT | Graphics.TOP);
		}

		g.drawImage(menuSelectArrowImage, 30, 50 + menuIndex
				* (1 + smallFont.getHeight() + 5), Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws the sky for weather. Narrow sky strips are repeated across the 176 px width: 36 strips
	 * of 5 px, 30 of 6 px, or 26 of 7 px at night.
	 */
	private void onDrawSky(Graphics g) {
		switch (weather) {
		case 0:
			for (int j = 0; j <= 35; j++) {
				g.drawImage(skyImage[0], 0 + j * 5, 0, Graphics.LEFT | Graphics.TOP);
			}
			g.drawImage(skyCloudImage[0], 0 + 6 + 7, 0 + 10 + 9, Graphics.LEFT | Graphics.TOP);
			g.drawImage(skyCloudImage[1], 76 + 6 + 7, 36 + 10 + 9, Graphics.LEFT | Graphics.TOP);
			break;
		case 1:
			g.drawImage(skyImage[1], 0, 0, Graphics.LEFT | Graphics.TOP);
			break;
		case 2:
			for (int j = 0; j <= 29; j++) {
				g.drawImage(skyImage[2], 0 + j * 6, 0, Graphics.LEFT | Graphics.TOP);
			}
			g.drawImage(skyCloudImage[2], 0 + 6 + 7, 0 + 10 + 9, Graphics.LEFT | Graphics.TOP);
			g.drawImage(skyCloudImage[3], 76 + 6 + 7, 36 + 10 + 9, Graphics.LEFT | Graphics.TOP);
			break;
		case 3:
			for (int j = 0; j <= 25; j++) {
				g.drawImage(skyImage[3], 0 + j * 7, 0, Graphics.LEFT | Graphics.TOP);
			}

			// Night: ten short white lines are fixed small stars; the twinkling star, the moon and
			// clouds follow.
			g.setColor(255, 255, 255);
			g.drawLine(3, 2, 4, 3);
			g.drawLine(3 + 2, 2 + 3, 4 + 2, 3 + 3);
			g.drawLine(18 + 4, 5 + 4, 18 + 5, 5 + 5);
			g.drawLine(20 + 5, 7 + 5, 20 + 6, 7 + 5);
			g.drawLine(72 + 7, 5 + 3, 72 + 8, 5 + 4);
			g.drawLine(140 + 12, 15 + 8, 140 + 13, 15 + 9);
			g.drawLine(118 + 14, 29 + 8, 118 + 15, 29 + 8);
			g.drawLine(28 + 7, 21 + 7, 28 + 8, 21 + 8);
			g.drawLine(55 + 10, 59 + 7, 55 + 11, 59 + 8);
			g.drawLine(12 + 8, 82 + 7, 12 + 9, 82 + 8);

			// skyStarFrame is advanced here and wrapped below, so the star alternates between its
			// two images on each paint.
			g.drawImage(skyStarImage[skyStarFrame++], skyStarX, skyStarY,
					Graphics.LEFT | Graphics.TOP);

			if (skyStarFrame > 1) {
				skyStarFrame = 0;
			}

			g.drawImage(moonImage, 113 + 13, 33 + 7, Graphics.LEFT | Graphics.TOP);
			g.drawImage(skyCloudImage[4], 0 + 6 + 7, 0 + 10 + 9, Graphics.LEFT | Graphics.TOP);
			g.drawImage(skyCloudImage[5], 76 + 6 + 7, 36 + 10 + 9, Graphics.LEFT | Graphics.TOP);
			break;
		}
	}

	/**
	 * Draws nine copies of the current spot image on a random grid of 25 px columns and 15 px
	 * rows, placed anew on every paint.
	 */
	private void drawSparkles(Graphics g) {
		for (int j = 0; j < 9; j++) {
			int x = randomInt(7) * 25;
			int y = randomInt(14) * 15;
			g.drawImage(spotImage[spotFrame], x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Picks weather 0 or 1 during the part of a level the clock leaves free. From state 0 there is
	 * one chance in 500 per frame of switching to weather 1; once paint has rolled the sparkle
	 * chance, the spell lasts 100 frames and then clears all its latches.
	 */
	private void pickWeather() {
		if (skySpellState == 0) {
			weather = 0;
			if (randomInt(500) == 4) {
				skySpellState = 1;
			}
		} else {
			weather = 1;
		}

		if (effectTriggered && skySpellState == 1) {
			skySpellFrame++;
		}
		if (skySpellFrame >= 100) {
			skySpellFrame = 0;
			effectChance = 0;
			skySpellState = 0;
			effectTriggered = false;
		}
	}

	/**
	 * Draws the scrolling ground: a bottom row of ground[5] tiles, a middle row chosen by
	 * groundType, and for type 0 an extra strip and white marks. Each row subtracts s_nGroundMove
	 * modulo its own tile pitch so the tiles move left and repeat; a move of 40 with 16 px tiles
	 * starts the row at x = -8.
	 */
	private void onDrawField(Graphics g) {
		for (int j = 0; j < 12; j++) {
			g.drawImage(ground[5], 0 + j * 16 - s_nGroundMove % 16, 191 + 13,
					Graphics.LEFT | Graphics.TOP);
		}

		for (int j = 0; j < 12; j++) {
			g.drawImage(ground[1 + groundType], 0 + j * 16 - s_nGroundMove % 16,
					191 - 16, Graphics.LEFT | Graphics.TOP);
		}

		if (groundType == 0) {
			for (int j = -1; j < 6; j++) {
				g.drawImage(ground[0], 0 + j * 37 - s_nGroundMove % 37,
						191 - 28, Graphics.LEFT | Graphics.TOP);

				g.setColor(255, 255, 255);
				g.fillRect(0 + j * 70 - s_nGroundMove % 70, 191 + 2 - 9, 40, 4);
			}
		}

		// The scroll only advances on the moving screens; pause and other screens call this to
		// draw the same ground standing still.
		if (g_nStage == 2 || g_nStage == 18 || g_nStage == 14 || g_nStage == 26) {
			s_nGroundMove += s_nBgMoveSpeed;
		}
		if (s_nGroundMove > 90 + 30 + 30 + 60) {
			s_nGroundMove = 0;
		}
	}

	/**
	 * Two copies of the season's tree image, 75 px apart.
	 */
	private void onDrawTree(Graphics g) {
		g.drawImage(seasonImage[seasonIndex], 0, 113, Graphics.LEFT | Graphics.TOP);
		g.drawImage(seasonImage[seasonIndex], 75, 113, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Shrub row for the season, scrolled like the ground with shrubY modulo the tile width (63, 50
	 * or 32 px) and advanced only on the moving screens.
	 */
	private void onDrawDecoration(Graphics g) {
		switch (seasonIndex) {
		case 0:
		case 1:
			for (int j = -1; j < 4; j++) {
				g.drawImage(shrubImageCollection[0], 0 + j * 63 - shrubY % 63,
						106 + 30, Graphics.LEFT | Graphics.TOP);
			}

			if (g_nStage == 2 || g_nStage == 18 || g_nStage == 26
					|| g_nStage == 14) {
				shrubY += s_nBgMoveSpeed;
			}
			if (shrubY > 74 + 52 + 63) {
				shrubY = 0;
			}
			break;
		case 2:
			for (int j = -1; j < 5; j++) {
				g.drawImage(shrubImageCollection[1], 0 + j * 50 - shrubY % 50,
						114 + 30, Graphics.LEFT | Graphics.TOP);
			}

			if (g_nStage == 2 || g_nStage == 18 || g_nStage == 26
					|| g_nStage == 14) {
				shrubY += s_nBgMoveSpeed;
			}
			if (shrubY > 74 + 76) {
				shrubY = 0;
			}
			break;
		case 3:
			for (int j = -1; j < 6; j++) {
				g.drawImage(shrubImageCollection[2], 0 + j * 32 - shrubY % 32,
						109 + 30, Graphics.LEFT | Graphics.TOP);
			}

			if (g_nStage == 2 || g_nStage == 18 || g_nStage == 26
					|| g_nStage == 14) {
				shrubY += s_nBgMoveSpeed;
			}
			if (shrubY > 44 + 52) {
				shrubY = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the meter. Its colour shows the band, green for 0..5, gold for 6..10 and red above.
	 * The clip starts 5 px further right per bead, so the bar shortens as beadNumber rises: at 4
	 * the clip starts at x 26 and 57 of its 77 px remain. In endless play the score is drawn too.
	 */
	private void onDrawBeadBar(Graphics g) {
		g.drawImage(beadImage, 0 + 4, 0 + 5, Graphics.LEFT | Graphics.TOP);

		if (beadNumber >= 0 && beadNumber <= 5) {
			g.setColor(0, 255, 0);
		} else if (beadNumber > 5 && beadNumber <= 10) {
			g.setColor(255, 215, 0);
		} else {
			g.setColor(255, 0, 0);
		}

		g.setClip(0 + 6 + beadNumber * 5, 0 + 7, 77, 4);
		g.fillRoundRect(0 + 6, 0 + 7, 77, 4, 10, 10);

		g.setClip(0, 0, 176, 220);

		if (g_nStage == 26) {
			drawScore(g, score, 146, 7);
		}
	}

	/**
	 * Moves the hoop for jumps and shakes, draws it with any flame and the window marker, and
	 * draws the hit burst.
	 */
	private void onDrawHero(Graphics g) {
		if (isJumping) {
			// Jump arc: inJumpPhase goes 6, 5, ... and the step is twice that, so the hoop climbs
			// 12 + 10 + ... + 2 = 42 px and falls back by the same amounts. It stops when the step
			// reaches -12, back at its start height after 13 frames.
			inJumpPhase--;
			jumpSpeed = inJumpPhase * 2;
			s_nHeroY -= jumpSpeed;

			if (jumpSpeed <= -12) {
				isJumping = false;
				inJumpPhase = 7;
				jumpFaceLatch = 0;
			}
		}

		drawHoopFrame(g, s_nHeroX, s_nHeroY);

		if (isBlazeFlag) {
			g.drawImage(blazeImageCollection[blazeFrame], s_nHeroX - 6, s_nHeroY
					- 8, Graphics.LEFT | Graphics.TOP);
			blazeFrame++;
			if (blazeFrame > 2) {
				blazeFrame = 0;
			}
		}
		// The sign image marks the hit window, hoop frames 1 and 2.
		if ((hoopFrame == 1 || hoopFrame == 2)
				&& (g_nStage == 2 || g_nStage == 14 || g_nStage == 26)) {
			g.drawImage(signImage, s_nHeroX, s_nHeroY, Graphics.LEFT | Graphics.TOP);
		}

		// Shake: the step flips sign on every call, so the hoop alternates between two heights 5
		// px apart.
		if (vibrationPattern == 8) {
			s_nHeroY -= vibrationStep;
			if (s_nHeroY <= s_nHeroY - 5 || s_nHeroY >= s_nHeroY) {
				vibrationStep = -vibrationStep;
			}
		} else if (vibrationPattern == 0 && !isJumping && s_nHeroY != 142
				&& (g_nStage == 2 || g_nStage == 26)) {
			s_nHeroY = 142;
		}

		// Practice draws its own figure, so the burst is left out there.
		if (isOksFlag && g_nStage != 14) {
			drawOks(g, s_nHeroX - 10, s_nHeroY - 28);
		}
	}

	// The hoop is drawn as four 23x23 quarters; the lit quarter moves around with the frame.
	private void drawHoopFrame(Graphics g, int x, int y) {
		// Frames 0..2 light the top-left quarter with images 0..2, frames 3..5 the top-right, 6..8
		// the bottom-right and 9..11 the bottom-left; every other quarter is image 3 turned with a
		// Sprite transform, so one picture serves all four corners.
		switch (hoopFrame) {
		case 0:
			g.drawImage(hoopImage[0], x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawImage(hoopImage[3], x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		case 1:
			g.drawImage(hoopImage[1], x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawImage(hoopImage[3], x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		case 2:
			g.drawImage(hoopImage[2], x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawImage(hoopImage[3], x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		case 3:
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[2], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawImage(hoopImage[3], x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		case 4:
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[1], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawImage(hoopImage[3], x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		case 5:
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[0], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawImage(hoopImage[3], x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		case 6:
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[0], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		case 7:
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[1], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		case 8:
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[2], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		case 9:
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[2], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawImage(hoopImage[3], x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		case 10:
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[1], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawImage(hoopImage[3], x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		case 11:
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_ROT180,
					x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[3], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x + 23, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(hoopImage[0], 0, 0, 23, 23, Sprite.TRANS_MIRROR_ROT180,
					x, y + 23, Graphics.LEFT | Graphics.TOP);
			g.drawImage(hoopImage[3], x + 23, y + 23, Graphics.LEFT | Graphics.TOP);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the face and hand riding on the hoop, or the head icon of a newly opened prop. When
	 * the hoop is not jumping the face bobs: fulcrumY is reset to hoop Y + 12 and the
	 * sign-flipping step is taken off, so it alternates between Y + 10 and Y + 14.
	 */
	private void onDrawFace(Graphics g) {
		if (isJumping && jumpFaceLatch == 0) {
			faceFrame = 1;
			jumpFaceLatch = 1;
		} else {
			faceFrame = 0;
		}

		if (!isJumping) {
			fulcrumX = s_nHeroX + 12;
			if (fulcrumY != s_nHeroY + 12) {
				fulcrumY = s_nHeroY + 12;
			}
			fulcrumY -= fulcrumStep;
			if (fulcrumY <= fulcrumY - 3 || fulcrumY >= fulcrumY) {
				fulcrumStep = -fulcrumStep;
			}
		} else {
			fulcrumX = s_nHeroX + 12;
			fulcrumY = s_nHeroY + 12;
		}

		// While an opened prop's icon is shown it replaces face and hand; in the bonus game the
		// hand is swapped for a balance-game image.
		if (headPropIndex == -1) {
			g.drawImage(faceImage[faceFrame], fulcrumX, fulcrumY, Graphics.LEFT | Graphics.TOP);

			if (g_nStage != 20) {
				g.drawImage(handMoveImageCollection[handMoveIndex],
						fulcrumX + 5, fulcrumY + 3, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(balance_marker[0],
						fulcrumX + 5 - 2, fulcrumY + 3, Graphics.LEFT | Graphics.TOP);
			}
		} else {
			g.drawImage(propForHeadCollection[headPropIndex],
					fulcrumX - 5, fulcrumY - 5, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Shows the two burst frames on successive paints, then clears isOksFlag so the burst
	 * plays once per hit.
	 */
	private void drawOks(Graphics g, int x, int y) {
		g.drawImage(oksImage[oksFrame], x, y, Graphics.LEFT | Graphics.TOP);
		oksFrame++;
		if (oksFrame > 1) {
			oksFrame = 0;
			isOksFlag = false;
		}
	}

	/**
	 * Fills the first free prop slot with type propIDType and a frame cycle 0..lastFrame. Story
	 * and endless play use one slot: the box enters at the right edge resting on the ground (y =
	 * 185 - height) and moves left at scroll speed. The bonus game uses twenty slots: the prop
	 * starts just above the screen in one of four random lanes, x 20, 60, 100 or 140, and falls at
	 * scroll speed. With no free slot nothing spawns.
	 */
	private void propInterval(int propIDType, int lastFrame) {
		if (g_nStage == 2 || g_nStage == 26) {
			for (int j = 0; j < 1; j++) {
				if (propTwoArrays[j][3] != -1) {
					continue;
				}
				propTwoArrays[j][3] = 1;
				propTwoArrays[j][2] = propIDType;
				// Width and height come from the prop's own image, so the play images must be
				// loaded before any spawn.
				propTwoArrays[j][6] = propImageCollection[propTwoArrays[j][2]].getWidth();
				propTwoArrays[j][7] = propImageCollection[propTwoArrays[j][2]].getHeight();
				propTwoArrays[j][0] = 176;
				propTwoArrays[j][1] = 175 - propTwoArrays[j][7] + 10;
				propTwoArrays[j][4] = s_nBgMoveSpeed;
				propTwoArrays[j][5] = 0;
				propTwoArrays[j][8] = 0;
				propTwoArrays[j][9] = lastFrame;
				propTwoArrays[j][10] = 0;
				// Upward step used later when the opened prop bounces.
				propTwoArrays[j][11] = -7;
				break;
			}
		} else if (g_nStage == 20) {
			for (int j = 0; j < 20; j++) {
				if (propTwoArraysList[j][3] == -1) {
					propTwoArraysList[j][2] = propIDType;
					propTwoArraysList[j][6] = propImageCollection[propTwoArraysList[j][2]].getWidth();
					propTwoArraysList[j][7] = propImageCollection[propTwoArraysList[j][2]].getHeight();
					propTwoArraysList[j][12] = randomInt(4);
					if (propTwoArraysList[j][12] == 0) {
						propTwoArraysList[j][0] = 20;
					} else if (propTwoArraysList[j][12] == 1) {
						propTwoArraysList[j][0] = 60;
					} else if (propTwoArraysList[j][12] == 2) {
						propTwoArraysList[j][0] = 100;
					} else if (propTwoArraysList[j][12] == 3) {
						propTwoArraysList[j][0] = 140;
					}
					propTwoArraysList[j][1] = -propTwoArraysList[j][7];
					propTwoArraysList[j][3] = 1;
					propTwoArraysList[j][4] = 0;
					propTwoArraysList[j][5] = s_nBgMoveSpeed;
					propTwoArraysList[j][8] = 0;
					propTwoArraysList[j][9] = lastFrame;
					propTwoArraysList[j][10] = 0;
					return;
				}
			}
		}
	}

	/**
	 * Moves and draws the active props. In story and endless play a box in state 0 is drawn
	 * closed, state 1 (struck, while its explosion plays) is not drawn, and state 2 shows the prop
	 * image bouncing once. The slot is freed when the prop is fully past the left edge.
	 */
	private void drawBarrier(Graphics g) {
		if ((g_nStage == 2) || (g_nStage == 26)) {
			for (int j = 0; j < 1; j++) {
				if (propTwoArrays[j][3] != -1) {
					propTwoArrays[j][0] = propTwoArrays[j][0]
							- propTwoArrays[j][4];
					propTwoArrays[j][1] = propTwoArrays[j][1]
							+ propTwoArrays[j][5];

					if (propTwoArrays[j][10] == 0) {
						g.drawImage(propPackageImage, propTwoArrays[j][0],
								propTwoArrays[j][1], Graphics.LEFT | Graphics.TOP);
					} else if (propTwoArrays[j][10] == 2) {
						// Bounce: the prop rises 7 px per frame until it is 18 px or more above
						// rest, then falls back and stops at rest. For a 20 px tall prop resting
						// at 165: 158, 151, 144, then 151, 158, 165.
						propTwoArrays[j][1] += propTwoArrays[j][11];
						if (propTwoArrays[j][1] <= 175 - propTwoArrays[j][7] + 2 - 10) {
							propTwoArrays[j][11] = -propTwoArrays[j][11];
						}
						if (propTwoArrays[j][1] >= 175 - propTwoArrays[j][7] + 10) {
							propTwoArrays[j][11] = 0;
						}

						g.drawImage(propImageCollection[(propTwoArrays[j][2] + propTwoArrays[j][8])],
								propTwoArrays[j][0], propTwoArrays[j][1],
								Graphics.LEFT | Graphics.TOP);
					}

					// The animation frame cycles 0..column 9, so the drawn image is type plus
					// frame.
					propTwoArrays[j][8]++;
					if (propTwoArrays[j][8] > propTwoArrays[j][9]) {
						propTwoArrays[j][8] = 0;
					}

					if (propTwoArrays[j][0] < -propTwoArrays[j][6]) {
						propTwoArrays[j][3] = -1;
					}
				}
			}
		} else if (g_nStage == 20) {
			for (int j = 0; j < 20; j++) {
				if (propTwoArraysList[j][3] != -1) {
					propTwoArraysList[j][0] = propTwoArraysList[j][0]
							+ propTwoArraysList[j][4];
					propTwoArraysList[j][1] = propTwoArraysList[j][1]
							+ propTwoArraysList[j][5];

					g.drawImage(propImageCollection[(propTwoArraysList[j][2] + propTwoArraysList[j][8])],
							propTwoArraysList[j][0], propTwoArraysList[j][1],
							Graphics.LEFT | Graphics.TOP);

					propTwoArraysList[j][8]++;
					if (propTwoArraysList[j][8] > propTwoArraysList[j][9]) {
						propTwoArraysList[j][8] = 0;
					}
					// Bonus props are freed once below y 191, where the ground row begins.
					if (propTwoArraysList[j][1] > 191 && propTwoArraysList[j][3] != -1) {
						propTwoArraysList[j][3] = -1;
					}
				}
			}
		}
	}

	/**
	 * Starts an explosion in the first free of twenty effect slots with frames
	 * picturePhase..frameNumber; if all are busy none starts. Hits on story boxes pass 0..2; bonus
	 * pickups pass 3..1, which shows frame 3 once and ends because 3 already exceeds the last
	 * frame.
	 */
	private void startExplosion(int propInitX, int propInitY,
			int picturePhase, int frameNumber) {
		for (int j = 0; j < 20; j++) {
			if (explosions[j][2] == -1) {
				explosions[j][0] = propInitX;
				explosions[j][1] = propInitY;
				explosions[j][2] = 1;
				explosions[j][3] = picturePhase;
				explosions[j][4] = frameNumber;
				explosions[j][5] = 0;
				break;
			}
		}
	}

	// Only the first active effect is animated; when it ends, an opened box applies its prop.
	private void drawExplosions(Graphics g) {
		// Each frame is held for two paints, so a 0..2 burst lasts six paints. When it ends in
		// story or endless play, the struck box becomes its prop (state 2) and the effect applies:
		// 0 cloud, 1 slower hoop, 2/3/4 meter -1/-2/-3, 5 meter to 0, 6 lightning and shake, 7
		// three jumps, 8/9 meter +1/+3 capped at 15, 10 double speed, 11 flame and shake.
		for (int j = 0; j < 20; j++) {
			if (explosions[j][2] == -1) {
				continue;
			}

			g.drawImage(explodeImageCollection[explosions[j][3]],
					explosions[j][0], explosions[j][1],
					Graphics.LEFT | Graphics.TOP);

			explosions[j][5]++;

			if (explosions[j][5] > 1) {
				explosions[j][3]++;
				explosions[j][5] = 0;
			}

			if (explosions[j][3] > explosions[j][4]) {
				if ((g_nStage == 2) || (g_nStage == 26)) {
					for (int p = 0; p < 1; p++) {
						// Only a slot that is still active counts; if the box has already scrolled
						// away, no effect applies.
						if (propTwoArrays[p][3] == -1) {
							continue;
						}
						propTwoArrays[p][10] = 2;

						switch (propTwoArrays[p][2]) {
						case 0:
							cloudTime = true;
							break;
						case 1:
							animationIntervalTime = 120;
							break;
						case 2:
							beadNumber--;
							if (beadNumber <= 0) {
								beadNumber = 0;
							}
							break;
						case 3:
							beadNumber -= 2;
							if (beadNumber <= 0) {
								beadNumber = 0;
							}
							break;
						case 4:
							beadNumber -= 3;
							if (beadNumber <= 0) {
								beadNumber = 0;
							}
							break;
						case 5:
							beadNumber = 0;
							break;
						case 6:
							isFlashBGFlag = true;
							handMoveIndex = 4;
							handMoveJudgement = true;
							vibrationPattern = 8;
							break;
						case 7:
							jumpStepNumber = 3;
							break;
						case 8:
							beadNumber++;
							if (beadNumber >= 15) {
								beadNumber = 15;
							}
							break;
						case 9:
							beadNumber += 3;
							if (beadNumber >= 15) {
								beadNumber = 15;
							}
							break;
						case 10:
							animationSpeed = true;
							break;
						case 11:
							isBlazeFlag = true;
							acquireTheFlameTime = true;
							handMoveIndex = 4;
							handMoveJudgement = true;
							vibrationPattern = 8;
							break;
						default:
							break;
						}

						// Shows the prop on the hoop's head for ten frames.
						headPropIndex = propTwoArrays[p][2];
						headPropFlag = true;
					}
				}

				explosions[j][2] = -1;
			}
			// Leaves after the first active slot, so queued effects play one at a time in slot
			// order.
			break;
		}
	}

	// Spawns new props depending on the current mode.
	private void spawnProps() {
		// Story spawn happens only when the slot is free, the hoop is on the level's spawn frame
		// and no slow-down runs. A random 0..239 then picks the type from ranges tested in order,
		// and values in no range spawn nothing; for level 1 the ranges cover 87 of 240 values,
		// about a 36% chance per eligible frame.
		if (g_nStage == 2) {
			int propRandom = randomInt(240);
			for (int j = 0; j < 1; j++) {
				if (propTwoArrays[j][3] == -1) {
					// Spawn frame per level: 2, 8, 9 and 11.
					if (level == 1) {
						propSpawnFrame = 2;
					} else if (level == 2) {
						propSpawnFrame = 8;
					} else if (level == 3) {
						propSpawnFrame = 9;
					} else if (level == 4) {
						propSpawnFrame = 11;
					}
					if (hoopFrame == propSpawnFrame && animationIntervalTime == 10) {
						switch (level) {
						case 1:
							if (propRandom >= 5 && propRandom <= 30) {
								propInterval(2, 0);
							} else if (propRandom >= 35 && propRandom <= 50) {
								propInterval(3, 0);
							} else if (propRandom >= 60 && propRandom <= 70) {
								propInterval(0, 0);
							} else if (propRandom >= 80 && propRandom <= 90) {
								propInterval(8, 0);
							} else if (propRandom >= 160 && propRandom <= 170) {
								propInterval(11, 0);
							} else if (propRandom >= 100 && propRandom <= 105) {
								propInterval(4, 0);
							} else if (propRandom >= 130 && propRandom <= 135) {
								propInterval(5, 0);
							}
							break;
						case 2:
							if (propRandom >= 5 && propRandom <= 30) {
								propInterval(2, 0);
							} else if (propRandom >= 35 && propRandom <= 50) {
								propInterval(3, 0);
							} else if (propRandom >= 190 && propRandom <= 200) {
								propInterval(1, 0);
							} else if (propRandom >= 60 && propRandom <= 70) {
								propInterval(0, 0);
							} else if (propRandom >= 80 && propRandom <= 90) {
								propInterval(8, 0);
							} else if (propRandom >= 160 && propRandom <= 170) {
								propInterval(11, 0);
							} else if (propRandom >= 100 && propRandom <= 105) {
								propInterval(4, 0);
							} else if (propRandom >= 130 && propRandom <= 135) {
								propInterval(5, 0);
							} else if (propRandom >= 220 && propRandom <= 228) {
								propInterval(9, 0);
							}
							break;
						case 3:
							if (propRandom >= 5 && propRandom <= 30) {
								propInterval(2, 0);
							} else if (propRandom >= 35 && propRandom <= 50) {
								propInterval(3, 0);
							} else if (propRandom >= 190 && propRandom <= 200) {
								propInterval(1, 0);
							} else if (propRandom >= 60 && propRandom <= 70) {
								propInterval(0, 0);
							} else if (propRandom >= 80 && propRandom <= 90) {
								propInterval(8, 0);
							} else if (propRandom >= 160 && propRandom <= 170) {
								propInterval(11, 0);
							} else if (propRandom >= 100 && propRandom <= 105) {
								propInterval(4, 0);
							} else if (propRandom >= 130 && propRandom <= 135) {
								propInterval(5, 0);
							} else if (propRandom >= 230 && propRandom <= 240) {
								propInterval(6, 0);
							} else if (propRandom >= 210 && propRandom <= 217) {
								propInterval(7, 0);
							} else if (propRandom >= 220 && propRandom <= 228) {
								propInterval(9, 0);
							}
							break;
						case 4:
							if (propRandom >= 0 && propRandom <= 20) {
								propInterval(2, 0);
							} else if (propRandom >= 35 && propRandom <= 50) {
								propInterval(3, 0);
							} else if (propRandom >= 190 && propRandom <= 200) {
								propInterval(1, 0);
							} else if (propRandom >= 60 && propRandom <= 70) {
								propInterval(0, 0);
							} else if (propRandom >= 80 && propRandom <= 90) {
								propInterval(8, 0);
							} else if (propRandom >= 160 && propRandom <= 170) {
								propInterval(11, 0);
							} else if (propRandom >= 100 && propRandom <= 105) {
								propInterval(4, 0);
							} else if (propRandom >= 130 && propRandom <= 135) {
								propInterval(5, 0);
							} else if (propRandom >= 230 && propRandom <= 240) {
								propInterval(6, 0);
							} else if (propRandom >= 210 && propRandom <= 217) {
								propInterval(7, 0);
							} else if (propRandom >= 220 && propRandom <= 228) {
								propInterval(9, 0);
							} else if (propRandom >= 22 && propRandom <= 30) {
								propInterval(10, 0);
							}
							break;
						default:
							break;
						}
					}
				}
			}
		} else if (g_nStage == 26) {
			// Endless uses the same checks on hoop frame 2, with the level-4 ranges.
			int propRandom = randomInt(240);
			for (int j = 0; j < 1; j++) {
				if (propTwoArrays[j][3] == -1 && hoopFrame == 2
						&& animationIntervalTime == 10) {
					if (propRandom >= 0 && propRandom <= 20) {
						propInterval(2, 0);
					} else if (propRandom >= 35 && propRandom <= 50) {
						propInterval(3, 0);
					} else if (propRandom >= 190 && propRandom <= 200) {
						propInterval(1, 0);
					} else if (propRandom >= 60 && propRandom <= 70) {
						propInterval(0, 0);
					} else if (propRandom >= 80 && propRandom <= 90) {
						propInterval(8, 0);
					} else if (propRandom >= 160 && propRandom <= 170) {
						propInterval(11, 0);
					} else if (propRandom >= 100 && propRandom <= 105) {
						propInterval(4, 0);
					} else if (propRandom >= 130 && propRandom <= 135) {
						propInterval(5, 0);
					} else if (propRandom >= 230 && propRandom <= 240) {
						propInterval(6, 0);
					} else if (propRandom >= 210 && propRandom <= 217) {
						propInterval(7, 0);
					} else if (propRandom >= 220 && propRandom <= 228) {
						propInterval(9, 0);
					} else if (propRandom >= 22 && propRandom <= 30) {
						propInterval(10, 0);
					}
				}
			}
		} else if (g_nStage == 20) {
			// Bonus: every fallingPropTime frames a random 0..469 picks one of fourteen types.
			// Ranges are tested in order, so a value in two of them spawns the first: 140 spawns
			// type 5, 188 type 4 and 175 type 11.
			propTime++;
			if (propTime >= fallingPropTime) {
				int propRandom = randomInt(470);
				for (int j = 0; j < 20; j++) {
					if (propTwoArraysList[j][3] != -1) {
						continue;
					}
					if (propRandom >= 5 && propRandom <= 25) {
						propInterval(2, 0);
					} else if (propRandom >= 40 && propRandom <= 50) {
						propInterval(3, 0);
					} else if (propRandom >= 70 && propRandom <= 120) {
						propInterval(8, 0);
					} else if (propRandom >= 135 && propRandom <= 150) {
						propInterval(5, 0);
					} else if (propRandom >= 155 && propRandom <= 158) {
						propInterval(6, 0);
					} else if (propRandom >= 130 && propRandom <= 180) {
						propInterval(11, 0);
					} else if (propRandom >= 185 && propRandom <= 190) {
						propInterval(4, 0);
					} else if (propRandom >= 170 && propRandom <= 220) {
						propInterval(7, 0);
					} else if (propRandom >= 223 && propRandom <= 280) {
						propInterval(9, 0);
					} else if (propRandom >= 285 && propRandom <= 350) {
						propInterval(10, 0);
					} else if (propRandom >= 355 && propRandom <= 370) {
						propInterval(12, 0);
					} else if (propRandom >= 375 && propRandom <= 400) {
						propInterval(13, 0);
					} else if (propRandom >= 415 && propRandom <= 440) {
						propInterval(14, 0);
					} else if (propRandom >= 445 && propRandom <= 460) {
						propInterval(15, 0);
					}
					// At most one spawn per attempt; the loop only makes sure a slot is free
					// before propInterval picks it.
					break;
				}
				propTime = 0;
			}
		}
	}

	/**
	 * Called on each hit in the window. A closed box (state 0) counts as struck when its left edge
	 * lies within the hoop's 46 px width and its top is within 46 px of the hoop's top, above or
	 * below. It is then hidden (state 1) and a three-frame explosion starts in its place, whose end
	 * applies the prop.
	 */
	private void checkPlayerCollision() {
		for (int j = 0; j < 1; j++) {
			if (propTwoArrays[j][3] != -1 && propTwoArrays[j][10] == 0) {
				int propX = propTwoArrays[j][0];
				int propY = propTwoArrays[j][1];
				if (s_nHeroX + 46 >= propX && s_nHeroX <= propX
						&& (s_nHeroY + 46 >= propY && s_nHeroY <= propY
								|| s_nHeroY <= propY + 46 && s_nHeroY >= propY)) {
					propTwoArrays[j][10] = 1;
					startExplosion(propTwoArrays[j][0], propTwoArrays[j][1], 0, 2);
				}
			}
		}
	}

	// Collision between the hoop and the falling props of the bonus game.
	private void catchFallingProps() {
		// Runs in run() before paint on each bonus frame. A prop is caught when it overlaps a 22
		// px box at the fulcrum, using the prop's width across; catching plays the sound, shows a
		// one-frame burst and the reaction bubble, applies the prop and frees its slot.
		for (int j = 0; j < 20; j++) {
			if (propTwoArraysList[j][3] != -1) {
				int propX = propTwoArraysList[j][0];
				int propY = propTwoArraysList[j][1];
				int propWidth = propTwoArraysList[j][6];
				if ((fulcrumX + 22 >= propX && fulcrumX <= propX
						|| fulcrumX <= propX + propWidth && fulcrumX >= propX)
						&& (fulcrumY + 22 >= propY && fulcrumY <= propY
								|| fulcrumY <= propY + 22 && fulcrumY >= propY)) {
					if (m_bSoundOpen) {
						playMusic();
					}
					startExplosion(propTwoArraysList[j][0],
							propTwoArraysList[j][1], 3, 1);
					talkFlag = true;

					// Types 2, 3, 4, 5, 7 and 10, 12..15 lower the meter; 6, 8, 9 and 11 raise it.
					// There is no cap at 15 here, so reaching 16 fails the level (stage 4).
					switch (propTwoArraysList[j][2]) {
					case 2:
					case 7:
					case 10:
					case 15:
						beadNumber--;
						if (beadNumber <= 0) {
							beadNumber = 0;
						}
						// The first bubble index is 0 when the meter falls and 1 when it rises;
						// the second grows with the amount (0 for one, 1 for two, 2 for three) and
						// is 3 for a reset to 0.
						bubbleIndex = 0;
						bubbleAmountIndex = 0;
						break;
					case 3:
					case 13:
					case 14:
						beadNumber -= 2;
						if (beadNumber <= 0) {
							beadNumber = 0;
						}
						bubbleIndex = 0;
						bubbleAmountIndex = 1;
						break;
					case 4:
					case 12:
						beadNumber -= 3;
						if (beadNumber <= 0) {
							beadNumber = 0;
						}
						bubbleIndex = 0;
						bubbleAmountIndex = 2;
						break;
					case 5:
						beadNumber = 0;
						bubbleIndex = 0;
						bubbleAmountIndex = 3;
						break;
					case 6:
					case 8:
						beadNumber++;
						if (beadNumber >= 16) {
							g_nStage = 4;
						}
						bubbleIndex = 1;
						bubbleAmountIndex = 0;
						break;
					case 9:
					case 11:
						beadNumber += 3;
						if (beadNumber >= 16) {
							g_nStage = 4;
						}
						bubbleIndex = 1;
						bubbleAmountIndex = 2;
						break;
					default:
						break;
					}

					propTwoArraysList[j][3] = -1;
				}
			}
		}
	}

	/**
	 * Combo marker above the hoop, alternating two frames.
	 */
	private void drawCsEffect(Graphics g) {
		g.drawImage(csImageCollection[csFrame], s_nHeroX + 19, s_nHeroY - 24 - 5,
				Graphics.LEFT | Graphics.TOP);
		csFrame++;
		if (csFrame >= 2) {
			csFrame = 0;
		}
	}

	/**
	 * Lightning bolt of prop 6: alternates two frames and after three full cycles clears
	 * isFlashBGFlag, which also ends the background flash drawn in paint.
	 */
	private void drawLevin(Graphics g) {
		g.drawImage(flashImageCollection[flashFrame], s_nHeroX + 5,
				s_nHeroY - 55, Graphics.LEFT | Graphics.TOP);

		flashFrame++;

		if (flashFrame > 1) {
			flashFrame = 0;
			flashTwinkleTimes++;
		}

		if (flashTwinkleTimes > 2) {
			flashTwinkleTimes = 0;
			isFlashBGFlag = false;
		}
	}

	/**
	 * Reaction bubble: bubbleImage gives the frame and bubbleAmountImage the picture beside it;
	 * talkFlag is cleared after three paints.
	 */
	private void drawBubble(Graphics g, byte frameIndex,
			byte amountIndex, int faceX, int faceY) {
		g.drawImage(bubbleImage[frameIndex], faceX, faceY, Graphics.LEFT | Graphics.TOP);
		g.drawImage(bubbleAmountImage[amountIndex], faceX + 12, faceY,
				Graphics.LEFT | Graphics.TOP);

		talkTimeFrame++;

		if (talkTimeFrame > 2) {
			talkFlag = false;
			talkTimeFrame = 0;
		}
	}

	/**
	 * Draws the balance game: backdrop, a table and its mirror image, the two side figures, the
	 * tilt frame for balancePhase, the centre face with its indicator, and the instruction line.
	 */
	private void drawSmallGameUI(Graphics g) {
		g.setFont(smallFont);

		g.drawImage(balance_bg, 0, 0 + 30, Graphics.LEFT | Graphics.TOP);
		g.drawImage(balance_table, 0 + 20, 0 + 50, Graphics.LEFT | Graphics.TOP);

		g.drawRegion(balance_table, 0, 0, 45, 104, Sprite.TRANS_MIRROR,
				0 + 111, 0 + 50, Graphics.LEFT | Graphics.TOP);

		g.drawImage(sideFigureImage[sideFigurePose], 0 + 9, 0 + 95, Graphics.LEFT | Graphics.TOP);
		g.drawRegion(sideFigureImage[sideFigurePose], 0, 0,
				11, 17, Sprite.TRANS_MIRROR, 0 + 156, 0 + 95,
				Graphics.LEFT | Graphics.TOP);
		drawOutlinedText(g, "\u5e73\u8861\u5ea6\u6e38\u620f", 0 + 2, 0 + 17);

		// Phases 0..7 use their own images directly.
		if (balancePhase >= 0 && balancePhase <= 7) {
			g.drawImage(balanceGame[balancePhase], 0 + 12, 0 + 50, Graphics.LEFT | Graphics.TOP);
		} else if (balancePhase >= 8 && balancePhase <= 14) {
			// phases 8..14 mirror the frames of phases 6..0
			switch (balancePhase) {
			case 8:
				g.drawRegion(balanceGame[6], 0, 0, 151, 110,
						Sprite.TRANS_MIRROR, 0 + 12, 0 + 50, Graphics.LEFT | Graphics.TOP);
				break;
			case 9:
				g.drawRegion(balanceGame[5], 0, 0, 151, 110,
						Sprite.TRANS_MIRROR, 0 + 12, 0 + 50, Graphics.LEFT | Graphics.TOP);
				break;
			case 10:
				g.drawRegion(balanceGame[4], 0, 0, 151, 110,
						Sprite.TRANS_MIRROR, 0 + 12, 0 + 50, Graphics.LEFT | Graphics.TOP);
				break;
			case 11:
				g.drawRegion(balanceGame[3], 0, 0, 151, 110,
						Sprite.TRANS_MIRROR, 0 + 12, 0 + 50, Graphics.LEFT | Graphics.TOP);
				break;
			case 12:
				g.drawRegion(balanceGame[2], 0, 0, 151, 110,
						Sprite.TRANS_MIRROR, 0 + 12, 0 + 50, Graphics.LEFT | Graphics.TOP);
				break;
			case 13:
				g.drawRegion(balanceGame[1], 0, 0, 151, 110,
						Sprite.TRANS_MIRROR, 0 + 12, 0 + 50, Graphics.LEFT | Graphics.TOP);
				break;
			case 14:
				g.drawRegion(balanceGame[0], 0, 0, 151, 110,
						Sprite.TRANS_MIRROR, 0 + 12, 0 + 50, Graphics.LEFT | Graphics.TOP);
				break;
			}
		}

		// balanceIndicator picks the indicator: 1 for a wide swing, 0 for a middling one, 2 for
		// a narrow one; see run().
		g.drawImage(faceImage[0], 74, 90, Graphics.LEFT | Graphics.TOP);
		g.drawImage(balance_marker[balanceIndicator], 77, 94, Graphics.LEFT | Graphics.TOP);

		g.setColor(255, 255, 255);
		g.drawString("\u6c34\u5e73\u4f4d\u7f6e\u65f6\u63095\u952e.", (176 - smallFont
				.stringWidth("\u6c34\u5e73\u4f4d\u7f6e\u65f6\u63095\u952e.")) / 2, 190,
				Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Counts down one per paint and draws the text for that span. At -12 it starts a play-mode
	 * load; for a new story stateFlag is 0, so that load ends in practice. From 79 the switch
	 * comes after 91 paints.
	 */
	private void drawSmallGameTime(Graphics g) {
		countDown--;
		if (countDown <= 79 && countDown >= 70) {
			drawOutlinedText(g, "\u51c6  \u5907  \u5f00  \u59cb",
					(176 - smallFont.stringWidth("\u51c6  \u5907  \u5f00  \u59cb")) / 2, 110);
		} else if (countDown > 0 && countDown < 70) {
			drawOutlinedText(g, "\u65f6\u95f4:" + countDown,
					171 - smallFont.stringWidth("\u65f6\u95f4:" + countDown), 17);
		}

		if (countDown <= 0 && countDown > -10) {
			g.setColor(255, 140, 0);
			g.drawRect(18, 183, 140, 34);
			g.setColor(255, 239, 108);
			g.fillRect(19, 184, 139, 33);
			drawOutlinedText(g, "\u521d\u59cb\u5e73\u8861\u5ea6\u6263\u9664:" + beadNumber,
					(176 - smallFont.stringWidth("\u521d\u59cb\u5e73\u8861\u5ea6\u6263\u9664:" + beadNumber)) / 2, 193);
		} else if (countDown <= -12) {
			g_nLoadMode = 1;
			g_nStage = 6;
			countDown = 99;
		}
	}

	/**
	 * Level map. The title image grows over three frames, wayIndex advancing every second paint,
	 * and then the season name is drawn. Lanterns of earlier levels use mapLanterns[0] and the
	 * current level's lantern blinks between images 1 and 2.
	 */
	private void drawSeasonMap(Graphics g) {
		g.setFont(smallFont);

		String[] seasons = new String[] { "\u6625", "\u590f", "\u79cb", "\u51ac" };

		g.drawImage(seasonMap, 0 + 7, 0 + 50 + 7, Graphics.LEFT | Graphics.TOP);

		g.drawImage(wayMap[wayIndex], 0 + 88, 0 + 36, Graphics.TOP | Graphics.HCENTER);

		lanternsTime++;

		if (lanternsTime > 1) {
			if (wayIndex < 2) {
				wayIndex++;
			}
			lanternsTime = 0;
		}

		if (wayIndex == 2) {
			// seasons[level - 1] needs level 1..4.
			drawOutlinedText(g, seasons[level - 1] + "\u4e4b\u56fd", (176 - smallFont
					.stringWidth("\u6625\u4e4b\u56fd")) / 2, 0 + 38 + 6);
		}

		switch (level) {
		case 1:
			g.drawImage(mapLanterns[1 + lanternsFrame], 0 + 50,
					0 + 110 + 10, Graphics.LEFT | Graphics.TOP);
			break;
		case 2:
			g.drawImage(mapLanterns[0], 0 + 50, 0 + 110 + 10, Graphics.LEFT | Graphics.TOP);
			g.drawImage(mapLanterns[1 + lanternsFrame], 0 + 47 + 50,
					0 + 102 + 10, Graphics.LEFT | Graphics.TOP);
			break;
		case 3:
			g.drawImage(mapLanterns[0], 0 + 50, 0 + 110 + 10, Graphics.LEFT | Graphics.TOP);
			g.drawImage(mapLanterns[0], 0 + 47 + 50, 0 + 102 + 10, Graphics.LEFT | Graphics.TOP);
			g.drawImage(mapLanterns[1 + lanternsFrame], 0 + 78 + 50,
					0 + 100 + 10, Graphics.LEFT | Graphics.TOP);
			break;
		case 4:
			g.drawImage(mapLanterns[0], 0 + 50, 0 + 110 + 10, Graphics.LEFT | Graphics.TOP);
			g.drawImage(mapLanterns[0], 0 + 47 + 50, 0 + 102 + 10, Graphics.LEFT | Graphics.TOP);
			g.drawImage(mapLanterns[0], 0 + 78 + 50, 0 + 100 + 10, Graphics.LEFT | Graphics.TOP);
			g.drawImage(mapLanterns[1 + lanternsFrame], 104,
					0 + 125 - 36, Graphics.LEFT | Graphics.TOP);
			break;
		default:
			break;
		}

		lanternsFrame++;
		if (lanternsFrame > 1) {
			lanternsFrame = 0;
		}
	}

	/**
	 * Clears to black, then draws the screen for g_nStage. Several cases also advance timers and
	 * change g_nStage, so the next frame's logic already runs under the new screen.
	 */
	public final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 176, 220);

		switch (g_nStage) {
		// Logo reveal: a square clip centred at (88, 110) grows 10 px per frame; once it would
		// exceed 176 px, at frame 18, the splash follows.
		case -3:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 176, 220);
			g_nLogoFrame++;
			if ((g_nLogoFrame * 5 * 2) > 176) {
				g_nStage = -2;
				return;
			}
			try {
				// The logo is read from its resource on each frame of the reveal; a read error
				// just leaves that frame blank.
				Image logo = Image.createImage("/logo/logo1.png");
				g.setClip(88 - 5 * g_nLogoFrame, 110 - 5 * g_nLogoFrame,
						g_nLogoFrame * 5 * 2, g_nLogoFrame * 5 * 2);
				g.drawImage(logo, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
			} catch (IOException e) {
			}
			break;
		// Splash for ten frames, or until any key (see keyPressed), then loading.
		case -2:
			splashFrame++;
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 176, 220);
			try {
				g.drawImage(Image.createImage("/logo/yidonglogo1.png"), 25, 55,
						Graphics.LEFT | Graphics.TOP);
			} catch (Exception e) {
			}

			if (splashFrame >= 10) {
				g_nStage = -1;
				splashFrame = 0;
			}
			break;
		// First load, in menu mode because g_nLoadMode starts at 0; run() performs its steps.
		case -1:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 220);
			drawLoading(g);
			break;
		// Title screen; a soft key or fire opens the main menu.
		case 0:
			g.drawImage(menuImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(loadImage("/word.png"), 39, 210, Graphics.LEFT | Graphics.TOP);
			onDrawLoadIcon(g, (byte) 1);
			break;
		case 1:
			drawSmallGameUI(g);
			drawSmallGameTime(g);
			break;
		// Story play. Drawing order sets layering: sky, optional flash fill, scenery, meter,
		// ground, props, explosions, hoop, then face and hand on top.
		case 2:
			g.setFont(smallFont);
			g.setColor(255, 255, 255);
			onDrawSky(g);
			if (isFlashBGFlag) {
				if (flashFrame == 0) {
					g.setColor(255, 255, 255);
				} else {
					g.setColor(0, 0, 0);
				}
				g.fillRect(0, 0, 176, 220);
			}
			onDrawTree(g);
			onDrawDecoration(g);
			onDrawBeadBar(g);
			onDrawField(g);
			drawBarrier(g);
			drawExplosions(g);
			onDrawHero(g);
			onDrawFace(g);
			// Combo marker after five hits in a row.
			if (attackTimes >= 5) {
				drawCsEffect(g);
			}
			if (isFlashBGFlag) {
				drawLevin(g);
			}

			// Sparkle roll, held by the effectTriggered latch: seasons 0, 1 and 3 roll only during
			// weather 1, season 2 at any time. The spot image is 1, 2 or 0 by season.
			switch (seasonIndex) {
			case 0:
			case 1:
				if (!effectTriggered && weather == 1) {
					effectChance = (byte) randomInt(4);
					effectTriggered = true;
				}
				if (effectChance == 1) {
					spotFrame = 1;
					drawSparkles(g);
				}
				break;
			case 2:
				if (!effectTriggered) {
					effectChance = (byte) randomInt(4);
					effectTriggered = true;
				}
				if (effectChance == 1) {
					spotFrame = 2;
					drawSparkles(g);
				}
				break;
			case 3:
				if (!effectTriggered && weather == 1) {
					effectChance = (byte) randomInt(4);
					effectTriggered = true;
				}
				if (effectChance == 1) {
					spotFrame = 0;
					drawSparkles(g);
				}
				break;
			default:
				break;
			}
			break;
		// Story failure screen: -6 retries the level from its map, -7 returns to the menu.
		case 4:
			for (int j = 0; j < over.length; j++) {
				if (over[j] == null) {
					over[j] = loadImage("/ingame/over" + j + ".png");
				}
			}
			if (overMaskImage == null) {
				overMaskImage = loadImage("/ingame/overRay.png");
			}
			g.setFont(smallFont);
			g.drawImage(overMaskImage, 0, 40, Graphics.LEFT | Graphics.TOP);
			g.drawImage(over[overFrame], 33, 48, Graphics.LEFT | Graphics.TOP);
			overSubFrame++;
			if (overSubFrame > 2) {
				overFrame++;
				if (overFrame > 1) {
					overFrame = 0;
				}
				overSubFrame = 0;
			}
			drawOutlinedText(g, "\u5931    \u8d25    \u4e86", (176 - smallFont
					.stringWidth("\u5931    \u8d25    \u4e86")) / 2, 20);
			g.setColor(255, 255, 255);
			g.drawString("\u662f\u5426\u91cd\u65b0\u7ee7\u7eed\u672c\u5173", (176 - smallFont
					.stringWidth("\u662f\u5426\u91cd\u65b0\u7ee7\u7eed\u672c\u5173")) / 2, 180,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("\u662f", 5, 202, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u5426", 171 - smallFont.stringWidth("\u5426"), 202,
					Graphics.LEFT | Graphics.TOP);
			break;
		// Ending: the picture slides in from x 156 at 4 px per frame until it passes -52, about 52
		// frames. Then the caption appears and two stars twinkle: they show for one blink cycle,
		// stay hidden for five, and come back at new random places.
		case 5:
			if (winImage == null) {
				winImage = loadImage("/ingame/win.png");
			}
			g.setFont(smallFont);

			g.drawImage(winImage, winImageX, 0 + 20, Graphics.LEFT | Graphics.TOP);

			if (winImageX > -52) {
				winImageX -= 4;
			} else {
				drawOutlinedText(g, "\u6210    \u529f    \u4e86", (176 - smallFont
						.stringWidth("\u6210    \u529f    \u4e86")) / 2, 0 + 2);

				g.drawImage(winAnima[eyeFrame], 78, 0 + 122, Graphics.LEFT | Graphics.TOP);

				if (startStarFlag) {
					g.drawImage(winImageCollection[eyeIndex + eyeFrame], starX[0],
							starY[0], Graphics.LEFT | Graphics.TOP);
					g.drawImage(winImageCollection[eyeIndex + 2 + eyeFrame],
							starX[1], starY[1], Graphics.LEFT | Graphics.TOP);
				}

				eyeFrame++;

				if (eyeFrame > 1) {
					startStarFlag = false;
					startStarCount++;
					if (startStarCount > 5) {
						starX[0] = randomInt(170);
						starY[0] = randomInt(180);
						starX[1] = randomInt(170);
						starY[1] = randomInt(180);
						startStarCount = 0;
						startStarFlag = true;
					}
					eyeFrame = 0;
				}
			}

			talkWord = new String[] { "\u5988\u5988, \u6211\u53ef\u627e\u5230\u4f60", "\u4e86. ",
					"\u5b69\u5b50, \u6211\u4e5f\u597d\u60f3\u4f60", "\u554a. ",
					"\u5170\u5170, \u4f60\u957f\u5927\u4e86, ", "\u4f60\u7684\u8fd9\u6b21\u65c5\u884c\u5b66",
					"\u5230\u4e86\u5f88\u591a\u4e1c\u897f\u5427", ". ",
					"\u662f\u554a, \u6211\u4e5f\u89c9\u5f97\u957f", "\u5927\u4e86, \u8fd9\u6b21\u65c5\u884c\u771f",
					"\u4e0d\u5bb9\u6613\u5462, \u4e0d\u8fc7\u771f", "\u7684\u953b\u70bc\u4e86\u81ea\u5df1\u7684",
					"\u610f\u5fd7\u529b. \u6700\u540e\u627e\u5230", "\u5988\u5988\u771f\u7684\u597d\u9ad8\u5174.",
					"\u60a8\u7684\u94c1\u73af\u4e00\u8def\u4e0a", "\u4e5f\u7ecf\u5386\u4e86\u5f88\u591a, \u54b1",
					"\u4eec\u8981\u597d\u597d\u7684\u73cd\u85cf", "\u5b83\u554a. ",
					"\u5bf9, \u8fd8\u8981\u611f\u8c22\u94c1\u73af", "\u4e00\u8def\u4e0a\u7684\u966a\u4f34\u5462.",
					"\u54c8. . \u56de\u5bb6\u5403\u996d\u5427! ", " " };

			// Picks the portrait for each line pair from talkIndex.
			if (talkIndex != 0 && talkIndex != 1 && (talkIndex < 8 || talkIndex > 17)) {
				if ((talkIndex >= 2) && (talkIndex <= 7) || (talkIndex == 18)
						|| (talkIndex == 19)) {
					talkFace = 2;
				} else {
					talkFace = 1;
				}
			} else {
				talkFace = 0;
			}

			g.drawImage(talkImage2[talkFace], 3, 0 + 177, Graphics.LEFT | Graphics.TOP);

			if (talkFace == 0) {
				g.drawImage(talkImage3[1], 8, 0 + 188, Graphics.LEFT | Graphics.TOP);
			}

			g.setColor(255, 255, 255);
			g.drawImage(talkImage, 0 + 52, 0 + 173, Graphics.LEFT | Graphics.TOP);

			// Two lines per page; talkWord has an even length so talkIndex + 1 stays in range.
			g.drawString(talkWord[talkIndex], 0 + 52 + 5, 0 + 173 + 6, Graphics.LEFT | Graphics.TOP);
			g.drawString(talkWord[talkIndex + 1], 0 + 52 + 5, 0 + 203 - 4,
					Graphics.LEFT | Graphics.TOP);
			break;
		// Play or menu load; run() performs the steps.
		case 6:
			drawLoading(g);
			break;
		case 7:
			menuUI(g);
			onDrawLoadIcon(g, (byte) 1);
			break;
		// Help text, reached from the main menu (8) or either pause menu (23, 29).
		case 8:
		case 23:
		case 29:
			g.setColor(255, 255, 255);
			g.setFont(smallFont);
			g.drawString("[\u6e38\u620f\u8bf4\u660e]", 5, 5, Graphics.LEFT | Graphics.TOP);
			g.drawString("1. \u60c5\u8282\u6a21\u5f0f: ", 5, 5 + 16, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u6e38\u620f\u5206\u56db\u5173, \u6bcf\u5173\u5206\u4e3a", 5, 5 + 16 * 2,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("\u5192\u9669\u6e38\u620f\u548c\u52a0\u5206\u6e38\u620f. ", 5, 5 + 16 * 3,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("2.\u65e0\u9650\u6a21\u5f0f: ", 5, 5 + 16 * 4, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u6ca1\u6709\u5173\u5361, \u76ee\u6807\u5c31\u662f\u4e3a", 5, 5 + 16 * 5,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("\u4e86\u5f97\u5230\u6700\u9ad8\u5206. ", 5, 5 + 16 * 6, Graphics.LEFT | Graphics.TOP);
			g.drawString("[\u6309\u952e\u8bf4\u660e]", 5, 5 + 16 * 7, Graphics.LEFT | Graphics.TOP);
			g.drawString("1.\u5192\u9669\u6e38\u620f: ", 5, 5 + 16 * 8, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u5728\u6b63\u786e\u7684\u4f4d\u7f6e\u63095\u952e.", 5, 5 + 16 * 9,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("2.\u52a0\u5206\u6e38\u620f: ", 5, 5 + 16 * 10, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u63095\u952e\u63a7\u5236\u5de6\u53f3\u79fb\u52a8.", 5, 5 + 16 * 11,
					Graphics.LEFT | Graphics.TOP);

			onDrawLoadIcon(g, (byte) 2);
			break;
		// About screen.
		case 9:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 176, 220);
			try {
				g.drawImage(Image.createImage("/logo/about_176_208_B.png"), 40, 53,
						Graphics.LEFT | Graphics.TOP);
			} catch (Exception e) {
			}
			onDrawLoadIcon(g, (byte) 2);
			break;
		// Pause drawn over the standing scene. Ground and shrubs do not scroll and drawBarrier
		// draws nothing here, since both act only on the play screens.
		case 10:
			onDrawSky(g);
			onDrawTree(g);
			onDrawDecoration(g);
			onDrawBeadBar(g);
			onDrawField(g);
			drawBarrier(g);
			drawExplosions(g);
			onDrawHero(g);
			onDrawFace(g);
			g.setFont(smallFont);
			g.drawImage(pauseMenuImage, 32, 38, Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuStrImage[6], 58, 50 + 1 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuStrImage[1], 58, 50 + 2 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuStrImage[3], 58, 50 + 3 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuStrImage[5], 58, 50 + 4 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
			// Pause rows 1..4 hold four entries; the arrow sits on row menuIndex + 1.
			switch (menuIndex) {
			case 0:
				g.drawImage(menuSelectArrowImage, 10, 50 + 1 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
				break;
			case 1:
				g.drawImage(menuSelectArrowImage, 10, 50 + 2 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
				break;
			case 2:
				g.drawImage(menuSelectArrowImage, 10, 50 + 3 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
				break;
			case 3:
				g.drawImage(menuSelectArrowImage, 10, 50 + 4 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
				break;
			default:
				break;
			}
			onDrawLoadIcon(g, (byte) 1);
			break;
		// Sound options, reached from the menu or either pause menu; the setting in force is drawn
		// outlined. The step store is read on each paint, and an extra line is shown only when a
		// level to resume is stored; '#' clears it.
		case 11:
		case 24:
		case 30:
			g.setFont(smallFont);
			g.setColor(255, 255, 255);
			g.drawString("\u6e38 \u620f \u97f3 \u6548:", (176 - smallFont
					.stringWidth("\u6e38 \u620f \u97f3 \u6548:")) / 2, 57, Graphics.LEFT | Graphics.TOP);

			g.drawString("\u5f00", 58 - smallFont.stringWidth("\u5f00"), 126,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("\u5173", (58 - smallFont.stringWidth("\u5173")) * 3 - 20, 126,
					Graphics.LEFT | Graphics.TOP);

			if (m_bSoundOpen) {
				drawOutlinedText(g, "\u5f00", 58 - smallFont.stringWidth("\u5f00"), 126);
			} else {
				drawOutlinedText(g, "\u5173", (58 - smallFont.stringWidth("\u5173")) * 3 - 20, 126);
			}

			try {
				stepStore = RecordStore.openRecordStore("PushLoopS60Step", true);
				if (stepStore.getNumRecords() == 0) {
					initStepRecordStore();
				}
				m_nStep = stepStore.getRecord(1);
				if (m_nStep[0] != 1) {
					g.setColor(255, 255, 255);
					g.drawString("\u6309#\u952e\u5220\u9664\u5173\u5361\u8bb0\u5f55", 88, 160,
							Graphics.TOP | Graphics.HCENTER);
				}
				stepStore.closeRecordStore();
			} catch (Exception e) {
				System.out.println("GAME_MODE_OPTION is Exception:"
						+ e.getMessage());
			}

			onDrawLoadIcon(g, (byte) 2);
			break;
		// Top five, names on the left and scores in a fixed column.
		case 12:
			g.setFont(smallFont);
			drawOutlinedText(g, "\u65e0\u9650\u6a21\u5f0f\u6392\u884c\u699c", (176 - smallFont
					.stringWidth("\u65e0\u9650\u6a21\u5f0f\u6392\u884c\u699c")) / 2, 0 + 20);

			g.setColor(255, 255, 255);
			g.setFont(largeFont);
			for (int pRanking = 0; pRanking < 5; pRanking++) {
				g.drawString(m_strRankPlayerName[pRanking],
						(88 - largeFont.stringWidth(m_strRankPlayerName[pRanking])) / 2 + 10,
						55 + pRanking * (largeFont.getHeight() + 5), Graphics.LEFT | Graphics.TOP);
				g.drawString(String.valueOf(m_nRankPlayerScore[pRanking]),
						(88 - largeFont.stringWidth("ABCDE")) * 2 - 5 + 30,
						55 + pRanking * (largeFont.getHeight() + 5), Graphics.LEFT | Graphics.TOP);
			}
			onDrawLoadIcon(g, (byte) 2);
			break;
		// Name entry: the name is split into five one-character strings drawn 15 px apart, and the
		// rectangle marks m_nNameIndex.
		case 13: {
			g.setFont(largeFont);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 220);
			int nameX = largeFont.stringWidth("\u8f93\u5165\u59d3\u540d") + 5;
			g.setColor(255, 250, 0);
			String name = new String(m_nNameBytes);
			g.drawString("\u606d   \u559c", (176 - largeFont.stringWidth("\u606d  \u559c")) / 2, 30,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("\u60a8  \u6709  \u65b0  \u7684  \u8bb0  \u5f55",
					(176 - largeFont.stringWidth("\u60a8  \u6709  \u65b0  \u7684  \u8bb0  \u5f55")) / 2, 60,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("\u672c \u6b21 \u5f97 \u5206:" + score,
					(176 - largeFont.stringWidth("\u672c \u6b21 \u5f97 \u5206:" + score)) / 2, 100,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("\u8f93\u5165\u59d3\u540d:", 5, 140, Graphics.LEFT | Graphics.TOP);
			m_strName_0 = name.substring(0, 1);
			g.drawString(m_strName_0, 10 + nameX, 140, Graphics.LEFT | Graphics.TOP);
			m_strName_1 = name.substring(1, 2);
			g.drawString(m_strName_1, 25 + nameX, 140, Graphics.LEFT | Graphics.TOP);
			m_strName_2 = name.substring(2, 3);
			g.drawString(m_strName_2, 40 + nameX, 140, Graphics.LEFT | Graphics.TOP);
			m_strName_3 = name.substring(3, 4);
			g.drawString(m_strName_3, 55 + nameX, 140, Graphics.LEFT | Graphics.TOP);
			m_strName_4 = name.substring(4);
			g.drawString(m_strName_4, 70 + nameX, 140, Graphics.LEFT | Graphics.TOP);
			g.setColor(255, 255, 255);
			g.drawRect(10 + nameX + 15 * m_nNameIndex - 2, 138, 16, largeFont.getHeight());
			g.drawString("\u6309\u4e0a\u4e0b\u952e\u9009\u62e9\u5b57\u6bcd", 20, 185,
					Graphics.LEFT | Graphics.TOP);
			onDrawLoadIcon(g, (byte) 1);
			break;
		}
		// Practice: the usual scenery without props or meter, the count of presses left, and a
		// figure whose pose changes in the hit window. Hand position is set after it is drawn, so
		// each change shows on the next frame.
		case 14:
			g.setFont(smallFont);
			onDrawSky(g);
			onDrawTree(g);
			onDrawDecoration(g);
			onDrawField(g);
			onDrawHero(g);
			onDrawFace(g);
			drawOutlinedText(g, "\u7ec3\u4e60\u6b21\u6570: " + practice, (176 - smallFont
					.stringWidth("\u7ec3\u4e60\u6b21\u6570: " + practice)) / 2, 0 + 10);
			g.drawImage(bodyImage[smallManImageFrame], s_nHeroX, s_nHeroY - 20,
					Graphics.LEFT | Graphics.TOP);
			g.drawImage(handImage, smallManHandX, smallManHandY, Graphics.LEFT | Graphics.TOP);

			if (hoopFrame == 1 || hoopFrame == 2) {
				smallManImageFrame = 1;
				smallManHandX = s_nHeroX + 5;
				smallManHandY = s_nHeroY - 20 - 15;
				g.drawImage(cueImage, s_nHeroX + 30, s_nHeroY - 20 - 20,
						Graphics.LEFT | Graphics.TOP);
			} else {
				smallManImageFrame = 0;
				smallManHandX = s_nHeroX + 15;
				smallManHandY = s_nHeroY - 20 - 25;
			}
			break;
		// Story intro page; confirm opens the dialogue.
		case 15: {
			g.setFont(smallFont);
			g.setColor(0xFFD700);

			String[] message = new String[] { "\u4e00\u5929, \u5170\u5170\u548c\u5988\u5988\u6765\u5230",
					"\u4e86' \u6625\u4e4b\u56fd' \u6e38\u73a9\u65f6, ",
					"\u5170\u5170\u770b\u89c1\u4e86\u4e00\u53ea\u975e\u5e38\u6f02",
					"\u4eae\u7684\u8774\u8776, \u4fbf\u8ddf\u968f\u8774\u8776",
					"\u6765\u5230\u4e86\u4e2a\u5f88\u8fdc\u7684\u5730\u65b9, ",
					"\u7b49\u5170\u5170\u53d1\u73b0\u81ea\u5df1\u627e\u4e0d\u5230",
					"\u5988\u5988\u65f6, \u54ed\u4e86, \u8fd9\u65f6\u7ecf",
					"\u8fc7\u8fd9\u91cc\u7684\u94c1\u73af\u770b\u5230\u5170\u5170",
					"\u5728\u54ed\u4fbf\u8d70\u5230\u4e86\u5170\u5170\u8eab\u8fb9." };

			for (int j = 0; j < message.length; j++) {
				g.drawString(message[j], 5, 20 + 20 * j, Graphics.LEFT | Graphics.TOP);
			}
			onDrawLoadIcon(g, (byte) 1);
			break;
		}
		// Dialogue, paged like the ending; '#' skips straight to the map.
		case 16:
			talkWord = new String[] { "\u5c0f\u670b\u53cb\u53d1\u751f\u4ec0\u4e48", "\u4e8b\u60c5\u4e86? ",
					"\u6211\u627e\u4e0d\u5230\u5988\u5988\u4e86", "\u3002",
					"\u90a3\u4f60\u5988\u5988\u5728\u54ea\u91cc", "\uff1f", "\u6211\u4e5f\u4e0d\u77e5\u9053. . ",
					" ", "\u90a3\u4f60\u5e94\u8be5\u77e5\u9053\u4f60", "\u4eec\u5bb6\u5728\u54ea\u91cc\u5427. ",
					"\u77e5\u9053. \u5728' \u51ac\u4e4b", "\u56fd '", "\u90a3\u4f60\u522b\u54ed\u4e86, \u6211",
					"\u5e26\u4f60\u5230\u4f60\u4eec\u5bb6\u5427", "\u8c22\u8c22!", " ",
					"\u90a3\u6211\u4eec\u4e00\u8d77\u8d70\u5427", "\u3002" };

			if (talkIndex != 0 && talkIndex != 4 && talkIndex != 8
					&& talkIndex != 12 && talkIndex != 15) {
				talkFace = 0;
			} else {
				talkFace = 1;
			}

			if (talkIndex > 13) {
				face = 1;
			} else {
				face = 0;
			}

			g.drawImage(storyBackImage, 0, 0 + 16, Graphics.LEFT | Graphics.TOP);

			g.drawImage(talkImage2[talkFace], 0 + 3, 177, Graphics.LEFT | Graphics.TOP);

			if (talkFace == 0) {
				g.drawImage(talkImage3[face], 8, 188, Graphics.LEFT | Graphics.TOP);
			}
			g.setFont(smallFont);
			g.setColor(255, 255, 255);
			g.drawString("#\u952e\u8df3\u8fc7", 176 - smallFont.stringWidth("#\u952e\u8df3\u8fc7"), 0,
					Graphics.LEFT | Graphics.TOP);
			g.drawImage(talkImage, 0 + 52, 0 + 173, Graphics.LEFT | Graphics.TOP);

			g.drawString(talkWord[talkIndex], 0 + 52 + 7, 0 + 173 + 6, Graphics.LEFT | Graphics.TOP);
			g.drawString(talkWord[talkIndex + 1], 0 + 52 + 7, 0 + 203 - 4,
					Graphics.LEFT | Graphics.TOP);
			break;
		// Level map; confirm starts the level.
		case 17:
			g.setFont(smallFont);
			drawSeasonMap(g);
			onDrawLoadIcon(g, (byte) 1);
			break;
		// Level cleared: shows the next season's name for eleven frames (level is already 2..4
		// here), then saves the level and meter, sets the bonus spawn gap and starts the bonus
		// game with the hoop lowered to 158.
		case 18: {
			String[] nextSeasons = new String[] { "\u590f", "\u79cb", "\u51ac" };
			onDrawSky(g);
			onDrawTree(g);
			onDrawDecoration(g);
			onDrawBeadBar(g);
			onDrawField(g);
			drawBarrier(g);
			drawExplosions(g);
			onDrawHero(g);
			onDrawFace(g);

			g.setFont(smallFont);
			g.setColor(255, 255, 255);
			drawOutlinedText(g, "\u5230 \u8fbe " + nextSeasons[level - 2] + " \u4e4b \u57ce",
					(176 - smallFont.stringWidth("\u5230 \u8fbe " + nextSeasons[level - 2]
							+ " \u4e4b \u57ce")) / 2, 0 + 74 + 36);

			sceneTransitionJudgement++;

			if (sceneTransitionJudgement > 10) {
				saveStep();
				saveBead();
				// Bonus spawn gap of 11 - 2 * level frames: 7 after level 1, 3 after level 3.
				fallingPropTime = 10 - level * 2 + 1;
				g_nStage = 20;
				sceneTransitionJudgement = 0;
				s_nHeroY = 158;
				handMoveIndex = 0;
			}
			break;
		}
		// Bonus-game instructions over the bonus scenery.
		case 19:
			g.setFont(smallFont);
			onDrawSky(g);
			for (int j = 0; j < 3; j++) {
				g.drawImage(hillImage, 0, 0 + j * 71, Graphics.LEFT | Graphics.TOP);
				g.drawRegion(hillImage, 0, 0, 16, 71,
						Sprite.TRANS_MIRROR, 0 + 160, 0 + j * 71, Graphics.LEFT | Graphics.TOP);
			}
			for (int j = 0; j < 12; j++) {
				g.drawImage(ground[2], 0 + j * 16, 191, Graphics.LEFT | Graphics.TOP);
			}
			g.setColor(255, 140, 0);
			g.drawRect(28, 36, 120, 130);
			g.setColor(255, 239, 108);
			g.fillRect(29, 37, 119, 129);
			g.setColor(0, 0, 0);
			g.drawString("\u5c31\u8981\u8fdb\u5165\u5c0f\u6e38\u620f\u5566!", 33, 41, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u4ee5\u4e0b\u662f\u64cd\u4f5c\u8981\u9886\u5466:", 33, 57, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u63095 \u952e\u6307\u6325\u94c1\u73af\u7684\u5de6", 33, 73, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u53f3\u884c\u52a8\u65b9\u5411, \u6389\u4e0b\u7684", 33, 89, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u9053\u5177\u6709\u597d\u6709\u574f\u5466\u3002", 33, 105, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u52aa\u529b\u6765\u6323\u53d6\u66f4\u591a\u7684\u52a0", 33, 121, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u5206\u548c\u5e73\u8861\u5ea6\u5427.", 33, 137, Graphics.LEFT | Graphics.TOP);
			g.drawString("\u6309\u5de6\u8f6f\u952e\u8fdb\u5165.", 33, 153, Graphics.LEFT | Graphics.TOP);
			onDrawBeadBar(g);
			onDrawLoadIcon(g, (byte) 1);
			break;
		// Bonus game: still scenery, falling props and the hoop moved by run(). Time is counted in
		// paints; at 0 the meter is saved and score and meter are kept as the retry point.
		case 20:
			g.setFont(smallFont);
			g.setColor(255, 255, 255);
			onDrawSky(g);

			g.drawImage(seasonImage[seasonIndex], 0, 129, Graphics.LEFT | Graphics.TOP);
			g.drawImage(seasonImage[seasonIndex], 0 + 75, 129, Graphics.LEFT | Graphics.TOP);

			switch (seasonIndex) {
			case 0:
			case 1:
				for (int j = -1; j < 4; j++) {
					g.drawImage(shrubImageCollection[0], 0 + j * 63,
							129 + 23, Graphics.LEFT | Graphics.TOP);
				}
				break;
			case 2:
				for (int j = -1; j < 5; j++) {
					g.drawImage(shrubImageCollection[1], 0 + j * 50,
							129 + 31, Graphics.LEFT | Graphics.TOP);
				}
				break;
			case 3:
				for (int j = -1; j < 6; j++) {
					g.drawImage(shrubImageCollection[2], 0 + j * 32,
							129 + 26, Graphics.LEFT | Graphics.TOP);
				}
				break;
			default:
				break;
			}

			for (int j = 0; j < 3; j++) {
				g.drawImage(hillImage, 0, 0 + j * 71, Graphics.LEFT | Graphics.TOP);
				g.drawRegion(hillImage, 0, 0, 16, 71,
						Sprite.TRANS_MIRROR, 0 + 160, 0 + j * 71, Graphics.LEFT | Graphics.TOP);
			}

			drawBarrier(g);

			for (int j = 0; j < 12; j++) {
				g.drawImage(ground[2], 0 + j * 16, 191, Graphics.LEFT | Graphics.TOP);
			}

			onDrawBeadBar(g);
			onDrawFace(g);
			drawExplosions(g);

			// Reaction bubble beside the hoop after a pickup.
			if (talkFlag) {
				drawBubble(g, bubbleIndex, bubbleAmountIndex, s_nHeroX + 10,
						s_nHeroY - 8);
			}

			leftTime--;
			if (leftTime >= 0) {
				drawOutlinedText(g, "\u65f6\u95f4: " + leftTime, 116, 10);
				drawOutlinedText(g, "\u63095\u952e\u95ea\u907f", (176 - smallFont
						.stringWidth("\u63095\u952e\u95ea\u907f")) / 2, 202);
			}
			if (leftTime <= 0) {
				saveBead();
				g_nStage = 21;
				leftTime = 99;
				saveScore = score;
				saveBeadNumber = beadNumber;
			}
			break;
		// Bonus passed: after eleven frames the season follows the level and the map opens.
		case 21:
			g.setFont(smallFont);
			g.setColor(255, 255, 255);
			onDrawSky(g);
			for (int j = 0; j < 3; j++) {
				g.drawImage(hillImage, 0, 0 + j * 71, Graphics.LEFT | Graphics.TOP);
				g.drawRegion(hillImage, 0, 0, 16, 71,
						Sprite.TRANS_MIRROR, 0 + 160, 0 + j * 71, Graphics.LEFT | Graphics.TOP);
			}
			for (int j = 0; j < 12; j++) {
				g.drawImage(ground[2], 0 + j * 16, 191, Graphics.LEFT | Graphics.TOP);
			}
			onDrawBeadBar(g);
			onDrawFace(g);
			drawOutlinedText(g, "\u901a         \u8fc7", (176 - smallFont
					.stringWidth("\u901a         \u8fc7")) / 2, 110);
			sceneTransitionJudgement++;
			if (sceneTransitionJudgement > 10) {
				switch (level) {
				case 1:
					seasonIndex = 0;
					break;
				case 2:
					seasonIndex = 1;
					break;
				case 3:
					seasonIndex = 2;
					break;
				case 4:
					seasonIndex = 3;
					break;
				default:
					seasonIndex = 0;
					break;
				}
				g_nStage = 17;
				resetLevel();
			}
			break;
		case 22:
			// closing curtain before the ending scene
			g.setClip(effectX, 0, effectWidth, 220);
			onDrawSky(g);
			onDrawTree(g);
			onDrawDecoration(g);
			onDrawBeadBar(g);
			// The meter resets the clip to the full screen, so the curtain is set again.
			g.setClip(effectX, 0, effectWidth, 220);
			onDrawField(g);
			drawBarrier(g);
			onDrawHero(g);
			onDrawFace(g);
			// Both sides close by 3 px per frame; the text appears after ten frames and the ending
			// starts after thirty, when effectX passes 88.
			effectX += 3;
			effectWidth -= 6;
			if (effectX >= 29) {
				drawOutlinedText(g, "\u80dc    \u5229", (176 - smallFont
						.stringWidth("\u80dc    \u5229")) / 2, 110);
			}
			if (effectX > 88) {
				g_nStage = 5;
			}
			break;
		// Mode menu: story on row 1, endless on row 3.
		case 25:
			g.drawImage(menuImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuStrImage[7], 58, 50 + 1 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuStrImage[8], 58, 50 + 3 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
			switch (menuIndex) {
			case 0:
				g.drawImage(menuSelectArrowImage, 10, 50 + 1 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
				break;
			case 1:
				g.drawImage(menuSelectArrowImage, 10, 50 + 3 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
				break;
			default:
				break;
			}
			onDrawLoadIcon(g, (byte) 1);
			break;
		// Endless play, drawn like story play; the meter routine also draws the score here.
		case 26:
			g.setFont(smallFont);
			g.setColor(255, 255, 255);
			onDrawSky(g);
			if (isFlashBGFlag) {
				if (flashFrame == 0) {
					g.setColor(255, 255, 255);
				} else {
					g.setColor(0, 0, 0);
				}
				g.fillRect(0, 0, 176, 220);
			}
			onDrawTree(g);
			onDrawDecoration(g);
			onDrawBeadBar(g);
			onDrawField(g);
			drawBarrier(g);
			drawExplosions(g);
			onDrawHero(g);
			onDrawFace(g);
			if (attackTimes >= 5) {
				drawCsEffect(g);
			}
			if (isFlashBGFlag) {
				drawLevin(g);
			}

			switch (seasonIndex) {
			case 0:
			case 1:
				if (!effectTriggered && weather == 1) {
					effectChance = (byte) randomInt(4);
					effectTriggered = true;
				}
				if (effectChance == 1) {
					spotFrame = 1;
					drawSparkles(g);
				}
				break;
			case 2:
				if (!effectTriggered) {
					effectChance = (byte) randomInt(4);
					effectTriggered = true;
				}
				if (effectChance == 1) {
					spotFrame = 2;
					drawSparkles(g);
				}
				break;
			case 3:
				if (!effectTriggered && weather == 1) {
					effectChance = (byte) randomInt(4);
					effectTriggered = true;
				}
				if (effectChance == 1) {
					spotFrame = 0;
					drawSparkles(g);
				}
				break;
			default:
				break;
			}
			break;
		// Endless over; confirm goes to name entry or back to the menu.
		case 27:
			for (int j = 0; j < over.length; j++) {
				if (over[j] == null) {
					over[j] = loadImage("/ingame/over" + j + ".png");
				}
			}

			if (overMaskImage == null) {
				overMaskImage = loadImage("/ingame/overRay.png");
			}

			g.setFont(smallFont);

			g.drawImage(overMaskImage, 0, 0 + 40, Graphics.LEFT | Graphics.TOP);

			g.drawImage(over[overFrame], 33, 0 + 48, Graphics.LEFT | Graphics.TOP);

			overSubFrame++;

			if (overSubFrame > 2) {
				overFrame++;

				if (overFrame > 1) {
					overFrame = 0;
				}

				overSubFrame = 0;
			}

			drawOutlinedText(g, "\u7ed3    \u675f    \u4e86", (176 - smallFont
					.stringWidth("\u7ed3    \u675f    \u4e86")) / 2, 0 + 20);

			g.setColor(255, 255, 255);
			g.drawString("\u6309\u786e\u8ba4\u952e\u8fd4\u56de", (176 - smallFont
					.stringWidth("\u6309\u786e\u8ba4\u952e\u8fd4\u56de")) / 2, 180,
					Graphics.LEFT | Graphics.TOP);

			onDrawLoadIcon(g, (byte) 1);
			break;
		// Bonus-game pause over the standing bonus scene.
		case 28:
			onDrawSky(g);
			g.drawImage(seasonImage[seasonIndex], 0, 129, Graphics.LEFT | Graphics.TOP);
			g.drawImage(seasonImage[seasonIndex], 75, 129, Graphics.LEFT | Graphics.TOP);
			switch (seasonIndex) {
			case 0:
			case 1:
				for (int j = -1; j < 4; j++) {
					g.drawImage(shrubImageCollection[0], j * 63, 152, Graphics.LEFT | Graphics.TOP);
				}
				break;
			case 2:
				for (int j = -1; j < 5; j++) {
					g.drawImage(shrubImageCollection[1], j * 50, 160, Graphics.LEFT | Graphics.TOP);
				}
				break;
			case 3:
				for (int j = -1; j < 6; j++) {
					g.drawImage(shrubImageCollection[2], j * 32, 155, Graphics.LEFT | Graphics.TOP);
				}
				break;
			default:
				break;
			}
			for (int j = 0; j < 3; j++) {
				g.drawImage(hillImage, 0, j * 71, Graphics.LEFT | Graphics.TOP);
				g.drawRegion(hillImage, 0, 0, 16, 71, Sprite.TRANS_MIRROR, 160, j * 71,
						Graphics.LEFT | Graphics.TOP);
			}
			drawBarrier(g);
			for (int j = 0; j < 12; j++) {
				g.drawImage(ground[2], j * 16, 191, Graphics.LEFT | Graphics.TOP);
			}
			onDrawBeadBar(g);
			onDrawFace(g);
			drawExplosions(g);
			if (talkFlag) {
				drawBubble(g, bubbleIndex, bubbleAmountIndex, s_nHeroX + 10,
						s_nHeroY - 8);
			}
			g.setFont(smallFont);
			g.drawImage(pauseMenuImage, 32, 38, Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuStrImage[6], 58, 50 + 1 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuStrImage[1], 58, 50 + 2 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuStrImage[3], 58, 50 + 3 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
			g.drawImage(menuStrImage[5], 58, 50 + 4 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
			switch (menuIndex) {
			case 0:
				g.drawImage(menuSelectArrowImage, 10, 50 + 1 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
				break;
			case 1:
				g.drawImage(menuSelectArrowImage, 10, 50 + 2 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
				break;
			case 2:
				g.drawImage(menuSelectArrowImage, 10, 50 + 3 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
				break;
			case 3:
				g.drawImage(menuSelectArrowImage, 10, 50 + 4 * (smallFont.getHeight() + 6), Graphics.LEFT | Graphics.TOP);
				break;
			default:
				break;
			}
			onDrawLoadIcon(g, (byte) 1);
			break;
		// Resume prompt after the balance game was hidden; any key resumes it.
		case 31:
			g.setFont(smallFont);
			drawOutlinedText(g, "\u6309\u4efb\u610f\u952e\u8fd4\u56de", (176 - smallFont
					.stringWidth("\u6309\u4efb\u610f\u952e\u8fd4\u56de")) / 2, 0 + 110);
			break;
		default:
			break;
		}
	}

	/**
	 * Records the key for the held-key logic and acts on it by screen. -6 and -7 are the soft keys
	 * and -5 fire; -1/50 and -2/56 move menu cursors, -3/52 and -4/54 set sound, 53 is the digit 5
	 * and 35 is '#'. Fire and 5 trigger the same actions in separate branches, so a change to one
	 * must be made to the other.
	 */
	public final void keyPressed(int key) {
		lastKey = key;
		keyHeld = true;

		// Any key skips the logo and splash to loading.
		if ((g_nStage == -3 || g_nStage == -2) && key != 0) {
			g_nStage = -1;
		}

		// Any key resumes the balance game. This runs before the switch, so the same press, if it
		// is fire or 5, also counts as a balance-game press below.
		if (g_nStage == 31 && key != 0) {
			g_nStage = 1;
		}

		switch (key) {
		// -7 acts as back or pause, depending on the screen.
		case -7:
			switch (g_nStage) {
			case 2:
			case 26:
				g_nStage = 10;
				break;
			case 4:
				g_nLoadMode = 0;
				g_nStage = 6;
				break;
			case 8:
			case 9:
			case 11:
			case 12:
				// These screens return straight to the menu, saving the sound flag, when menu
				// images are loaded (mode 0); with play images loaded, a menu-mode load runs
				// first.
				if (g_nLoadMode == 0) {
					g_nStage = 7;
					saveSound();
				} else {
					g_nLoadMode = 0;
					g_nStage = 6;
				}
				break;
			case 10:
				// Resume: endless (stateFlag 1) returns to 26, both kinds of story to 2.
				if (stateFlag != 0 && stateFlag != 2) {
					g_nStage = 26;
				} else {
					g_nStage = 2;
				}
				break;
			case 20:
				g_nStage = 28;
				break;
			case 23:
			case 24:
				g_nStage = 10;
				saveSound();
				break;
			case 25:
				g_nStage = 0;
				break;
			case 28:
				g_nStage = 20;
				break;
			case 29:
			case 30:
				g_nStage = 20;
				saveSound();
				break;
			default:
				break;
			}
			break;
		// -6 acts as confirm or retry.
		case -6:
			switch (g_nStage) {
			case 0:
				g_nStage = 7;
				break;
			// Retry after a story failure: restarts the level from its map with the score and
			// meter kept when the last bonus game ended.
			case 4:
				switch (level) {
				case 1:
					seasonIndex = 0;
					break;
				case 2:
					seasonIndex = 1;
					break;
				case 3:
					seasonIndex = 2;
					break;
				case 4:
					seasonIndex = 3;
					break;
				default:
					seasonIndex = 0;
					break;
				}
				readBeadRecordStore();
				g_nStage = 17;
				resetLevel();
				// These come after readBeadRecordStore, so beadNumber ends as saveBeadNumber.
				score = saveScore;
				beadNumber = saveBeadNumber;
				resetLevel();
				break;
			case 7:
				switch (menuIndex) {
				case 0:
					g_nStage = 25;
					menuIndex = 0;
					break;
				case 1:
					g_nStage = 8;
					break;
				case 2:
					g_nStage = 9;
					break;
				case 3:
					g_nStage = 11;
					break;
				case 4:
					g_nStage = 12;
					break;
				case 5:
					destroyed = true;
					// The loop flag is set before destroyApp so the frame thread stops.
					midlet.destroyApp(true);
					break;
				default:
					break;
				}
				break;
			case 10:
				switch (menuIndex) {
				case 0:
					if (stateFlag != 0 && stateFlag != 2) {
						g_nStage = 26;
					} else {
						g_nStage = 2;
					}
					break;
				case 1:
					g_nStage = 23;
					break;
				case 2:
					g_nStage = 24;
					break;
				case 3:
					g_nLoadMode = 0;
					g_nStage = 6;
					resetLevel();
					score = 0;
					break;
				default:
					break;
				}
				break;
			// Saves the name with the score, reloads the sorted table and shows it.
			case 13:
				saveRecordStore();
				readRecordStore();
				g_nStage = 12;
				score = 0;
				break;
			case 15:
				g_nStage = 16;
				break;
			case 17:
				// Level 1 begins with the balance game. Later levels go straight to play,
				// scrolling one pixel per frame faster per level, with both clocks restarted so no
				// time has passed.
				if (level == 1) {
					g_nStage = 1;
				} else {
					s_nBgMoveSpeed = 5 + level - 1;
					lastFrameTime = currentTime();
					lastSecondTime = currentTime();
					g_nStage = 2;
					handMoveIndex = 0;
				}
				break;
			case 25:
				// Row 0 is story: readStepRecordStore starts a new one or resumes. Row 1 is
				// endless, with score, meter and retry values cleared.
				if (menuIndex == 0) {
					readStepRecordStore();
				} else if (menuIndex == 1) {
					stateFlag = 1;
					g_nLoadMode = 1;
					g_nStage = 6;
					score = 0;
					beadNumber = 0;
					saveScore = 0;
					saveBeadNumber = 0;
					seasonIndex = 0;
					resetLevel();
				}
				break;
			case 27:
				// Only a score above the fifth entry reaches name entry.
				if (score > m_nRankPlayerScore[4]) {
					g_nStage = 13;
				} else {
					g_nLoadMode = 0;
					g_nStage = 6;
				}
				break;
			case 28:
				switch (menuIndex) {
				case 0:
					g_nStage = 20;
					break;
				case 1:
					g_nStage = 29;
					break;
				case 2:
					g_nStage = 30;
					break;
				case 3:
					g_nLoadMode = 0;
					g_nStage = 6;
					resetLevel();
					score = 0;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case -5:
			switch (g_nStage) {
			case 0:
				g_nStage = 7;
				break;
			// A press while the tilt is on the middle frames 6..8 during play time narrows the
			// swing, moving each bound one step toward the middle, to 5 and 9 at most. A press
			// elsewhere widens it by one step, the lower bound first.
			case 1:
				if (balancePhase >= 6 && balancePhase <= 8 && countDown >= 0
						&& countDown < 70) {
					sideFigurePose = 1;
					if (moveFrame[0] < 5) {
						moveFrame[0]++;
					}
					if (moveFrame[1] > 9) {
						moveFrame[1]--;
					}
					if (m_bSoundOpen) {
						playMusic();
					}
				} else if (moveFrame[0] > 0) {
					moveFrame[0]--;
				} else if (moveFrame[1] < 14) {
					moveFrame[1]++;
				}
				smallGameFreeTime = 0;
				break;
			// Play press. Outside the hit window it is a miss: the meter rises unless the cloud
			// effect runs, the combo resets, and 16 ends the run (27 in endless, 4 in story).
			// Inside the window it scores a point, uses a stored jump, shows the burst, strikes a
			// box in reach and extends the combo.
			case 2:
			case 26:
				isCatchStoneFlag = true;
				if (hoopFrame != 1 && hoopFrame != 2) {
					isOksFlag = false;
					handMoveIndex = 1;
					handMoveJudgement = true;
					if (!cloudTime) {
						beadNumber++;
					}
					attackTimes = 0;
					if (beadNumber >= 16) {
						if (stateFlag != 0 && stateFlag != 2) {
							g_nStage = 27;
						} else {
							g_nStage = 4;
						}
					}
					break;
				}
				if (jumpStepNumber > 0) {
					isJumping = true;
					jumpStepNumber--;
				}
				score++;
				isOksFlag = true;
				handMoveIndex = 2;
				vibrationPattern = 0;
				handMoveJudgement = true;
				checkPlayerCollision();
				attackTimes++;
				// attackTimes % 5 == 0 means hits 5, 10, 15 and so on each take one point off the
				// meter.
				if (attackTimes >= 5 && attackTimes % 5 == 0) {
					beadNumber--;
					if (beadNumber <= 0) {
						beadNumber = 0;
					}
				}
				if (m_bSoundOpen) {
					playMusic();
				}
				break;
			// When the pages run out, the menu is loaded.
			case 5:
				talkIndex += 2;
				if (talkIndex >= talkWord.length) {
					g_nLoadMode = 0;
					g_nStage = 6;
				}
				break;
			case 7:
				switch (menuIndex) {
				case 0:
					g_nStage = 25;
					menuIndex = 0;
					break;
				case 1:
					g_nStage = 8;
					break;
				case 2:
					g_nStage = 9;
					break;
				case 3:
					g_nStage = 11;
					break;
				case 4:
					g_nStage = 12;
					break;
				case 5:
					destroyed = true;
					midlet.destroyApp(true);
					break;
				default:
					break;
				}
				break;
			case 10:
				switch (menuIndex) {
				case 0:
					if (stateFlag != 0 && stateFlag != 2) {
						g_nStage = 26;
					} else {
						g_nStage = 2;
					}
					break;
				case 1:
					g_nStage = 23;
					break;
				case 2:
					g_nStage = 24;
					break;
				case 3:
					g_nLoadMode = 0;
					g_nStage = 6;
					resetLevel();
					score = 0;
					break;
				default:
					break;
				}
				break;
			case 13:
				saveRecordStore();
				readRecordStore();
				g_nStage = 12;
				score = 0;
				break;
			// Each press counts down the ten practice presses and the last starts story play.
			// Outside the window only the hand reacts; inside, the burst and sound play. Nothing
			// is scored.
			case 14:
				practice--;
				if (practice <= 0) {
					s_nBgMoveSpeed = 5 + level - 1;
					lastFrameTime = currentTime();
					lastSecondTime = currentTime();
					g_nStage = 2;
					handMoveIndex = 0;
				}
				if (hoopFrame != 1 && hoopFrame != 2) {
					isOksFlag = false;
					handMoveIndex = 1;
					handMoveJudgement = true;
					break;
				}
				isOksFlag = true;
				handMoveIndex = 2;
				vibrationPattern = 0;
				handMoveJudgement = true;
				if (m_bSoundOpen) {
					playMusic();
				}
				break;
			case 15:
				g_nStage = 16;
				break;
			// Dialogue paging; after the last page the map of the current level opens.
			case 16:
				talkIndex += 2;
				if (talkIndex >= talkWord.length) {
					switch (level) {
					case 1:
						seasonIndex = 0;
						break;
					case 2:
						seasonIndex = 1;
						break;
					case 3:
						seasonIndex = 2;
						break;
					case 4:
						seasonIndex = 3;
						break;
					default:
						seasonIndex = 0;
						break;
					}
					g_nStage = 17;
					resetLevel();
				}
				break;
			case 17:
				if (level == 1) {
					g_nStage = 1;
				} else {
					s_nBgMoveSpeed = 5 + level - 1;
					lastFrameTime = currentTime();
					lastSecondTime = currentTime();
					g_nStage = 2;
					handMoveIndex = 0;
				}
				break;
			// In the bonus game a press reverses the hoop's direction.
			case 20:
				hoopMovingRight = !hoopMovingRight;
				break;
			case 25:
				if (menuIndex == 0) {
					readStepRecordStore();
				} else if (menuIndex == 1) {
					stateFlag = 1;
					g_nLoadMode = 1;
					g_nStage = 6;
					score = 0;
					beadNumber = 0;
					saveScore = 0;
					saveBeadNumber = 0;
					seasonIndex = 0;
					resetLevel();
				}
				break;
			case 27:
				if (score > m_nRankPlayerScore[4]) {
					g_nStage = 13;
				} else {
					g_nLoadMode = 0;
					g_nStage = 6;
				}
				break;
			case 28:
				switch (menuIndex) {
				case 0:
					g_nStage = 20;
					break;
				case 1:
					g_nStage = 29;
					break;
				case 2:
					g_nStage = 30;
					break;
				case 3:
					g_nLoadMode = 0;
					g_nStage = 6;
					resetLevel();
					score = 0;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		// On the options screens -4 or 6 turns sound off; the setting is saved when the screen is
		// left.
		case -4:
		case 54:
			if (g_nStage == 11 || g_nStage == 24 || g_nStage == 30) {
				m_bSoundOpen = false;
			}
			break;
		// On the options screens -3 or 4 turns sound on.
		case -3:
		case 52:
			if (g_nStage == 11 || g_nStage == 24 || g_nStage == 30) {
				m_bSoundOpen = true;
			}
			break;
		// Cursor down with wrap: 0..5 on the main menu, 0..3 on the pause menus, 0..1 on the mode
		// menu.
		case -2:
		case 56:
			switch (g_nStage) {
			case 7:
				menuIndex++;
				if (menuIndex > 5) {
					menuIndex = 0;
				}
				break;
			case 10:
			case 28:
				menuIndex++;
				if (menuIndex > 3) {
					menuIndex = 0;
				}
				break;
			case 25:
				menuIndex++;
				if (menuIndex > 1) {
					menuIndex = 0;
				}
				break;
			default:
				break;
			}
			break;
		// Cursor up with the same wrap ranges.
		case -1:
		case 50:
			switch (g_nStage) {
			case 7:
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 5;
				}
				break;
			case 10:
			case 28:
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 3;
				}
				break;
			case 25:
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 1;
				}
				break;
			default:
				break;
			}
			break;
		// '#' skips the dialogue, or on an options screen resets the stored step to 1 so the next
		// story starts anew.
		case 35:
			if (g_nStage == 16) {
				switch (level) {
				case 1:
					seasonIndex = 0;
					break;
				case 2:
					seasonIndex = 1;
					break;
				case 3:
					seasonIndex = 2;
					break;
				case 4:
					seasonIndex = 3;
					break;
				default:
					seasonIndex = 0;
					break;
				}
				g_nStage = 17;
				resetLevel();
			} else if (g_nStage == 11 || g_nStage == 24 || g_nStage == 30) {
				// clears the saved level progress
				try {
					m_nStep[0] = 1;
					stepStore = RecordStore.openRecordStore("PushLoopS60Step", true);
					stepStore.setRecord(1, m_nStep, 0, m_nStep.length);
					stepStore.closeRecordStore();
				} catch (Exception e) {
					System.out.println("POUND -> saveStep:" + e.getMessage());
				}
			}
			break;
		// Key 5 performs the fire-key actions of these screens.
		case 53:
			if (g_nStage == 7) {
				switch (menuIndex) {
				case 0:
					g_nStage = 25;
					menuIndex = 0;
					break;
				case 1:
					g_nStage = 8;
					break;
				case 2:
					g_nStage = 9;
					break;
				case 3:
					g_nStage = 11;
					break;
				case 4:
					g_nStage = 12;
					break;
				case 5:
					destroyed = true;
					midlet.destroyApp(true);
					break;
				default:
					break;
				}
			} else if (g_nStage == 25) {
				if (menuIndex == 0) {
					readStepRecordStore();
				} else if (menuIndex == 1) {
					stateFlag = 1;
					g_nLoadMode = 1;
					g_nStage = 6;
					score = 0;
					beadNumber = 0;
					saveScore = 0;
					saveBeadNumber = 0;
					seasonIndex = 0;
					resetLevel();
				}
			} else if (g_nStage == 28) {
				switch (menuIndex) {
				case 0:
					g_nStage = 20;
					break;
				case 1:
					g_nStage = 29;
					break;
				case 2:
					g_nStage = 30;
					break;
				case 3:
					g_nLoadMode = 0;
					g_nStage = 6;
					resetLevel();
					score = 0;
					break;
				default:
					break;
				}
			} else if (g_nStage == 10) {
				switch (menuIndex) {
				case 0:
					if (stateFlag != 0 && stateFlag != 2) {
						g_nStage = 26;
					} else {
						g_nStage = 2;
					}
					break;
				case 1:
					g_nStage = 23;
					break;
				case 2:
					g_nStage = 24;
					break;
				case 3:
					g_nLoadMode = 0;
					g_nStage = 6;
					resetLevel();
					score = 0;
					break;
				default:
					break;
				}
			} else if (g_nStage == 2 || g_nStage == 26) {
				isCatchStoneFlag = true;
				if (hoopFrame != 1 && hoopFrame != 2) {
					isOksFlag = false;
					handMoveIndex = 1;
					handMoveJudgement = true;
					if (!cloudTime) {
						beadNumber++;
					}
					attackTimes = 0;
					if (beadNumber >= 16) {
						if (stateFlag != 0 && stateFlag != 2) {
							g_nStage = 27;
						} else {
							g_nStage = 4;
						}
					}
				} else {
					if (jumpStepNumber > 0) {
						isJumping = true;
						jumpStepNumber--;
					}
					score++;
					isOksFlag = true;
					handMoveIndex = 2;
					vibrationPattern = 0;
					handMoveJudgement = true;
					checkPlayerCollision();
					attackTimes++;
					if (attackTimes >= 5 && attackTimes % 5 == 0) {
						beadNumber--;
						if (beadNumber <= 0) {
							beadNumber = 0;
						}
					}
					if (m_bSoundOpen) {
						playMusic();
					}
				}
			} else if (g_nStage == 5) {
				talkIndex += 2;
				if (talkIndex >= talkWord.length) {
					g_nLoadMode = 0;
					g_nStage = 6;
				}
			} else if (g_nStage == 20) {
				hoopMovingRight = !hoopMovingRight;
			} else if (g_nStage == 1) {
				if (balancePhase >= 6 && balancePhase <= 8 && countDown >= 0
						&& countDown < 70) {
					sideFigurePose = 1;
					if (moveFrame[0] < 5) {
						moveFrame[0]++;
					}
					if (moveFrame[1] > 9) {
						moveFrame[1]--;
					}
					if (m_bSoundOpen) {
						playMusic();
					}
				} else if (moveFrame[0] > 0) {
					moveFrame[0]--;
				} else if (moveFrame[1] < 14) {
					moveFrame[1]++;
				}
				smallGameFreeTime = 0;
			} else if (g_nStage == 14) {
				practice--;
				if (practice <= 0) {
					s_nBgMoveSpeed = 5 + level - 1;
					lastFrameTime = currentTime();
					lastSecondTime = currentTime();
					g_nStage = 2;
					handMoveIndex = 0;
				}
				if (hoopFrame != 1 && hoopFrame != 2) {
					isOksFlag = false;
					handMoveIndex = 1;
					handMoveJudgement = true;
				} else {
					isOksFlag = true;
					handMoveIndex = 2;
					vibrationPattern = 0;
					handMoveJudgement = true;
					if (m_bSoundOpen) {
						playMusic();
					}
				}
			} else if (g_nStage == 16) {
				talkIndex += 2;
				if (talkIndex >= talkWord.length) {
					switch (level) {
					case 1:
						seasonIndex = 0;
						break;
					case 2:
						seasonIndex = 1;
						break;
					case 3:
						seasonIndex = 2;
						break;
					case 4:
						seasonIndex = 3;
						break;
					default:
						seasonIndex = 0;
						break;
					}
					g_nStage = 17;
					resetLevel();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the held key; several rules read lastKey == 0 as no key down. In the balance game the
	 * side figures go back to their idle pose.
	 */
	public final void keyReleased(int key) {
		lastKey = 0;
		keyHeld = false;

		if (g_nStage == 1) {
			sideFigurePose = 0;
		}
	}

	/**
	 * Name-entry editing, called on every frame while a key is held. 52/-3 and 54/-4 move the
	 * cursor with wrap over five positions; 50/-1 and 56/-2 step the character code with wrap
	 * between 65 and 122, so 'A' steps down to 'z' and 'z' up to 'A', and the range includes the
	 * six ASCII symbols between 'Z' and 'a'.
	 */
	private void inputNameKey(int key) {
		if (g_nStage == 13) {
			if (key == 52 || key == -3) {
				if (m_nNameIndex == 0) {
					m_nNameIndex = 4;
				} else {
					m_nNameIndex--;
				}
			}

			if (key == 54 || key == -4) {
				if (m_nNameIndex == 4) {
					m_nNameIndex = 0;
				} else {
					m_nNameIndex++;
				}
			}

			if (key == 50 || key == -1) {
				if (m_nNameBytes[m_nNameIndex] == 65) {
					m_nNameBytes[m_nNameIndex] = 122;
				} else {
					m_nNameBytes[m_nNameIndex]--;
				}
			}

			if (key == 56 || key == -2) {
				if (m_nNameBytes[m_nNameIndex] == 122) {
					m_nNameBytes[m_nNameIndex] = 65;
				} else {
					m_nNameBytes[m_nNameIndex]++;
				}
			}
		}
	}

	/**
	 * The frame loop, one pass per frame until destroyed. Screen rules run before repaint, and
	 * serviceRepaints waits for paint to finish, so this frame's drawing is done before the next
	 * frame's logic starts. A frame whose work took 30 ms sleeps 70 ms; one over 100 ms does not
	 * sleep. Any exception ends the loop and the game stops updating.
	 */
	public final void run() {
		long startFrameTime = 0;
		long logicTime = 0;
		try {
			while (!destroyed) {
				startFrameTime = currentTime();

				if (keyHeld) {
					inputNameKey(lastKey);
				}

				// Loading advances one step per frame so the bar can redraw in between.
				if (g_nStage == -1 || g_nStage == 6) {
					loadResources();
				}

				if (g_nStage == 2) {
					logic_story();

					// the hit window passed without a key press
					if (hoopFrame == 3 && !isCatchStoneFlag
							&& lastKey == 0) {
						// A missed window costs one meter point, and unlike a mistimed press it is
						// not waived by the cloud effect. The latch is set so that the slow-down,
						// which holds frame 3 for two passes, does not charge it twice.
						isCatchStoneFlag = true;
						handMoveIndex = 1;
						handMoveJudgement = true;
						beadNumber++;
						attackTimes = 0;
						if (beadNumber >= 16) {
							// In story play 16 is failure.
							g_nStage = 4;
						}
					}
				} else if (g_nStage == 26) {
					// Endless uses the same miss rule; 16 ends the run at 27.
					logic_endless();

					if (hoopFrame == 3 && !isCatchStoneFlag
							&& lastKey == 0) {
						isCatchStoneFlag = true;
						handMoveIndex = 1;
						handMoveJudgement = true;
						beadNumber++;
						attackTimes = 0;
						if (beadNumber >= 16) {
							g_nStage = 27;
						}
					}
				} else if (g_nStage == 20) {
					// Pickups are tested before the hoop moves, against the position drawn on the
					// last frame.
					catchFallingProps();
					// The hoop walks across at scroll speed and wraps: past 176 it comes back from
					// -45, past -45 from 176.
					if (hoopMovingRight) {
						s_nHeroX += s_nBgMoveSpeed;
						if (s_nHeroX >= 176) {
							s_nHeroX = -45;
						}
					} else {
						s_nHeroX -= s_nBgMoveSpeed;
						if (s_nHeroX <= -45) {
							s_nHeroX = 176;
						}
					}
				} else if (g_nStage == 1 && countDown >= 0) {
					// The lower swing bound sets the meter the next level starts with: 0..1 gives
					// 4, 2..3 gives 2, 4..5 gives 0.
					if (moveFrame[0] >= 0 && moveFrame[0] <= 1) {
						balanceIndicator = 1;
						beadNumber = 4;
					} else if (moveFrame[0] >= 2 && moveFrame[0] <= 3) {
						balanceIndicator = 0;
						beadNumber = 2;
					} else if (moveFrame[0] >= 4 && moveFrame[0] <= 5) {
						balanceIndicator = 2;
						beadNumber = 0;
					}

					// The tilt turns at each bound and moves one phase per frame; with bounds 5
					// and 9 it swings 5, 6, 7, 8, 9, 8, and so on.
					if (balancePhase == moveFrame[0]) {
						directionFlag = false;
					} else if (balancePhase == moveFrame[1]) {
						directionFlag = true;
					}

					balanceTime++;
					if (balanceTime >= 1) {
						if (!directionFlag) {
							balancePhase++;
						} else {
							balancePhase--;
						}
						balanceTime = 0;
					}

					// Eight frames with no key down widen the swing by one step.
					smallGameFreeTime++;
					if (smallGameFreeTime > 7) {
						if (lastKey == 0) {
							if (moveFrame[0] > 0) {
								moveFrame[0]--;
							} else if (moveFrame[1] < 14) {
								moveFrame[1]++;
							}
						}
						smallGameFreeTime = 0;
					}
				}

				// Practice: the hoop advances on every frame and the hand rests again after six
				// frames.
				if (g_nStage == 14) {
					animationSubFrame++;
					if (animationSubFrame >= 1) {
						hoopFrame++;
						animationSubFrame = 0;
						if (hoopFrame > 11) {
							hoopFrame = 0;
						}
					}

					if (handMoveJudgement) {
						handMoveTime++;
					}

					if (handMoveTime >= 6) {
						handMoveTime = 0;
						handMoveJudgement = false;
						handMoveIndex = 0;
					}
				}

				// Runs on every screen; spawnProps itself only acts in stages 2, 26 and 20.
				spawnProps();

				repaint();
				serviceRepaints();

				logicTime = currentTime();

				if ((logicTime - startFrameTime) < frameDelay) {
					Thread.sleep(frameDelay - (logicTime - startFrameTime));
				}
			}
		} catch (Exception e) {
			System.out.println("Thread is Exception:" + e.getMessage());
		}
	}

	/**
	 * Draws up to five digit images 5 px apart, right-aligned at x + 20, leaving out leading zeros
	 * by comparing with 10000, 1000, 100 and 10. For 1234 it draws 1, 2, 3 and 4 at x + 5 to x +
	 * 20. numImage holds ten images, so the score must stay below 100000.
	 */
	private void drawScore(Graphics g, int scoreNumb, int x, int y) {
		remainder = scoreNumb;

		digits = remainder / 10000;
		remainder = remainder % 10000;

		if (scoreNumb >= 10000) {
			g.drawImage(numImage[digits], x, y, Graphics.LEFT | Graphics.TOP);
		}

		digits = remainder / 1000;
		remainder = remainder % 1000;

		if (scoreNumb >= 1000) {
			g.drawImage(numImage[digits], x + 5, y, Graphics.LEFT | Graphics.TOP);
		}

		digits = remainder / 100;
		remainder = remainder % 100;

		if (scoreNumb >= 100) {
			g.drawImage(numImage[digits], x + 10, y, Graphics.LEFT | Graphics.TOP);
		}

		digits = remainder / 10;
		remainder = remainder % 10;

		if (scoreNumb >= 10) {
			g.drawImage(numImage[digits], x + 15, y, Graphics.LEFT | Graphics.TOP);
		}
		g.drawImage(numImage[remainder], x + 20, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws s eight times one pixel off in each direction in orange, then once in white on top,
	 * giving a 1 px outline. Leaves the colour set to white.
	 */
	private static void drawOutlinedText(Graphics g, String s, int x, int y) {
		g.setColor(197, 113, 2);
		g.drawString(s, x - 1, y - 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x + 1, y - 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x - 1, y + 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x - 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x + 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x, y - 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x, y + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(255, 255, 255);
		g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Fills a new main store with the five default entries, each written as name, '$' and score
	 * with writeUTF into its own record, in table order, so record IDs 1..5 match rows 0..4.
	 */
	private void initRecordStore() {
		ByteArrayOutputStream byteStream = null;
		DataOutputStream dataStream = null;
		try {
			mainStore = RecordStore.openRecordStore("PushLoopS60", true);
			for (int i = 0; i < 5; i++) {
				byteStream = new ByteArrayOutputStream();
				dataStream = new DataOutputStream(byteStream);
				dataStream
						.writeUTF(m_strRankPlayerName[i]
								+ "$"
								+ String.valueOf(m_nRankPlayerScore[i]));
				// Each record holds the writeUTF bytes: a two-byte length followed by the text.
				byte record[] = byteStream.toByteArray();
				mainStore.addRecord(record, 0, record.length);
			}

			byteStream.close();
			dataStream.close();
			mainStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("initRecordStore is Exception."
					+ e.getMessage());
		}
	}

	/**
	 * Loads the table, creating it first when empty. Records are read as raw bytes: writeUTF puts
	 * a two-byte length in front, and for entries under 33 bytes both bytes are 32 or below, so
	 * trim() removes them before the text is split at '$'. A record that fails to parse keeps its
	 * old score and only logs. The table is then sorted by score, highest first.
	 */
	private void readRecordStore() {
		try {
			mainStore = RecordStore.openRecordStore("PushLoopS60", true);
			if (mainStore.getNumRecords() == 0) {
				initRecordStore();
				// initRecordStore closed the store, so it is opened again before reading.
				mainStore = RecordStore.openRecordStore("PushLoopS60", true);
			}
			for (int k = 1; k <= mainStore.getNumRecords(); k++) {
				m_strRankPlayerName[k - 1] = new String(mainStore.getRecord(k));
				m_strRankPlayerName[k - 1] = m_strRankPlayerName[k - 1].trim();
				try {
					m_nRankPlayerScore[k - 1] = Integer
							.parseInt(m_strRankPlayerName[k - 1]
									.substring(m_strRankPlayerName[k - 1]
											.indexOf("$") + 1));
					m_strRankPlayerName[k - 1] = m_strRankPlayerName[k - 1]
							.substring(0, m_strRankPlayerName[k - 1]
									.indexOf("$"));
					m_strRankPlayerName[k - 1] = m_strRankPlayerName[k - 1]
							.trim();
				} catch (Exception e2) {
					System.out
							.println("readRecordStore in is Exception 1."
									+ e2.getMessage());
				}
			}

			mainStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("readRecordStore is Exception 2."
					+ e.getMessage());
		}
		// Exchange sort: each pair i < j is swapped when the later score is higher, moving each
		// name with its score.
		int k = 0;
		for (int i = 0; i < 5; i++) {
			for (int j = i + 1; j < 5; j++)
				if (m_nRankPlayerScore[i] < m_nRankPlayerScore[j]) {
					k = m_nRankPlayerScore[i];
					m_nRankPlayerScore[i] = m_nRankPlayerScore[j];
					m_nRankPlayerScore[j] = k;
					String swapName = m_strRankPlayerName[i];
					m_strRankPlayerName[i] = m_strRankPlayerName[j];
					m_strRankPlayerName[j] = swapName;
				}
		}
	}

	/**
	 * Replaces the lowest entry with the entered name and current score, re-sorts, and rewrites
	 * records 1..5 in table order. keyPressed only comes here when the score beats entry 4, so the
	 * new entry always belongs in the table.
	 */
	private void saveRecordStore() {
		ByteArrayOutputStream byteStream = null;
		DataOutputStream dataStream = null;
		int i = 0;
		m_strRankPlayerName[4] = new String(m_nNameBytes);
		m_nRankPlayerScore[4] = score;
		for (int j = 0; j < 5; j++) {
			for (int k = j + 1; k < 5; k++)
				if (m_nRankPlayerScore[j] < m_nRankPlayerScore[k]) {
					i = m_nRankPlayerScore[j];
					m_nRankPlayerScore[j] = m_nRankPlayerScore[k];
					m_nRankPlayerScore[k] = i;
					String swapName = m_strRankPlayerName[j];
					m_strRankPlayerName[j] = m_strRankPlayerName[k];
					m_strRankPlayerName[k] = swapName;
				}
		}

		try {
			mainStore = RecordStore.openRecordStore("PushLoopS60", true);
			for (int l = 1; l <= mainStore.getNumRecords(); l++) {
				byteStream = new ByteArrayOutputStream();
				dataStream = new DataOutputStream(byteStream);
				dataStream
						.writeUTF(m_strRankPlayerName[l - 1]
								+ "$"
								+ String.valueOf(m_nRankPlayerScore[l - 1]));
				byte record[] = byteStream.toByteArray();
				// setRecord overwrites records in place, so the store must already hold five
				// records, as readRecordStore makes sure at start-up.
				mainStore.setRecord(l, record, 0, record.length);
			}

			byteStream.close();
			dataStream.close();
			mainStore.closeRecordStore();
		} catch (Exception e) {
			System.out
					.println("saveRecordStore is Exception." + e.getMessage());
		}
	}

	/**
	 * Writes 0 or 1 to record 1 of the sound store; that record is created by readSoundRecordStore
	 * at start-up.
	 */
	private void saveSound() {
		try {
			if (!m_bSoundOpen) {
				soundFlag[0] = 0;
			} else if (m_bSoundOpen) {
				soundFlag[0] = 1;
			}

			soundStore = RecordStore.openRecordStore("PushLoopS60Sound", true);
			soundStore.setRecord(1, soundFlag, 0, soundFlag.length);
			soundStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("saveSound:" + e.getMessage());
		}
	}

	/**
	 * Adds the default flag, sound on, as record 1 of a new sound store.
	 */
	private void initSoundRecordStore() {
		try {
			soundStore = RecordStore.openRecordStore("PushLoopS60Sound", true);
			soundStore.addRecord(soundFlag, 0, soundFlag.length);
		} catch (Exception e) {
			System.out.println("initSoundRecordStore:" + e.getMessage());
		}
	}

	/**
	 * Reads the flag, creating the record with sound on when the store is new; 0 means off, any
	 * other value on.
	 */
	private void readSoundRecordStore() {
		try {
			soundStore = RecordStore.openRecordStore("PushLoopS60Sound", true);
			if (soundStore.getNumRecords() == 0) {
				initSoundRecordStore();
			}
			soundFlag = soundStore.getRecord(1);
			if (soundFlag[0] == 0) {
				m_bSoundOpen = false;
			} else {
				m_bSoundOpen = true;
			}
			soundStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("readSoundRecordStore is Exception."
					+ e.getMessage());
		}
	}

	/**
	 * Stores the level reached as the resume point; called when a level is cleared, with level
	 * already raised to the next one.
	 */
	private void saveStep() {
		try {
			m_nStep[0] = level;
			stepStore = RecordStore.openRecordStore("PushLoopS60Step", true);
			stepStore.setRecord(1, m_nStep, 0, m_nStep.length);
			stepStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("saveStep:" + e.getMessage());
		}
	}

	/**
	 * Adds the default step 1, no saved progress, as record 1 of a new step store.
	 */
	private void initStepRecordStore() {
		try {
			stepStore = RecordStore.openRecordStore("PushLoopS60Step", true);
			stepStore.addRecord(m_nStep, 0, m_nStep.length);
		} catch (Exception e) {
			System.out.println("initStepRecordStore:" + e.getMessage());
		}
	}

	/**
	 * Starts a story from the saved step. Value 1 starts a new game at level 1 with the intro
	 * (15). Values 2..4 resume that level: the meter comes from the bead store, play images are
	 * loaded, and stateFlag 2 makes the load end on the map.
	 */
	private void readStepRecordStore() {
		try {
			stepStore = RecordStore.openRecordStore("PushLoopS60Step", true);

			if (stepStore.getNumRecords() == 0) {
				initStepRecordStore();
			}
			m_nStep = stepStore.getRecord(1);

			if (m_nStep[0] == 1) {
				score = 0;
				saveScore = 0;
				saveBeadNumber = 0;
				level = 1;
				seasonIndex = 0;
				g_nStage = 15;
				resetLevel();
				// stateFlag 0 makes the later load end in practice.
				stateFlag = 0;
			} else {
				g_nLoadMode = 1;
				stateFlag = 2;
				level = m_nStep[0];

				switch (level) {
				case 1:
					seasonIndex = 0;
					break;
				case 2:
					seasonIndex = 1;
					break;
				case 3:
					seasonIndex = 2;
					break;
				case 4:
					seasonIndex = 3;
					break;
				default:
					seasonIndex = 0;
					break;
				}

				readBeadRecordStore();

				g_nStage = 6;
				resetLevel();
			}

			stepStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("readStepRecordStore is Exception."
					+ e.getMessage());
		}
	}

	/**
	 * Stores beadNumber in record 1 of the bead store, adding that record first when the store is
	 * new; called when a level is cleared and when a bonus game ends.
	 */
	private void saveBead() {
		try {
			m_bBead[0] = beadNumber;

			beadStore = RecordStore.openRecordStore("PushLoopS60Bead", true);
			if (beadStore.getNumRecords() == 0) {
				initBeadRecordStore();
			}
			beadStore.setRecord(1, m_bBead, 0, m_bBead.length);
			beadStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("saveBead Exception:" + e.getMessage());
		}
	}

	/**
	 * Adds m_bBead, the default meter value 0 unless saveBead has just set it, as record 1 of a
	 * new bead store.
	 */
	private void initBeadRecordStore() {
		try {
			beadStore = RecordStore.openRecordStore("PushLoopS60Bead", true);
			beadStore.addRecord(m_bBead, 0, m_bBead.length);
		} catch (Exception e) {
			System.out.println("initBeadRecordStore:" + e.getMessage());
		}
	}

	/**
	 * Sets beadNumber from the bead store, adding a record of 0 first when the store is new.
	 */
	private void readBeadRecordStore() {
		try {
			beadStore = RecordStore.openRecordStore("PushLoopS60Bead", true);
			if (beadStore.getNumRecords() == 0) {
				initBeadRecordStore();
			}
			m_bBead = beadStore.getRecord(1);
			beadNumber = m_bBead[0];

			beadStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("readBeadRecordStore is Exception."
					+ e.getMessage());
		}
	}

	/**
	 * Called by MIDP when the canvas leaves the screen. An interrupted load starts over from its
	 * first step, play goes to its pause menu, the bonus game to its pause menu, and the balance
	 * game to the resume prompt (31).
	 */
	public final void hideNotify() {
		if (g_nStage == 6) {
			loadStage = 0;
		}

		if ((g_nStage == 2) || (g_nStage == 26)) {
			g_nStage = 10;
		}

		if (g_nStage == 1) {
			g_nStage = 31;
		}

		if (g_nStage == 20) {
			g_nStage = 28;
		}
	}
}
