import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the suite in MicroEmulator, headless, and does on its event thread
 * what a phone's user does: commands and key presses.
 */
class Phone {

	static void start() throws Exception {
		// Shared.midlet is set once the midlet exists, so later test classes in the same JVM reuse
		// it. The wait lasts up to 10 s for the menu.
		if (Shared.midlet == null)
			Headless.main(new String[] { "--usesystemclassloader", "Start" });
		for (int i = 0; i < 100 && current() != Shared.menu; i++)
			Thread.sleep(100);
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(Shared.midlet).getDisplayAccess();
	}

	static Displayable current() {
		return Shared.menu == null ? null : Shared.midlet.display.getCurrent();
	}

	// Runs r on the emulator's event thread, then waits there until the key events
	// and repaints that it queued are done
	static void on(final Runnable r) throws Exception {
		final Throwable[] failure = new Throwable[1];
		final CountDownLatch hops = new CountDownLatch(3);
		Shared.midlet.display.callSerially(new Runnable() {
			public void run() {
				// r runs only on the first hop. The later two requeue themselves, so they run
				// after whatever r queued.
				if (hops.getCount() == 3) {
					try {
						r.run();
					} catch (Throwable t) {
						// A throw is kept and rethrown on the test thread, so it fails the test
						// instead of being lost on the event thread.
						failure[0] = t;
					}
				}
				hops.countDown();
				if (hops.getCount() > 0)
					Shared.midlet.display.callSerially(this);
			}
		});
		// The wait lasts up to 100 × 100 ms = 10 s.
		for (int i = 0; i < 100 && !hops.await(100, TimeUnit.MILLISECONDS); i++)
			if (MIDletBridge.getMIDletContext(Shared.midlet) == null)
				return; // ended, and its event thread with it
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
		if (hops.getCount() > 0)
			throw new AssertionError("the event thread does not answer");
	}

	static Command command(Displayable d, String label) throws Exception {
		// getCommands is not public in Displayable, so it is reached by reflection.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (Vector<?>) m.invoke(d))
			if (label == null || label.equals(((Command) c).getLabel()))
				return (Command) c;
		return null;
	}

	// Chooses the command of the current screen as from its soft keys; null takes the first one
	static void choose(final String label) throws Exception {
		final Displayable d = current();
		final Command c = command(d, label);
		if (c == null)
			throw new AssertionError("no command " + label + " on " + d);
		on(new Runnable() {
			public void run() {
				access().commandAction(c, d);
			}
		});
	}

	static void press(final int gameAction) throws Exception {
		on(new Runnable() {
			public void run() {
				// The key code comes from the game's own mapping, so the canvas reads it back as
				// that game action.
				access().keyPressed(Shared.game.getKeyCode(gameAction));
			}
		});
	}

	// A new game: Nachat' from the menu, Zanovo in the game
	static DurakCanvas deal() throws Exception {
		choose(current() == Shared.menu ? Texts.startText : Texts.restartText);
		return Shared.game;
	}

	// Deals, then sets a known position: who attacks (1 the computer, 2 the player), trump
	// suit 3, the hands in the game's order, the deck from its bottom card, no table
	static DurakCanvas position(int state, int[] player, int[] computer, int[] deck) throws Exception {
		DurakCanvas game = deal();
		// After the deal, the attacker must be the same side as state, because the commands shown
		// depend on who attacks.
		for (int i = 0; i < 50 && game.state != state; i++)
			game = deal(); // until its commands are those of who attacks
		fill(game.player, player);
		set("playerCount", player.length);
		fill(game.computer, computer);
		game.computerCount = computer.length;
		fill(game.deck, deck);
		// deck[0] is the bottom card. An empty deck gives deckTop -1.
		game.deckTop = deck.length - 1;
		fill(game.table, new int[0]);
		game.tableCount = 0;
		// This is set after the deal, so the trump suit is 3 whatever deck[0] now holds.
		game.trump = 3;
		game.state = state;
		return game;
	}

	static void fill(int[] to, int[] cards) {
		// Unused slots are filled with -1, meaning no card.
		for (int i = 0; i < to.length; i++)
			to[i] = i < cards.length ? cards[i] : -1;
	}

	// Raises the card at index of the hand with LEFT/RIGHT, then plays it with FIRE
	static void play(int index) throws Exception {
		// cursor matches the hand index only while scrollOffset is 0.
		while (get("cursor") != index)
			press(get("cursor") < index ? Canvas.RIGHT : Canvas.LEFT);
		press(Canvas.FIRE);
	}

	// The game's private fields, for a known position
	static int get(String name) throws Exception {
		return field(name).getInt(Shared.game);
	}

	static void set(String name, int value) throws Exception {
		field(name).setInt(Shared.game, value);
	}

	static Field field(String name) throws Exception {
		Field f = DurakCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
