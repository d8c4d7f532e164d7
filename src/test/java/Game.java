import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, with record stores in memory, and drives the
 * running GameCanvas the way the keypad does while the game's own frame thread runs. The canvas
 * keeps its state private, so it is read and, where a job would take minutes, set by reflection.
 */
final class Game {

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FIRE = -5;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int KEY_2 = 50;
	static final int KEY_4 = 52;
	static final int KEY_5 = 53;
	static final int KEY_6 = 54;
	static final int KEY_8 = 56;
	static final int POUND = 35;

	private static final long TIMEOUT = 30000;

	final Main midlet;
	final GameCanvas canvas;

	private Game(Main midlet) {
		this.midlet = midlet;
		this.canvas = midlet.screen;
	}

	/**
	 * A new host, so the record stores start empty.
	 */
	static Game start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Main" });
		return current();
	}

	/**
	 * Ends this run and starts the MIDlet again in the same host, which keeps its record stores.
	 */
	Game restart() {
		stop();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return current();
	}

	private static Game current() {
		waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof Main);
		return new Game((Main) MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * MicroEmulator's serviceRepaints waits with no time-out for a paint that never runs once the
	 * MIDlet is destroyed, so the frame thread is interrupted to let it see the loop flag.
	 */
	void stop() {
		set("destroyed", true);
		canvas.gameThread.interrupt();
		waitFor("the frame thread to end", () -> !canvas.gameThread.isAlive());
		if (MIDletBridge.getCurrentMIDlet() == midlet) {
			midlet.destroyApp(true);
		}
	}

	void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/**
	 * Holds a key down until the value it repeats on changes, and returns the first changed value.
	 */
	int hold(int key, IntSupplier value) {
		int before = value.getAsInt();
		int[] seen = new int[1];
		canvas.keyPressed(key);
		waitFor("key " + key + " to act", () -> (seen[0] = value.getAsInt()) != before);
		canvas.keyReleased(key);
		return seen[0];
	}

	int stage() {
		return num("g_nStage");
	}

	void waitStage(int stage) {
		waitFor("stage " + stage + " (at " + stage() + ")", () -> stage() == stage);
	}

	/**
	 * Waits for the hoop to reach a frame. Frames 1 and 2 are the hit window, and frame 3 charges a
	 * window left unanswered; frame 6 lies well outside it.
	 */
	void awaitFrame(int frame) {
		waitFor("hoop frame " + frame, () -> num("hoopFrame") == frame);
	}

	void toTitle() {
		waitFor("the splash", () -> stage() == -2 || stage() == -1);
		press(48);
		waitStage(0);
	}

	void toMenu() {
		toTitle();
		press(LEFT_SOFT);
		waitStage(7);
	}

	/**
	 * Main menu, story, intro, dialogue skipped, level-1 map, balance game.
	 */
	void toBalance() {
		toMenu();
		press(FIRE);
		waitStage(25);
		press(FIRE);
		waitStage(15);
		press(FIRE);
		press(POUND);
		waitStage(17);
		press(FIRE);
		waitStage(1);
	}

	/**
	 * The balance game cut short, then the play-mode load and the ten practice presses.
	 */
	void toStoryPlay() {
		toBalance();
		set("countDown", 3);
		practice();
	}

	void practice() {
		waitStage(14);
		press(KEY_5, 10);
		waitStage(2);
	}

	/**
	 * From the title screen through the main and mode menus into endless play.
	 */
	void endlessFromTitle() {
		press(FIRE);
		press(FIRE);
		waitStage(25);
		press(DOWN);
		press(FIRE);
		waitStage(26);
	}

	void toEndlessPlay() {
		toTitle();
		endlessFromTitle();
	}

	/**
	 * Lets the story level clock run out; the transition screen then starts the bonus game.
	 */
	void toBonus() {
		toStoryPlay();
		set("levelTime", 200);
		waitStage(20);
	}

	/**
	 * Ends an endless run with the given score, on the over screen.
	 */
	void endEndless(int endScore) {
		awaitFrame(6);
		set("score", endScore);
		set("beadNumber", 15);
		press(KEY_5);
		waitStage(27);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static Field field(String name) {
		try {
			Field f = GameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	Object get(String name) {
		try {
			return field(name).get(canvas);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	int num(String name) {
		Object v = get(name);
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
	}

	boolean flag(String name) {
		return (Boolean) get(name);
	}

	/**
	 * Sets a field, converting an int to the field's own number type.
	 */
	void set(String name, Object value) {
		Field f = field(name);
		try {
			if (f.getType() == byte.class) {
				f.setByte(canvas, ((Number) value).byteValue());
			} else {
				f.set(canvas, value);
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Fills a row of a prop table; column 3, which marks the slot active, is written last.
	 */
	void setRow(String table, int index, int... columns) {
		Object row = Array.get(get(table), index);
		for (int i = 0; i < columns.length; i++) {
			if (i != 3) {
				Array.setInt(row, i, columns[i]);
			}
		}
		Array.setInt(row, 3, columns[3]);
	}

	static byte[] record(String store, int id) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			byte[] data = rs.getNumRecords() < id ? null : rs.getRecord(id);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Writes records 1.. of a store as a saved game would have left them.
	 */
	static void writeRecords(String store, byte[]... records) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			for (int i = 0; i < records.length; i++) {
				if (rs.getNumRecords() > i) {
					rs.setRecord(i + 1, records[i], 0, records[i].length);
				} else {
					rs.addRecord(records[i], 0, records[i].length);
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static byte[] utf(String s) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeUTF(s);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
