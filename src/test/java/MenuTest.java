/*
 * Tests the menu through the same Phone helper: Help opens an alert with the rules, the painted
 * menu shows the logo, Nachat deals onto the shared canvas, and a pause and resume keep the game
 * on screen. The name-sorted order runs help, then launch, then vykhod. Both help and launch need
 * the menu showing at the start, while vykhod ends the midlet for the rest of the JVM.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// The menu's jobs, in a phone of their own (a JVM each class): Vykhod, last, ends it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void launch() throws Exception {
		Phone.start();
	}

	@Test
	public void helpShowsTheRulesUntilDismissed() throws Exception {
		Phone.choose(Texts.helpText);
		Alert help = (Alert) Phone.current();
		assertEquals(Texts.rulesText, help.getString());
		assertEquals(Alert.FOREVER, help.getTimeout());
		// Null picks the alert's first command, which dismisses it.
		Phone.choose(null);
		assertSame(Shared.menu, Phone.current());
	}

	@Test
	public void launchShowsTheMenuAndNachatDeals() throws Exception {
		final MenuScreen menu = Shared.menu;
		assertSame(menu, Phone.current());
		assertNotNull(Phone.command(menu, Texts.exitText));
		assertNotNull(Phone.command(menu, Texts.helpText));
		final Image screen = Image.createImage(menu.getWidth(), menu.getHeight());
		Phone.on(new Runnable() {
			public void run() {
				menu.paint(screen.getGraphics());
			}
		});
		Image logo = Image.createImage("/durak.png");
		int[] shown = new int[1], drawn = new int[1];
		// Only one pixel is compared: the centre of the painted menu must match the centre of the
		// logo image.
		screen.getRGB(shown, 0, 1, menu.getWidth() / 2, menu.getHeight() / 2, 1, 1);
		logo.getRGB(drawn, 0, 1, logo.getWidth() / 2, logo.getHeight() / 2, 1, 1);
		assertEquals(drawn[0], shown[0]);

		Phone.choose(Texts.startText);
		DurakCanvas game = Shared.game;
		assertSame(game, Phone.current());
		assertEquals(6, Phone.get("playerCount"));
		int led = game.state == 1 ? 1 : 0; // the computer has led a card
		// If the computer led, one of its six cards is on the table.
		assertEquals(6, game.computerCount + led);
		assertEquals(23, game.deckTop);
		assertEquals(game.deck[0] / 9, game.trump);

		Phone.on(new Runnable() {
			public void run() {
				Shared.midlet.pauseApp(); // a call, then back to the game
				Shared.midlet.startApp();
			}
		});
		assertSame(game, Phone.current());
	}

	@Test
	public void vykhodEndsTheMidlet() throws Exception {
		Phone.on(new Runnable() {
			public void run() {
				// The previous test left the game showing, so the menu is put back first, because
				// Vykhod only ends the midlet from there.
				Shared.midlet.display.setCurrent(Shared.menu);
			}
		});
		Start midlet = Shared.midlet;
		Phone.choose(Texts.exitText);
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
