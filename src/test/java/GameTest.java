import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Each test starts the MIDlet in a new host and stops it afterwards.
 */
abstract class GameTest {

	Game game;

	@BeforeEach
	void start() {
		game = Game.start();
	}

	@AfterEach
	void stop() {
		game.stop();
	}
}
