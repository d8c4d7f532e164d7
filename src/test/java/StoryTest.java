/*
 * Follows story mode from a new game through play, the bonus game, saving, resuming and retry, to
 * the ending, using the shared Game harness. Tests skip ahead by setting the canvas's private
 * counters and by writing prop rows with setRow. They then wait on stage numbers and hoop frames
 * read by reflection. The level and meter are also checked in the PushLoopS60Step and
 * PushLoopS60Bead stores, and two tests write those stores first so the game starts from a saved
 * level. Presses are timed against the running frame thread, so each one comes after a wait for
 * the frame or stage it needs.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Story mode from its entry to the ending.
 */
class StoryTest extends GameTest {

	@Test
	void newStoryRunsIntroMapBalancePracticeIntoPlay() {
		// FIRE on entry 0 opens stage 25, and KEY_5 starts a new story: level 1 is set and saved
		// as byte 1 before the intro at stage 15.
		game.toMenu();
		game.press(Game.FIRE);
		game.press(Game.KEY_5);
		assertEquals(15, game.stage());
		assertEquals(1, game.num("level"));
		assertArrayEquals(new byte[] { 1 }, Game.record("PushLoopS60Step", 1));
		// FIRE opens the dialogue at stage 16. Once talkWord is drawn, KEY_5 turns to talkIndex 2,
		// and POUND skips to the level-1 map at stage 17 with seasonIndex 0.
		game.press(Game.FIRE);
		assertEquals(16, game.stage());
		Game.waitFor("the dialogue to draw", () -> game.get("talkWord") != null);
		game.press(Game.KEY_5);
		assertEquals(2, game.num("talkIndex"));
		game.press(Game.POUND);
		assertEquals(17, game.stage());
		assertEquals(0, game.num("seasonIndex"));
		// LEFT_SOFT on the map starts the balance game at stage 1.
		game.press(Game.LEFT_SOFT);
		assertEquals(1, game.stage());
		// No press in the balance game leaves the swing at its widest: the level starts at 4.
		game.waitStage(6);
		assertEquals(4, game.num("beadNumber"));
		assertEquals(1, game.num("g_nLoadMode"));
		// Practice at stage 14 needs ten presses: after nine it stays on 14 with practice at 1,
		// and the tenth starts play at stage 2. Level 1 scrolls at speed 5; this file's other
		// tests expect 6 for level 2 and 7 for level 3.
		game.waitStage(14);
		game.press(Game.FIRE, 9);
		assertEquals(14, game.stage());
		assertEquals(1, game.num("practice"));
		game.press(Game.KEY_5);
		assertEquals(2, game.stage());
		assertEquals(5, game.num("s_nBgMoveSpeed"));
	}

	@Test
	void hitsScoreAndEveryFifthLowersTheMeter() {
		game.toStoryPlay();
		// A box parked off screen holds the slot, so no box is spawned and struck by these hits,
		// and with sound off a press returns at once, before the frames it is timed against.
		game.setRow("propTwoArrays", 0, 400, 165, 7, 1, 0, 0, 20, 20, 0, 0, 0, -7);
		game.set("m_bSoundOpen", false);
		game.awaitFrame(2);
		// A hit in the window at meter 8 gives score 1 and attackTimes 1, and leaves the meter
		// unchanged.
		game.set("beadNumber", 8);
		game.press(Game.KEY_5);
		assertEquals(1, game.num("score"));
		assertEquals(1, game.num("attackTimes"));
		assertEquals(8, game.num("beadNumber"));
		game.awaitFrame(2);
		// With attackTimes set to 4, the next hit is the fifth, which lowers the meter from 8 to
		// 7.
		game.set("attackTimes", 4);
		game.press(Game.KEY_5);
		assertEquals(5, game.num("attackTimes"));
		assertEquals(7, game.num("beadNumber"));
		// A tap on frame 1, released before frame 2, answers the window too.
		game.awaitFrame(1);
		// The tap is made only once isCatchStoneFlag reads false. By frame 4 it has scored, from 2
		// to 3, and attackTimes goes from 5 to 6, so the meter stays at 7.
		game.waitFor("the window to open", () -> !game.flag("isCatchStoneFlag"));
		game.press(Game.KEY_5);
		game.awaitFrame(4);
		assertEquals(3, game.num("score"));
		assertEquals(7, game.num("beadNumber"));
	}

