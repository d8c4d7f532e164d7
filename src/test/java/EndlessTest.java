/*
 * Drives endless mode, the pause screens and the hit sound through the shared Game harness, each
 * test starting in the fresh host that GameTest sets up. Tests reach a state by pressing keys and
 * waiting on the canvas's stage and hoop frame. Where a score, meter or clock would take too long
 * to reach, they set private fields instead. Assertions read the canvas's fields and the
 * PushLoopS60 table store directly. The sound test restarts the MIDlet in the same host, so its
 * second half runs with record stores left by the first.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

/**
 * Endless mode with name entry, the pause menus and the effect sound.
 */
class EndlessTest extends GameTest {

	@Test
	void endlessScoresEndsAndEntersANameIntoTheTable() {
		game.toEndlessPlay();
		assertEquals(1, game.num("stateFlag"));
		// Frame 2 lies inside the hit window, so the FIRE press that follows counts as a hit and
		// scores one point.
		game.awaitFrame(2);
		game.press(Game.FIRE);
		assertEquals(1, game.num("score"));

		// The run ends on the over screen with 60 points, and FIRE opens name entry at stage 13,
		// since 60 beats the lowest default row of 50.
		game.endEndless(60);
		game.press(Game.FIRE);
		assertEquals(13, game.stage());
		byte[] name = (byte[]) game.get("m_nNameBytes");
		// The name ends as XVWWZ, so letters 0 and 1 start as W: KEY_8 steps the first up to X,
		// RIGHT moves the cursor to index 1, and UP steps that letter down to V.
		assertEquals('X', game.hold(Game.KEY_8, () -> name[0]));
		assertEquals(1, game.hold(Game.RIGHT, () -> game.num("m_nNameIndex")));
		assertEquals('V', game.hold(Game.UP, () -> name[1]));
		// LEFT_SOFT confirms the name: the table shows at stage 12, the score is cleared, 60
		// replaces the fifth row's 50, and record 5 is rewritten as the writeUTF string
		// name$score.
		game.press(Game.LEFT_SOFT);
		assertEquals(12, game.stage());
		assertEquals(0, game.num("score"));
		assertArrayEquals(new int[] { 500, 350, 200, 100, 60 }, (int[]) game.get("m_nRankPlayerScore"));
		assertEquals("XVWWZ", ((String[]) game.get("m_strRankPlayerName"))[4]);
		assertArrayEquals(Game.utf("XVWWZ$60"), Game.record("PushLoopS60", 5));

		// A score that does not beat the fifth entry goes back to the title.
		game.press(Game.RIGHT_SOFT);
		game.waitStage(0);
		game.endlessFromTitle();
		assertEquals(0, game.num("score"));
		// The fifth row now holds 60, and a second 60 does not beat it, so KEY_5 and FIRE on the
		// over screen skip name entry and go through stage 6 to the title.
		game.endEndless(60);
		game.press(Game.KEY_5);
		game.press(Game.FIRE);
		assertEquals(6, game.stage());
		game.waitStage(0);
	}

	@Test
	void pauseMenuOpensFromPlayAndHidingAndResumes() {
		// RIGHT_SOFT in story play opens the pause menu at stage 10, and its second entry opens
		// stage 23. RIGHT_SOFT leads back to 10, where KEY_8 and KEY_5 open the third entry, stage
		// 24.
		game.toStoryPlay();
		game.press(Game.RIGHT_SOFT);
		assertEquals(10, game.stage());
		game.press(Game.DOWN);
		game.press(Game.FIRE);
		assertEquals(23, game.stage());
		game.press(Game.RIGHT_SOFT);
		assertEquals(10, game.stage());
		game.press(Game.KEY_8);
		game.press(Game.KEY_5);
		assertEquals(24, game.stage());
		game.press(Game.RIGHT_SOFT);
		// Two UPs from the third entry reach the first, which resumes play at stage 2.
		game.press(Game.UP);
		game.press(Game.UP);
		game.press(Game.FIRE);
		assertEquals(2, game.stage());

		// Hiding the canvas pauses play into stage 10, the same as the soft key.
		game.canvas.hideNotify();
		assertEquals(10, game.stage());
		game.press(Game.RIGHT_SOFT);
		assertEquals(2, game.stage());
		game.press(Game.RIGHT_SOFT);
		game.press(Game.UP);
		game.set("score", 9);
		// LEFT_SOFT leaves the pause menu for stage 6 and then the title, and clears the score
		// that was set to 9.
		game.press(Game.LEFT_SOFT);
		assertEquals(6, game.stage());
		assertEquals(0, game.num("score"));
		game.waitStage(0);

		game.endlessFromTitle();
		// Endless play also pauses on hideNotify, and KEY_5 resumes into endless play at stage 26,
		// not story play.
		game.canvas.hideNotify();
		assertEquals(10, game.stage());
		game.press(Game.KEY_5);
		assertEquals(26, game.stage());
	}

