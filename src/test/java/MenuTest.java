/*
 * Checks start-up and the main menu with the shared Game harness. The splash ends by itself or on
 * any key, the title loads its image, and the six-entry menu wraps its cursor and opens the
 * screens behind its entries. The sound test writes the level store first and restarts in the same
 * host, so the saved sound byte is what carries the setting over. The table test relies on
 * GameTest's fresh host, where the record stores start empty and the game seeds them.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/**
 * Start, title, main menu and the screens it opens.
 */
class MenuTest extends GameTest {

	@Test
	void splashLoadsTheTitleScreen() {
		// Stage -2 is the splash, which moves on without a key through -1 to the title; there
		// menuImage is loaded and loadStage is back at 0.
		Game.waitFor("the splash to end by itself", () -> game.stage() != -2);
		game.waitStage(0);
		assertNotNull(game.get("menuImage"));
		assertEquals(0, game.num("loadStage"));
	}

	@Test
	void anyKeySkipsTheSplash() {
		assertEquals(-2, game.stage());
		// Any key, here KEY_8, moves the splash at once to -1 while splashFrame is still under 10.
		game.press(Game.KEY_8);
		assertEquals(-1, game.stage());
		assertTrue(game.num("splashFrame") < 10);
		game.waitStage(0);
	}

	@Test
	void menuCursorWrapsAndOpensEntries() {
		game.toMenu();
		// UP from entry 0 wraps to 5, DOWN from 5 wraps back to 0, and KEY_8 and KEY_2 move like
		// DOWN and UP.
		game.press(Game.UP);
		assertEquals(5, game.num("menuIndex"));
		game.press(Game.DOWN);
		assertEquals(0, game.num("menuIndex"));
		game.press(Game.KEY_8);
		assertEquals(1, game.num("menuIndex"));
		game.press(Game.KEY_2);
		game.press(Game.KEY_2);
		assertEquals(5, game.num("menuIndex"));

		game.press(Game.DOWN);
		// LEFT_SOFT selects like FIRE: entry 0 opens stage 25, whose RIGHT_SOFT leads to the
		// title. From there FIRE reopens the menu, where entry 4 opens the table at stage 12.
		game.press(Game.LEFT_SOFT);
		assertEquals(25, game.stage());
		game.press(Game.RIGHT_SOFT);
		assertEquals(0, game.stage());
		game.press(Game.FIRE);
		game.press(Game.DOWN, 4);
		game.press(Game.KEY_5);
		assertEquals(12, game.stage());
	}

	@Test
	void exitEndsTheMidlet() {
		game.toMenu();
		// UP wraps to the last entry, which destroys the MIDlet: the host no longer holds it as
		// current and destroyed is set.
		game.press(Game.UP);
		game.press(Game.FIRE);
		assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
		assertTrue(game.flag("destroyed"));
	}

	@Test
	void helpAndAboutReturnToTheMenu() {
		game.toMenu();
		game.press(Game.DOWN);
		game.press(Game.FIRE);
		assertEquals(8, game.stage());
		game.press(Game.RIGHT_SOFT);
		assertEquals(7, game.stage());
		game.press(Game.DOWN);
		game.press(Game.KEY_5);
		assertEquals(9, game.stage());
		game.press(Game.RIGHT_SOFT);
		assertEquals(7, game.stage());
	}

	@Test
	void soundFlagIsSavedAndReadBackAndPoundClearsTheLevel() {
		game.toMenu();
		// Level byte 3 is written first, so the test can see POUND on the sound screen (stage 11)
		// reset it to 1.
		Game.writeRecords("PushLoopS60Step", new byte[] { 3 });
		game.press(Game.DOWN, 3);
		game.press(Game.FIRE);
		assertEquals(11, game.stage());
		// RIGHT turns sound off, and RIGHT_SOFT returns to the menu and writes the flag as byte 0.
		game.press(Game.RIGHT);
		assertFalse(game.flag("m_bSoundOpen"));
		game.press(Game.POUND);
		assertArrayEquals(new byte[] { 1 }, Game.record("PushLoopS60Step", 1));
		game.press(Game.RIGHT_SOFT);
		assertEquals(7, game.stage());
		assertArrayEquals(new byte[] { 0 }, Game.record("PushLoopS60Sound", 1));

		// The same host keeps the stores, so the flag reads back off. Three UPs wrap from entry 0
		// to entry 3, where KEY_4 turns sound on.
		game = game.restart();
		assertFalse(game.flag("m_bSoundOpen"));
		game.toMenu();
		game.press(Game.UP, 3);
		game.press(Game.FIRE);
		game.press(Game.KEY_4);
		assertTrue(game.flag("m_bSoundOpen"));
		game.press(Game.RIGHT_SOFT);
		assertArrayEquals(new byte[] { 1 }, Game.record("PushLoopS60Sound", 1));
	}

	@Test
	void newTableIsSeededWithTheDefaults() throws IOException {
		// An empty table store is seeded with five Player rows, each a writeUTF string of
		// name$score.
		String[] rows = { "Player$500", "Player$350", "Player$200", "Player$100", "Player$50" };
		for (int i = 0; i < 5; i++) {
			byte[] record = Game.record("PushLoopS60", i + 1);
			assertEquals(rows[i], new DataInputStream(new ByteArrayInputStream(record)).readUTF());
		}
		assertArrayEquals(new int[] { 500, 350, 200, 100, 50 }, (int[]) game.get("m_nRankPlayerScore"));
		assertArrayEquals(new String[] { "Player", "Player", "Player", "Player", "Player" },
				(String[]) game.get("m_strRankPlayerName"));
	}
}
