import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// Cards are suit * 9 + rank (rank 0 is the six, 8 the ace); positions have trump suit 3
public class GameTest {

	@BeforeClass
	public static void launch() throws Exception {
		Phone.start();
	}

	static int card(int suit, int rank) {
		return Phone.card(suit, rank);
	}

	@Test
	public void xodPlaysTheRaisedCard() throws Exception {
		DurakCanvas game = Phone.position(2, new int[] { card(0, 0), card(1, 4) }, new int[] { card(1, 1) },
				new int[] { card(3, 0) });
		Phone.choose(Texts.moveText);
		assertEquals(card(0, 0), game.table[0]);
		assertEquals(1, Phone.get("playerCount"));
		assertEquals(card(1, 4), game.player[0]);
	}
}
