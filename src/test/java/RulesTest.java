import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: the table's records, the name letters, the meter bounds of the
 * props and the balance game's starting meter.
 */
class RulesTest extends GameTest {

	@Test
	void tableParsesSortsAndRewritesItsRecords() {
		Game.writeRecords("PushLoopS60", Game.utf("Ann$10"), Game.utf("Bob$x"), Game.utf("Cy$900"),
				Game.utf("Di$20"), Game.utf("Ed$30"));
		game = game.restart();
		// Bob's record does not parse, so row 1 keeps its default score of 350.
		assertArrayEquals(new int[] { 900, 350, 30, 20, 10 }, (int[]) game.get("m_nRankPlayerScore"));
		assertArrayEquals(new String[] { "Cy", "Bob$x", "Ed", "Di", "Ann" }, (String[]) game.get("m_strRankPlayerName"));

		game.toEndlessPlay();
		game.endEndless(25);
		game.press(Game.FIRE);
		game.press(Game.FIRE);
		assertEquals(12, game.stage());
		String[] rows = { "Cy$900", "Bob$x$350", "Ed$30", "WWWWZ$25", "Di$20" };
		for (int i = 0; i < 5; i++) {
			assertArrayEquals(Game.utf(rows[i]), Game.record("PushLoopS60", i + 1), rows[i]);
		}
	}

	@Test
	void nameLettersAndCursorWrap() {
		game.toEndlessPlay();
		game.endEndless(60);
		game.press(Game.FIRE);
		byte[] name = (byte[]) game.get("m_nNameBytes");
		name[0] = 'A';
		assertEquals('z', game.hold(Game.KEY_2, () -> name[0]));
		assertEquals('A', game.hold(Game.DOWN, () -> name[0]));
		assertEquals(4, game.hold(Game.LEFT, () -> game.num("m_nNameIndex")));
		assertEquals(0, game.hold(Game.KEY_6, () -> game.num("m_nNameIndex")));
	}

	@Test
	void propsKeepThePlayMeterBetweenZeroAndFifteen() {
		game.toStoryPlay();
		strike(9, 14);
		assertEquals(15, game.num("beadNumber"));
		strike(3, 1);
		assertEquals(0, game.num("beadNumber"));
	}

	/**
	 * Strikes a box of the given type in the hit window and waits for its prop to apply.
	 */
	private void strike(int type, int bead) {
		game.awaitFrame(2);
		game.set("beadNumber", bead);
		game.setRow("propTwoArrays", 0, 40, 165, type, 1, 0, 0, 20, 20, 0, 0, 0, -7);
		game.press(Game.KEY_5);
		int[] box = ((int[][]) game.get("propTwoArrays"))[0];
		Game.waitFor("the prop to apply", () -> box[10] == 2);
		box[3] = -1;
	}

	@Test
	void bonusCatchesStopAtZeroAndFailAtSixteen() {
		game.toBonus();
		catchProp(12, 2);
		Game.waitFor("the catch", () -> game.num("beadNumber") == 0);
		catchProp(11, 13);
		game.waitStage(4);
		assertEquals(16, game.num("beadNumber"));
	}

	private void catchProp(int type, int bead) {
		game.set("beadNumber", bead);
		game.setRow("propTwoArraysList", 19, game.num("fulcrumX") + 5, game.num("fulcrumY") + 5, type, 1, 0, 0,
				20, 20, 0, 0, 0, 0, 0);
	}

	@Test
	void balanceSwingSetsTheStartingMeter() {
		game.toBalance();
		Game.waitFor("the balance game's play time", () -> game.num("countDown") < 65);
		byte[] bounds = (byte[]) game.get("moveFrame");
		// A press on the middle frames narrows the swing by a step at each end.
		Game.waitFor("the middle frame", () -> game.num("balancePhase") == 7);
		byte[] before = bounds.clone();
		game.press(Game.KEY_5);
		assertArrayEquals(new byte[] { (byte) (before[0] + 1), (byte) (before[1] - 1) }, bounds);
		// A press elsewhere widens it by one step, the lower bound first.
		Game.waitFor("an outer frame", () -> game.num("balancePhase") <= 3);
		before = bounds.clone();
		game.press(Game.FIRE);
		assertArrayEquals(before[0] > 0 ? new byte[] { (byte) (before[0] - 1), before[1] }
				: new byte[] { 0, (byte) (before[1] + 1) }, bounds);

		// Lower bounds 0..1 start the level at 4, 2..3 at 2 and 4..5 at 0.
		int[][] meters = { { 1, 4, 1 }, { 3, 2, 0 }, { 5, 0, 2 } };
		for (int[] m : meters) {
			bounds[0] = (byte) m[0];
			Game.waitFor("meter " + m[1], () -> game.num("beadNumber") == m[1]);
			assertEquals(m[2], game.num("balanceIndicator"));
		}
	}
}