	@Test
	void missesRaiseTheMeterAndSixteenFails() {
		game.toStoryPlay();
		// A press at frame 6, outside the window, is a miss: the meter rises from 8 to 9,
		// attackTimes resets from 3 to 0, and nothing scores.
		game.awaitFrame(6);
		game.set("beadNumber", 8);
		game.set("attackTimes", 3);
		game.press(Game.KEY_5);
		assertEquals(9, game.num("beadNumber"));
		assertEquals(0, game.num("attackTimes"));
		assertEquals(0, game.num("score"));
		// Left alone, the next window passes unanswered at frame 3, once even when the prop-1
		// slow-down holds that frame for two passes.
		game.set("animationIntervalTime", 120);
		// Only one step, from 9 to 10, is expected by frame 4, even with animationIntervalTime
		// raised to 120.
		game.waitFor("a missed window", () -> game.num("beadNumber") == 10);
		game.awaitFrame(4);
		assertEquals(10, game.num("beadNumber"));
		game.awaitFrame(6);
		// A miss at meter 15 takes it to 16, which ends play at stage 4.
		game.set("beadNumber", 15);
		game.press(Game.KEY_5);
		assertEquals(4, game.stage());
	}

	@Test
	void aStruckBoxAppliesItsPropWhenTheExplosionEnds() {
		game.toStoryPlay();
		game.awaitFrame(2);
		game.set("beadNumber", 10);
		// A box of type 4 (meter -3) at rest on the ground just inside the hoop.
		game.setRow("propTwoArrays", 0, 40, 165, 4, 1, 0, 0, 20, 20, 0, 0, 0, -7);
		// The hit strikes the box, setting column 10 to 1 at once and to 2 when the explosion
		// ends. Only then does the meter drop from 10 to 7, and headPropIndex become the box's
		// type, 4.
		game.press(Game.KEY_5);
		int[] box = ((int[][]) game.get("propTwoArrays"))[0];
		assertEquals(1, box[10]);
		game.waitFor("the explosion to end", () -> box[10] == 2);
		assertEquals(7, game.num("beadNumber"));
		assertEquals(4, game.num("headPropIndex"));
	}

	@Test
	void levelClockSavesLevelAndMeterAndStartsTheBonusGame() {
		game.toStoryPlay();
		// With the clock run out, stage 18 raises the level to 2. Before the bonus game at stage
		// 20, the level byte 2 and the current meter are saved, the hero is placed at y 158 and
		// fallingPropTime is set to 7.
		game.set("beadNumber", 6);
		game.set("levelTime", 200);
		game.waitStage(18);
		assertEquals(2, game.num("level"));
		game.waitStage(20);
		assertArrayEquals(new byte[] { 2 }, Game.record("PushLoopS60Step", 1));
		assertArrayEquals(new byte[] { (byte) game.num("beadNumber") }, Game.record("PushLoopS60Bead", 1));
		assertEquals(158, game.num("s_nHeroY"));
		assertEquals(7, game.num("fallingPropTime"));
	}

	@Test
	void bonusGameReversesCatchesAndOpensTheNextMap() {
		// KEY_5 in the bonus game reverses hoopMovingRight.
		game.toBonus();
		boolean right = game.flag("hoopMovingRight");
		game.press(Game.KEY_5);
		assertEquals(!right, game.flag("hoopMovingRight"));
		int x = game.num("s_nHeroX");
		Game.waitFor("the hoop to move", () -> game.num("s_nHeroX") != x);
		int moved = game.num("s_nHeroX") - x;
		// Five pixels a frame the new way, or a wrap to the other edge.
		assertTrue(right ? moved == -5 || moved > 100 : moved == 5 || moved < -100, "moved " + moved);

		game.set("beadNumber", 5);
		// A prop of type 8 (meter +1) standing in the catch box, in the slot spawns take last.
		game.setRow("propTwoArraysList", 19, game.num("fulcrumX") + 5, game.num("fulcrumY") + 5, 8, 1, 0, 0,
				20, 20, 0, 0, 0, 0, 0);
		// The catch raises the meter from 5 to 6 and frees the slot by setting column 3 to -1.
		Game.waitFor("the catch", () -> game.num("beadNumber") == 6);
		assertEquals(-1, ((int[][]) game.get("propTwoArraysList"))[19][3]);

		game.set("score", 42);
		// With leftTime at 1 the bonus ends. Stage 21 copies the score and meter into saveScore
		// and saveBeadNumber and stores the meter byte, then the map opens at seasonIndex 1.
		game.set("leftTime", 1);
		game.waitStage(21);
		assertEquals(42, game.num("saveScore"));
		int bead = game.num("beadNumber");
		assertEquals(bead, game.num("saveBeadNumber"));
		assertArrayEquals(new byte[] { (byte) bead }, Game.record("PushLoopS60Bead", 1));
		game.waitStage(17);
		assertEquals(1, game.num("seasonIndex"));
		// Level 2 play starts at speed 6 and keeps the score of 42.
		game.press(Game.FIRE);
		assertEquals(2, game.stage());
		assertEquals(6, game.num("s_nBgMoveSpeed"));
		assertEquals(42, game.num("score"));
	}