	@Test
	void bonusBalanceAndLoadHaveTheirOwnPauses() {
		game.toBalance();
		Game.waitFor("the balance game's play time", () -> game.num("countDown") < 60);
		// The balance game has its own pause, stage 31, and KEY_2 resumes it. The countdown moves
		// by fewer than 5 across the pause.
		game.canvas.hideNotify();
		assertEquals(31, game.stage());
		int countDown = game.num("countDown");
		game.press(Game.KEY_2);
		assertEquals(1, game.stage());
		assertTrue(countDown - game.num("countDown") < 5);

		// A countdown of 3 ends the balance game quickly. Hiding the canvas during the load, once
		// loadStage reaches 2, drops loadStage back to 0.
		game.set("countDown", 3);
		game.waitStage(6);
		Game.waitFor("a load step", () -> game.num("loadStage") >= 2);
		game.canvas.hideNotify();
		assertEquals(0, game.num("loadStage"));
		game.practice();
		game.set("levelTime", 200);
		game.waitStage(20);

		// RIGHT_SOFT toggles the bonus game between play at stage 20 and its pause at stage 28,
		// and hideNotify also pauses it. DOWN and FIRE open stage 29, whose RIGHT_SOFT returns
		// straight to play.
		game.press(Game.RIGHT_SOFT);
		assertEquals(28, game.stage());
		int left = game.num("leftTime");
		game.press(Game.RIGHT_SOFT);
		assertEquals(20, game.stage());
		game.canvas.hideNotify();
		assertEquals(28, game.stage());
		game.press(Game.DOWN);
		game.press(Game.FIRE);
		assertEquals(29, game.stage());
		game.press(Game.RIGHT_SOFT);
		assertEquals(20, game.stage());
		assertTrue(left - game.num("leftTime") < 10);
	}

	@Test
	void aHitPlaysTheSoundOnlyWhenSoundIsOn() {
		// In a fresh host, a hit with the default sound setting creates g_pMusicPlayer holding WAV
		// data.
		game.toEndlessPlay();
		game.awaitFrame(2);
		game.press(Game.KEY_5);
		Player player = (Player) game.get("g_pMusicPlayer");
		assertNotNull(player);
		assertEquals("audio/x-wav", player.getContentType());
		// The host's player reports no state; its position moves only while the sound plays.
		Game.waitFor("the sound to play", () -> player.getMediaTime() > 0);

		game = game.restart();
		// After the restart, KEY_6 on the fourth menu entry turns sound off and RIGHT_SOFT saves
		// it. Three UPs return the cursor to the first entry, and DOWN then FIRE start endless
		// play.
		game.toMenu();
		game.press(Game.DOWN, 3);
		game.press(Game.FIRE);
		game.press(Game.KEY_6);
		game.press(Game.RIGHT_SOFT);
		game.press(Game.UP, 3);
		game.press(Game.FIRE);
		game.press(Game.DOWN);
		game.press(Game.FIRE);
		game.waitStage(26);
		game.awaitFrame(2);
		// With sound off, the hit still scores but no player is created.
		game.press(Game.KEY_5);
		assertEquals(1, game.num("score"));
		assertNull(game.get("g_pMusicPlayer"));
	}
}
