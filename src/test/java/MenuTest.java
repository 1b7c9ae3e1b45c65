import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The menu's jobs, in a phone of their own (a JVM each class): Vykhod ends it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void launch() throws Exception {
		Phone.start();
	}

	@Test
	public void launchShowsTheMenuAndNachatDeals() throws Exception {
		assertSame(Shared.menu, Phone.current());
		Phone.choose(Texts.startText);
		DurakCanvas game = Shared.game;
		assertSame(game, Phone.current());
		assertEquals(6, Phone.get("playerCount"));
		int led = game.state == 1 ? 1 : 0; // the computer has led a card
		assertEquals(6, game.computerpic + led);
		assertEquals(23, game.palkapic);
		assertEquals(game.palka[0] / 9, game.tromf);
	}
}