	@Test
	void retryRestoresTheLastBonusResultAndBackLeavesForTheTitle() {
		// Level 2 is failed at meter 15. LEFT_SOFT on stage 4 retries from the level-2 map
		// (seasonIndex 1), with score and meter restored from saveScore 30 and saveBeadNumber 3.
		game.toStoryPlay();
		game.set("level", 2);
		game.set("saveScore", 30);
		game.set("saveBeadNumber", 3);
		game.awaitFrame(6);
		game.set("beadNumber", 15);
		game.press(Game.KEY_5);
		assertEquals(4, game.stage());
		game.press(Game.LEFT_SOFT);
		assertEquals(17, game.stage());
		assertEquals(30, game.num("score"));
		assertEquals(3, game.num("beadNumber"));
		assertEquals(1, game.num("seasonIndex"));

		// After a second failure, RIGHT_SOFT sets g_nLoadMode to 0 and goes through the load to
		// the title.
		game.press(Game.FIRE);
		game.awaitFrame(6);
		game.set("beadNumber", 15);
		game.press(Game.KEY_5);
		assertEquals(4, game.stage());
		game.press(Game.RIGHT_SOFT);
		assertEquals(0, game.num("g_nLoadMode"));
		game.waitStage(0);
	}

	@Test
	void storedLevelResumesAtItsMapWithTheStoredMeter() {
		// With level 3 and meter 6 stored, FIRE twice from the menu goes straight to the load at
		// stage 6 in mode 1. The map then opens with seasonIndex 2, one below the level, and play
		// runs at speed 7.
		Game.writeRecords("PushLoopS60Step", new byte[] { 3 });
		Game.writeRecords("PushLoopS60Bead", new byte[] { 6 });
		game.toMenu();
		game.press(Game.FIRE);
		game.press(Game.FIRE);
		assertEquals(6, game.stage());
		assertEquals(1, game.num("g_nLoadMode"));
		game.waitStage(17);
		assertEquals(3, game.num("level"));
		assertEquals(2, game.num("seasonIndex"));
		assertEquals(6, game.num("beadNumber"));
		game.press(Game.FIRE);
		assertEquals(2, game.stage());
		assertEquals(7, game.num("s_nBgMoveSpeed"));
	}

	@Test
	void clearingLevelFourEndsTheStory() {
		// With level 4 stored, a levelTime of 2100 ends the level through stage 22 into the ending
		// at stage 5.
		Game.writeRecords("PushLoopS60Step", new byte[] { 4 });
		game.toMenu();
		game.press(Game.FIRE);
		game.press(Game.FIRE);
		game.waitStage(17);
		game.press(Game.FIRE);
		game.set("levelTime", 2100);
		game.waitStage(22);
		game.waitStage(5);
		Game.waitFor("the ending to draw", () -> game.get("talkWord") != null);
		// talkWord holds two strings per page, so 10 strings make 5 pages and 4 FIRE presses, each
		// staying on stage 5. KEY_5 on the last page loads the title with g_nLoadMode 0.
		int pages = ((String[]) game.get("talkWord")).length / 2;
		for (int i = 1; i < pages; i++) {
			game.press(Game.FIRE);
			assertEquals(5, game.stage());
		}
		game.press(Game.KEY_5);
		assertEquals(6, game.stage());
		assertEquals(0, game.num("g_nLoadMode"));
		game.waitStage(0);
		assertTrue(game.get("menuImage") != null);
	}
}
