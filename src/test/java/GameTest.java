/*
 * Tests the Durak game by driving it like a phone user, with key presses and soft-key commands
 * sent through Phone on the emulator's event thread. Every test starts from a fresh deal, and most
 * then overwrite the hands, deck and table with a known position. Each test then checks the game's
 * arrays (table, player, computer, deck) and, by reflection, its private fields. Cards are plain
 * ints, so a position is written with card(suit, rank), and -1 marks an empty slot.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// Cards are suit * 9 + rank (rank 0 is the six, 8 the ace); positions have trump suit 3
// and list the hands in the game's order: by rank, trumps last
public class GameTest {

	/**
	 * Phone.start launches the suite only while no midlet exists, so this class reuses any
	 * emulator already running in the JVM and waits for the menu.
	 */
	@BeforeClass
	public static void launch() throws Exception {
		Phone.start();
	}

	/**
	 * For example, card(3, 0) is 27, the trump six, and card(0, 8) is 8.
	 */
	static int card(int suit, int rank) {
		return suit * 9 + rank;
	}

	/**
	 * Varargs give back the array itself, and cards() gives an empty hand or deck.
	 */
	static int[] cards(int... cards) {
		return cards;
	}

	static boolean holds(int[] hand, int card) {
		for (int c : hand)
			if (c == card)
				return true;
		return false;
	}

	@Test
	public void theLowerTrumpAttacksFirstAndTheComputerLeadsItsLowestCard() throws Exception {
		boolean[] seen = new boolean[3]; // the computer, the player, nobody holds the lower trump
		// Random deals repeat until all three cases have turned up, with at most 2000 deals.
		for (int n = 0; n < 2000 && !(seen[0] && seen[1] && seen[2]); n++) {
			DurakCanvas game = Phone.deal();
			// The trump suit is the suit of the bottom card, deck[0].
			assertEquals(game.deck[0] / 9, game.trump);
			// State 1 means the computer attacks and has already led table[0], so that card counts
			// as part of its hand.
			int led = game.state == 1 ? game.table[0] : -1;
			int playerTrump = lowestTrump(game.player, 6, -1, game.trump);
			int computerTrump = lowestTrump(game.computer, game.computerCount, led, game.trump);
			// Cards are unique, so a tie happens only when both values are the sentinel 36 (no
			// trump held), and then the player attacks.
			int first = computerTrump < playerTrump ? 1 : 2;
			assertEquals(first, game.state);
			seen[computerTrump == playerTrump ? 2 : first - 1] = true;
			// The led card must be the computer's lowest by value, with every trump ranked above
			// every plain card.
			for (int i = 0; led >= 0 && i < game.computerCount; i++)
				assertTrue(value(led, game.trump) <= value(game.computer[i], game.trump));
		}
		assertTrue(seen[0] && seen[1] && seen[2]);
	}

	/**
	 * The led card is checked first (i = -1), and negative codes are skipped. Comparing codes
	 * within one suit is the same as comparing ranks. The result is 36, above any card, when no
	 * trump is found.
	 */
	static int lowestTrump(int[] hand, int count, int led, int trump) {
		int lowest = 36;
		for (int i = -1; i < count; i++) {
			int c = i < 0 ? led : hand[i];
			if (c >= 0 && c / 9 == trump && c < lowest)
				lowest = c;
		}
		return lowest;
	}

	/**
	 * With trump 3, card 28 (trump seven) gives 10 and card 8 (plain ace) gives 8.
	 */
	static int value(int card, int trump) {
		return card / 9 == trump ? 9 + card % 9 : card % 9;
	}

	@Test
	public void leftAndRightMoveTheRaisedCardAndScrollALongHand() throws Exception {
		DurakCanvas game = Phone.position(2, cards(0, 1, 2, 3, 4, 5, 6, 7), cards(card(1, 0)), cards(card(3, 0)));
		for (int i = 0; i < 6; i++)
			Phone.press(Canvas.RIGHT);
		assertEquals(5, Phone.get("cursor"));
		assertEquals(1, Phone.get("scrollOffset"));
		// Card(0, 5) is played from cursor 4 because the raised card is one past the cursor,
		// matching the scroll offset of 1.
		Phone.press(Canvas.LEFT);
		assertEquals(4, Phone.get("cursor"));
		Phone.press(Canvas.FIRE);
		assertEquals(card(0, 5), game.table[0]);
	}

	@Test
	public void attackIsCoveredWithTheLowestCardThatBeatsItAndOnlyTableRanksAdd() throws Exception {
		DurakCanvas game = Phone.position(2, cards(card(0, 0), card(1, 0), card(0, 5)),
				cards(card(0, 2), card(0, 4), card(3, 1), card(3, 4)), cards(card(3, 0)));
		Phone.play(0);
		assertEquals(card(0, 0), game.table[0]);
		assertEquals(card(0, 2), game.table[1]); // the lowest of the suit
		// Only card(0, 5) remains at index 1, and its rank 5 matches neither the 0 nor the 2 on
		// the table.
		Phone.play(1); // no rank on the table: refused
		assertEquals(-1, game.table[2]);
		assertEquals(2, Phone.get("playerCount"));
		Phone.play(0);
		assertEquals(card(1, 0), game.table[2]);
		assertEquals(card(3, 1), game.table[3]); // none of the suit: the lowest trump
	}

	@Test
	public void enoughDiscardsACoveredTableElseTheComputerTakesIt() throws Exception {
		DurakCanvas game = Phone.position(2, cards(card(0, 0)), cards(card(1, 1), card(0, 5)),
				cards(card(3, 0), card(0, 8)));
		// The computer covers with card(0, 5). The player then holds nothing and draws both deck
		// cards, which leaves the computer only card(1, 1) to lead.
		Phone.play(0);
		Phone.choose(Texts.enoughText);
		assertEquals(2, Phone.get("playerCount")); // the attacker draws first
		assertEquals(1, game.state);
		assertEquals(card(1, 1), game.table[0]);
		assertEquals(-1, game.table[1]);

		game = Phone.position(2, cards(card(0, 7), card(1, 7)), cards(card(0, 1)), cards(card(3, 0)));
		// Card(0, 1) is lower than the seven and no trump is held, so the computer cannot cover.
		Phone.play(0);
		assertEquals(-1, game.table[1]);
		assertFalse(Phone.field("needMove").getBoolean(game)); // Beru
		Phone.play(0);
		assertEquals(card(1, 7), game.table[2]);
		Phone.choose(Texts.enoughText);
		// It keeps card(0, 1) and takes the two attack cards. The single deck card goes to the
		// player, who draws first.
		assertEquals(3, game.computerCount);
		assertEquals(-1, game.table[0]);
		assertEquals(2, game.state);
	}

	@Test
	public void defenceCoversWithAHigherCardOfTheSuitOrATrumpAndTheComputerAddsNoTrump() throws Exception {
		DurakCanvas game = Phone.position(1, cards(card(0, 1), card(0, 5), card(1, 5), card(3, 0)),
				cards(card(1, 3), card(2, 8), card(3, 3)), cards(card(3, 8), card(2, 7)));
		game.table[0] = card(0, 3);
		Phone.play(0); // lower of the suit
		Phone.play(2); // another suit
		assertEquals(-1, game.table[1]);
		assertEquals(4, Phone.get("playerCount"));
		Phone.play(1);
		assertEquals(card(0, 5), game.table[1]);
		assertEquals(card(1, 3), game.table[2]); // added: a rank on the table
		// Once card(0, 5) has left the hand, index 2 is the trump six, which beats the plain
		// card(1, 3).
		Phone.play(2);
		assertEquals(2, game.state); // the trump three is not added: the player attacks
		assertEquals(-1, game.table[0]);
		assertTrue(holds(game.computer, card(3, 3)));
	}

	@Test
	public void takeGivesThePlayerTheTableAndTheComputerAttacksAgain() throws Exception {
		DurakCanvas game = Phone.position(1, cards(card(2, 0)), cards(card(1, 3), card(2, 5), card(3, 3)),
				cards(card(3, 0), card(0, 8)));
		game.table[0] = card(0, 3);
		// Along with the attack card, the computer throws in card(1, 3) because its rank 3 is on
		// the table. It keeps the trump three and, as attacker, draws both deck cards, then leads
		// card(2, 5).
		Phone.choose(Texts.takeText);
		assertEquals(3, Phone.get("playerCount")); // the attacker draws first
		assertTrue(holds(game.player, card(0, 3)));
		assertTrue(holds(game.player, card(1, 3)));
		assertEquals(1, game.state);
		assertEquals(card(2, 5), game.table[0]);
	}

	@Test
	public void sixCoveredPairsEndTheRoundAndSwapTheRoles() throws Exception {
		DurakCanvas game = Phone.position(2, cards(card(2, 2), card(2, 5)), cards(card(2, 4), card(0, 8)),
				cards(card(3, 0), card(3, 1), card(3, 2), card(3, 3), card(3, 4), card(3, 8)));
		// These are five covered pairs, each attack card followed by its cover, so tableCount
		// counts pairs, not cards.
		int[] pairs = { 0, 1, 9, 10, 18, 19, 2, 3, 11, 12 };
		System.arraycopy(pairs, 0, game.table, 0, pairs.length);
		game.tableCount = 5;
		// Card(2, 2) matches a rank on the table and the computer covers it with card(2, 4), which
		// makes the sixth pair.
		Phone.play(0);
		assertEquals(1, game.state);
		assertEquals(card(0, 8), game.table[0]); // kept by the computer through the deal
		assertEquals(-1, game.table[2]);
		assertTrue(holds(game.player, card(2, 5))); // kept by the player
	}

	@Test
	public void anEmptyHandWithTheDeckGoneIsWonLostOrDrawn() throws Exception {
		// The player's only card is covered by card(0, 5). The player ends with an empty hand
		// while the computer still holds card(1, 1).
		Phone.position(2, cards(card(0, 0)), cards(card(1, 1), card(0, 5)), cards());
		Phone.play(0);
		assertOver(0);
		DurakCanvas game = Phone.position(1, cards(card(1, 1), card(0, 5)), cards(), cards());
		game.table[0] = card(0, 0); // the computer's last card
		// Card(0, 5) covers the computer's last card, and the player still holds card(1, 1).
		Phone.play(1);
		assertOver(1);
		game = Phone.position(1, cards(card(0, 5)), cards(), cards());
		game.table[0] = card(0, 0);
		// Both hands run out together.
		Phone.play(0);
		assertOver(2);
	}

	/**
	 * Once a game is over, the Take and Enough commands must be gone from the canvas.
	 */
	static void assertOver(int outcome) throws Exception {
		assertEquals(outcome, Phone.get("outcome"));
		assertNull(Phone.command(Shared.game, Texts.takeText));
		assertNull(Phone.command(Shared.game, Texts.enoughText));
	}

	@Test
	public void zanovoDealsANewGameAfterGameOver() throws Exception {
		final DurakCanvas game = Phone.deal();
		// Setting outcome to 1 marks the game as finished. The repaint then runs on the event
		// thread, so the finished state is drawn before Zanovo is chosen.
		Phone.set("outcome", 1);
		Phone.on(new Runnable() {
			public void run() {
				game.repaint();
			}
		});
		Phone.choose(Texts.restartText);
		assertEquals(-1, Phone.get("outcome"));
		// 36 cards minus 12 dealt leaves 24, so the top index is 23.
		assertEquals(23, game.deckTop);
		assertNotNull(Phone.command(game, game.state == 1 ? Texts.takeText : Texts.enoughText));
	}

	@Test
	public void vykhodReturnsToTheMenuAndNachatDealsOnTheSameCanvas() throws Exception {
		DurakCanvas game = Phone.deal();
		// A changed deckTop shows whether Nachat really deals again.
		game.deckTop = 0;
		Phone.choose(Texts.exitText);
		assertSame(Shared.menu, Phone.current());
		Phone.choose(Texts.startText);
		assertSame(game, Shared.game);
		assertSame(game, Phone.current());
		assertEquals(23, game.deckTop);
	}

	@Test
	public void xodPlaysTheRaisedCard() throws Exception {
		DurakCanvas game = Phone.position(2, cards(card(0, 0), card(1, 0), card(2, 0)), cards(card(1, 1)),
				cards(card(3, 0)));
		// Two presses raise index 2.
		Phone.press(Canvas.RIGHT);
		Phone.press(Canvas.RIGHT);
		Phone.choose(Texts.moveText); // the rightmost card
		assertEquals(card(2, 0), game.table[0]);
		assertEquals(2, Phone.get("playerCount"));
		// Card(1, 0) is added because rank 0 is on the table, while table[1] stays empty since the
		// computer could not cover.
		Phone.choose(Texts.moveText); // the new rightmost card
		assertEquals(card(1, 0), game.table[2]);

		// The hand alternates suits 0 and 1 by rank and is longer than the view, so reaching its
		// end needs scrolling.
		game = Phone.position(2, cards(0, 9, 1, 10, 2, 11, 3, 12), cards(card(2, 0)), cards(card(3, 0)));
		for (int i = 0; i < 7; i++)
			Phone.press(Canvas.RIGHT); // to the end of the scrolled hand
		Phone.choose(Texts.moveText);
		assertEquals(card(1, 3), game.table[0]);
		Phone.choose(Texts.moveText);
		assertEquals(card(0, 3), game.table[2]);
	}
}
