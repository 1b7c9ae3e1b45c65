/*
 * Plays a 36-card attack-and-cover trump game between the user and the computer on a full-screen
 * canvas. Cards are ints 0..35 with suit c/9 and rank c%9, and the hands, deck and table are int
 * arrays in which -1 marks an empty slot, while state tells which side attacks. Key presses and
 * commands reach playCard or confirmTurn, which move cards, let the computer answer through
 * computerAttack or findBeatingCard, and close rounds through swapRoles and checkRoundEnd, which
 * deal and set outcome. paint reads this state, sorting the hands before drawing them, and
 * switches to a result screen once outcome is set.
 */
import com.hellomoto.fullscreen.FullCn;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DurakCanvas extends FullCn implements CommandListener, Runnable {
	
	private String winMessage = Texts.winText;
	private String loseMessage = Texts.loseText;
	private String drawMessage = Texts.drawText;
	private Command exitCommand;
	private Command playCommand;
	private Command enoughCommand;
	private Command takeCommand;
	private Command restartCommand;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Number of cards in the user's hand; after sortPlayer they fill player[0..playerCount-1].
	 */
	private int playerCount = 6;
	/**
	 * Y of the computer's face-down row at the top of the screen.
	 */
	private int topY = 0;
	/**
	 * The constructor replaces this so the user's hand sits one card height above the bottom edge.
	 */
	private int handY = 60;
	/**
	 * Set in the constructor to just below the computer's row.
	 */
	private int tableY = 0;
	/**
	 * Index in player of the first card shown; the visible window covers
	 * scrollOffset..scrollOffset+visibleCount-1.
	 */
	private int scrollOffset = 0;
	/**
	 * Card back, whose size is also used to lay out every row.
	 */
	private Image cardImage;
	/**
	 * Scratch x set by each drawing method before it is used; no value carries from one method to
	 * the next.
	 */
	private int startX = 0;
	private int tableX = 0;

	// 1: computer attacks, 2: player attacks
	int state = 0;
	
	/**
	 * Face image for card code i is pictures[i]; only the first 36 are loaded.
	 */
	Image[] pictures = new Image[38]; // card faces
	
	/**
	 * Computer's hand; sortComputer pushes the -1 slots left by played cards to the end.
	 */
	int[] computer=new int[38];
	int computerCount=0; 
	int[] player=new int[38];
	/**
	 * Draw pile: deck[deckTop] is the next card dealt and deck[0] is the face-up trump card, dealt
	 * last.
	 */
	int[] deck=new int[38];
	/**
	 * Becomes -1 once the pile is empty.
	 */
	int deckTop=-1;
	/**
	 * Trump suit, 0..3, taken from deck[0].
	 */
	int trump=-1;
	// attack cards at even indexes, covering cards at odd indexes
	int[] table=new int[14]; 
	/**
	 * Number of attack/cover pairs started; the next attack goes to table[tableCount*2] and its
	 * cover to the odd slot after it.
	 */
	int tableCount=0;
	private int anim;

	/**
	 * Horizontal pixels between overlapping cards in a fanned row.
	 */
	private int step = 10;

	// -1 while playing, 0 won, 1 lost, 2 draw
	private int outcome = -1;

	/**
	 * False while the computer has declined to cover an attack it will take; paint then shows
	 * takeCardText.
	 */
	private boolean needMove = true;
	
	/**
	 * Creates the commands, but take and enough are only added later depending on who attacks,
	 * then loads the images and derives the layout from the card back's size.
	 */
	public DurakCanvas() {

		exitCommand = new Command(Texts.exitText, Command.EXIT, 1);
		this.addCommand(exitCommand);
		enoughCommand = new Command(Texts.enoughText, Command.HELP, 1);
		takeCommand = new Command(Texts.takeText, Command.HELP, 1);
		restartCommand = new Command(Texts.restartText, Command.HELP, 1);
		this.addCommand(restartCommand);
		playCommand = new Command(Texts.moveText, Command.HELP, 1);
		this.addCommand(playCommand);

		Shared.game = this;
		this.setCommandListener(this);

		try {
			
			arrowL = Image.createImage("/left.png");
			arrowR = Image.createImage("/right.png");
			for (int i = 0; i < 36; i++) {
				pictures[i] = Image.createImage("/" + String.valueOf(i)
						+ ".png");
			}
			cardImage = Image.createImage("/Card.png");
			

		} catch (Exception e) {
			e.printStackTrace();
		}

		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		
		// The computer's row is one card high starting at topY 0, so the table begins one pixel
		// below it.
		tableY = cardImage.getHeight() + 1;
		handY = (screenHeight - cardImage.getHeight());	
		
	}

	protected void paint(Graphics g) {

		if (outcome < 0) {

			g.setColor(0x00008000);
			g.fillRect(0, 0, getWidth(), getHeight());

			// With a single card left the cursor is pinned to slot 0 so the raised card is the one
			// that exists.
			if (playerCount == 1) {
				cursor = 0;
			}

			drawTrump(g);
			
			drawComputerHand(g);
			drawTable(g);
			drawPlayerHand(g);
			
			if (!needMove) {
				g.setColor(0x00FF0000);
				g.drawString(Texts.takeCardText, 0, topY + cardImage.getHeight()	/ 2, Graphics.TOP | Graphics.LEFT);
			}

		}

		else {

			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(0x00FF0C0C);

			Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM);
			g.setFont(f);

			if (outcome == 0) {
				
				// Take and enough no longer apply once the game has ended; restart and exit stay
				// available.
				removeCommand(takeCommand);
				removeCommand(enoughCommand);
				// x centers the text, e.g. a 176-pixel screen and an 80-pixel message give x = 48.
				g.drawString(winMessage,
						((screenWidth - f.stringWidth(winMessage)) / 2),
						screenHeight / 2, Graphics.TOP | Graphics.LEFT);
			}

			else if (outcome == 1) {
				
				removeCommand(takeCommand);
				removeCommand(enoughCommand);
				g.drawString(loseMessage,
						((screenWidth - f.stringWidth(loseMessage)) / 2),
						screenHeight / 2, Graphics.TOP | Graphics.LEFT);
			}
			
			else if (outcome == 2) {
				
				removeCommand(takeCommand);
				removeCommand(enoughCommand);
				g.drawString(drawMessage,
						((screenWidth - f.stringWidth(drawMessage)) / 2),
						screenHeight / 2, Graphics.TOP | Graphics.LEFT);
			}

		}

	}

	/**
	 * UP ends the turn like take or enough, LEFT and RIGHT move the selection and FIRE plays it;
	 * cursor is relative to the visible window, so the selected card is player[scrollOffset +
	 * cursor].
	 */
	public void keyPressed(int key) {
		int gameAction = getGameAction(key);

		switch (gameAction) {
		case Canvas.UP:
			confirmTurn();
			repaint();
			break;
		case Canvas.LEFT:
			// Moves the cursor first, scrolls only at the left edge of the window, and at the very
			// start wraps to the last visible card.
			if (cursor > 0)
				cursor--;
			else if (scrollOffset > 0)
				scrollOffset--;
			else if (playerCount < visibleCount) {
				// Hand narrower than the window: wrap to its last card, or to 0 for an empty hand.
				cursor = playerCount - 1;
				if (cursor < 0)
					cursor = 0;
			} else if (player[visibleCount - 1] >= 0)
				cursor = visibleCount - 1;
			repaint();
			break;
		case Canvas.RIGHT:
			// Moves within the window, scrolls when at its right edge and more cards remain,
			// otherwise wraps the cursor to the window's first slot without resetting
			// scrollOffset.
			if (cursor < visibleCount - 1 && cursor < playerCount - 1) {
				if (player[cursor + 1] >= 0)
					cursor++;
			} else if (playerCount > visibleCount && scrollOffset
					+ visibleCount < playerCount)
				scrollOffset++;
			else
				cursor = 0;
			repaint();
			break;
		case Canvas.FIRE:
			// A position past the end of the hand is clamped to the last card.
			if (scrollOffset + cursor < playerCount)
				playCard(scrollOffset + cursor);
			else
				playCard(playerCount - 1);
			// Repairs the window after a card leaves: reset when all cards fit, cursor pulled onto
			// the last card, scroll pulled back so the window stays full; e.g. 8 cards at offset
			// 2, play one: 7 - 2 = 5 < 6, so offset becomes 1.
			if (playerCount <= visibleCount)
				scrollOffset = 0;
			if (cursor >= playerCount)
				cursor = playerCount - 1;
			if (playerCount - scrollOffset < visibleCount && playerCount > visibleCount)
				scrollOffset = playerCount - visibleCount;
			repaint();
			break;
		// Number keys with no game action only trigger a repaint.
		case 0:
			switch (key) {
			case Canvas.KEY_NUM2:
				repaint();
				break;
			case Canvas.KEY_NUM4:
				repaint();
				break;
			case Canvas.KEY_NUM6:
				repaint();
				break;
			case Canvas.KEY_NUM8:
				repaint();
				break;
			}
			break;
		}

	}

	private void addToPlayer(int v) {
		// Ignores -1 so empty table or deck slots can be passed straight in from loops.
		if (v >= 0)
			player[playerCount++] = v;
	}

	private void addToComputer(int v) {
		if (v >= 0)
			computer[computerCount++] = v;
	}

	/**
	 * Selected slot within the visible window, not an index into player.
	 */
	private int cursor = 0;

	/**
	 * Pixels the selected card is lifted above handY.
	 */
	private int selectRaise = 6;

	/**
	 * Packs the non-negative codes to the front in their current order, so -1 holes left by played
	 * cards move to the end, then bubble-sorts the packed cards by cardRank ascending. The
	 * computer depends on this: index 0 is its weakest card, and a left-to-right search finds the
	 * cheapest card that fits.
	 */
	private void sortComputer() {

		int k = 0;
		int swap;
		for (int i = 0; i < 36; i++) {
			if (computer[i] >= 0) {
				if (i != k) {
					computer[k] = computer[i];
					computer[i] = -1;
				}
				k++;
			}
		}

		// k is now the index of the last card; for an empty hand it is -1 and the sort loops do
		// not run.
		k--;

		// Bubble sort by rank
		for (int j = k; j > 0; j--)
			for (int q = 0; q < j; q++)
				if (cardRank(computer[q]) > cardRank(computer[q + 1])) {
					swap = computer[q];
					computer[q] = computer[q + 1];
					computer[q + 1] = swap;
				}

	}

	// Trumps rank above all other cards
	private int cardRank(int c) {

		// Non-trumps order by rank first and suit second (suit + rank*4 gives 0..35), trumps
		// follow as 36..44; e.g. with trump suit 2, card 13 (suit 1, rank 4) gives 17 and card 20
		// (suit 2, rank 2) gives 38.
		int suit = c / 9;
		if (suit == trump)
			return (c % 9) + 36;
		return suit + (c % 9) * 4;

	}

	// Computer's hand

	private void drawComputerHand(Graphics g) {

		// Shows face-down cards only, capped at visibleCount, and prints the real count after the
		// row when it is larger.
		sortComputer();

		int i = 0;
		// Centers the fanned row, whose width is card width + step*(n-1); e.g. width 176, card 40,
		// step 10, 6 cards: (176 - 40 + 10 - 60) / 2 = 43.
		startX = (screenWidth - cardImage.getWidth() + step - step
				* ((computerCount > visibleCount) ? visibleCount
				: computerCount)) / 2;

		while ((i < computerCount) && (i <= visibleCount - 1)) {
			g.drawImage(cardImage, startX + (i) * step, topY, Graphics.LEFT
					| Graphics.TOP);
			i++;
		}

		if (computerCount > visibleCount) {
			g.setColor(0x00FFFF00);
			g.drawString(String.valueOf(computerCount), startX + (i) * step
					+ cardImage.getWidth() / 2 + 2, topY + cardImage.getHeight()
					/ 2, Graphics.LEFT | Graphics.TOP);

		}

	}

	// Player's hand

	private int visibleCount = 6;
	/**
	 * Arrows drawn beside the user's hand when cards lie outside the visible window.
	 */
	private Image arrowL;
	private Image arrowR;

	/**
	 * Same packing and cardRank sort as sortComputer; afterwards the -1 slot left by a played card
	 * is gone and player[0..playerCount-1] is ordered, which keyPressed and drawPlayerHand assume.
	 */
	private void sortPlayer() {

		int k = 0;
		int swap;
		for (int i = 0; i < 36; i++) {
			if (player[i] >= 0) {
				if (i != k) {
					player[k] = player[i];
					player[i] = -1;
				}
				k++;
			}
		}

		k--;

		for (int j = k; j > 0; j--)
			for (int q = 0; q < j; q++)
				if (cardRank(player[q]) > cardRank(player[q + 1])) {
					swap = player[q];
					player[q] = player[q + 1];
					player[q + 1] = swap;
				}

	}

	private void drawPlayerHand(Graphics g) {

		// Draws up to visibleCount face-up cards starting at scrollOffset, lifting the cursor card
		// by selectRaise.
		sortPlayer();
		g.setColor(0x00000000);

		int i = 0;
		startX = (screenWidth - cardImage.getWidth() + step - step
				* ((playerCount > visibleCount) ? visibleCount : playerCount)) / 2;
		while ((i < visibleCount) && (i + scrollOffset < playerCount)) {
			if (i != cursor)
				g.drawImage(pictures[player[i + scrollOffset]], i * step
						+ startX, handY, Graphics.LEFT | Graphics.TOP);
			else
				g.drawImage(pictures[player[i + scrollOffset]], i * step
						+ startX, handY - selectRaise, Graphics.LEFT
						| Graphics.TOP);
			i++;

		}
		if (scrollOffset > 0)
			g.drawImage(arrowL, startX - 2 - arrowL.getWidth(), handY + cardImage
					.getHeight()
					/ 2, Graphics.LEFT | Graphics.TOP);
		// The right arrow sits just past the last drawn card, since i stopped at the number of
		// cards drawn.
		if (scrollOffset + visibleCount < playerCount)
			g.drawImage(arrowR, (i) * step + cardImage.getWidth() - step
					+ startX, handY + cardImage.getHeight() / 2, Graphics.LEFT
					| Graphics.TOP);

	}

	// Cards on the table: attack cards with the covering cards offset below them
	private void drawTable(Graphics g) {

		startX = 0;
		int i = 0, k = 0;

		// Each attack card advances k by its width plus 2; the cover at the next odd index is
		// drawn back at that same x (k minus width minus 2) and 10 pixels lower, so it must follow
		// its attack in the array.
		while (i < 12) {
			if (table[i] >= 0)
				if (i % 2 == 0) {
					g.drawImage(pictures[table[i]], tableX + (k), tableY,
							Graphics.LEFT | Graphics.TOP);
					k += pictures[table[i]].getWidth() + 2;
				} else {
					g.drawImage(pictures[table[i]], tableX + (k)
							- pictures[table[i]].getWidth() - 2,
							tableY + 10, Graphics.LEFT | Graphics.TOP);
				}

			if (table[0] > 0)
				anim = 0;
			i++;
		}

	}

	// =======================================
	// Computer moves
	// =======================================
	// A negative suit selects the lowest card (index 0)
	private int findBeatingCard(int suit, int r) {

		// Returns an index into computer, or -1. Because the hand is sorted, the first card of the
		// suit with a rank above r is the cheapest beater; failing that, a non-trump attack is met
		// with the lowest trump, since rank above -1 matches any. E.g. against 12 (suit 1, rank
		// 3), 14 is chosen before 16.
		int result = 0, i = -1;

		if (suit >= 0) {
			result = -1;
			for (i = 0; i < computerCount; i++) {
				if (computer[i] / 9 == suit)
					if (computer[i] % 9 > r) {
						result = i;
						break;
					}
			}

			if (result < 0 && suit != trump)
				result = findBeatingCard(trump, -1);

		}

		return (result);

	}

	// Draw the trump card and the remaining deck
	private void drawTrump(Graphics g) {
		// deck[0], the face-up trump card, is centered between the top and bottom rows at y = h +
		// (H - 3h)/2; while more cards remain, a back is drawn over it step pixels to the right,
		// with deckTop, the count of cards above it, printed underneath.
		if (deckTop >= 0) {
			if (deckTop == 0)
				g.drawImage(pictures[deck[0]],
						(screenWidth - pictures[deck[0]].getWidth() - step),
						cardImage.getHeight()
								+ (screenHeight - 3 * cardImage.getHeight())
						/ 2, Graphics.LEFT | Graphics.TOP);
			else {
				g.drawImage(pictures[deck[0]],
						(screenWidth - pictures[deck[0]].getWidth() - step),
						cardImage.getHeight()
								+ (screenHeight - 3 * cardImage.getHeight())
								/ 2, Graphics.LEFT | Graphics.TOP);
				g.drawImage(cardImage,
						(screenWidth - pictures[deck[0]].getWidth()),
						cardImage.getHeight()
								+ (screenHeight - 3 * cardImage.getHeight())
						/ 2, Graphics.LEFT | Graphics.TOP);
				g.setColor(0x00FFFF00);
				
				// The font is saved and restored so the smaller bold font does not carry over into
				// later drawing.
				Font def = g.getFont();				
				Font fnt = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
				g.setFont(fnt);
				g.drawString(String.valueOf(deckTop), (screenWidth
						- Font.getDefaultFont().stringWidth(String.valueOf(deckTop))),
						2 * cardImage.getHeight()
								+ (screenHeight - 3 * cardImage.getHeight())
								/ 2, Graphics.LEFT | Graphics.TOP);
				g.setFont(def);
			}
		}

	}

	// Refill both hands from the deck, attacker first
	private void dealCards() {
		// state 1 means the computer attacked, so it draws first; each side stops at six cards or
		// when deckTop reaches -1.
		if (state == 1) {
			while (computerCount < 6 && deckTop >= 0) {
				addToComputer(deck[deckTop--]);
			}

			while (playerCount < 6 && deckTop >= 0) {
				addToPlayer(deck[deckTop--]);
			}
		} else {
			while (playerCount < 6 && deckTop >= 0) {
				addToPlayer(deck[deckTop--]);
			}
			while (computerCount < 6 && deckTop >= 0) {
				addToComputer(deck[deckTop--]);
			}
		}

	}

	// Deck is empty and one of the hands is empty
	private boolean isGameOver() {
		return ((deckTop < 0) && ((playerCount == 0) || (computerCount == 0)));
	}

	// Clears the table and deals; returns false when the game is over
	private boolean checkRoundEnd() {
		int j;

		// Clear table
		for (j = 0; j < 12; j++)
			table[j] = -1;
		tableCount = 0;

		// deal cards
		dealCards();

		// Sort both hands after dealing
		sortPlayer();
		sortComputer();

		// Check if the game is over
		if (isGameOver()) {
			// state 0 stops both branches of playCard from acting until newGame runs.
			state = 0;
			anim = 0;

			// outcome is from the user's side: an empty user hand is a win.
			if (playerCount == 0 && computerCount == 0) {
				// draw
				outcome = 2;
			} else if (playerCount == 0) {
				outcome = 0;
			} else if (computerCount == 0) {
				outcome = 1;
			}
			return false;

		} 

		return true;
	}

	/**
	 * Acts only once the sixth attack slot, table[10], holds a card, which is reached after the
	 * sixth pair is covered. The round then ends with dealing, the defender becomes attacker
	 * through 3 - state, the take or enough command is swapped, and the computer leads at once if
	 * it now attacks. Returns false when it ended the round this way and true otherwise, so the
	 * caller continues.
	 */
	private boolean swapRoles() {

		// Table is full: end the round and swap roles
		if (table[10] >= 0 && checkRoundEnd()) { 
			state = (3 - state);
			if (state == 1) {
				removeCommand(enoughCommand);
				addCommand(takeCommand);

			} else {
				removeCommand(takeCommand);
				addCommand(enoughCommand);
			}
			if (state == 1)
				computerAttack();

			return false;
		}

		return true;

	}

	// Computer leads or adds a card of a rank already on the table
	private boolean computerAttack() {

		int i, match;
		int result = -1, k = 0;

		// Leads with its lowest card on an empty table; otherwise adds the first non-trump whose
		// rank matches any table card. It writes to table[tableCount*2] but leaves tableCount to
		// the caller, and sets state to 1 even when it finds nothing.
		if (tableCount == 0)
			result = findBeatingCard(-1, 0);
		else
			for (i = 0; i < computerCount; i++) {

				// Never add trumps
				if (computer[i] / 9 == trump)
					continue;

				match = -1;

				for (k = 0; k < 12; k++) {
					if (table[k] >= 0)
						if ((computer[i] % 9) == (table[k] % 9)) {
							match = i;
							break;
						}
				}

				if (match >= 0) {
					result = match;
					break;
				}

			}

		// Computer is attacking
		state = 1;

		// If nothing was found
		if (result < 0)
			return false;
		table[tableCount * 2] = computer[result];
		computer[result] = -1;
		computerCount--;

		sortComputer();

		// Fix commands
		if (state == 1) {
			removeCommand(enoughCommand);
			addCommand(takeCommand);

		} else {
			removeCommand(takeCommand);
			addCommand(enoughCommand);
		}

		return true;

	}

	private boolean allCovered() {

		// True when every started pair has a card in its odd slot, and also true for an empty
		// table.
		boolean coverAll = true;

		for (int i = 0; i < tableCount; i++) {
			if (table[i * 2 + 1] < 0) {
				coverAll = false;
				break;

			}
		}

		return coverAll;

	}

	// Computer takes all cards from the table
	private void takeTable() {

		// checkRoundEnd afterwards clears the table, so the cards end up only in the computer's
		// hand; state is left as it was.
		for (int i = 0; i < 12; i++) {
			if (table[i] >= 0)
				addToComputer(table[i]);
		}

		// Check if game over
		checkRoundEnd();

	}

	// Ends the current turn ("take" or "enough")
	private void confirmTurn() {

		needMove = true;
		// An empty table makes this a no-op apart from resetting needMove.
		if (table[0] != -1) {
			// The user is defending and takes: tableCount first counts the uncovered attack, the
			// computer then adds matching cards up to six pairs, everything goes to the user, and
			// the computer leads again.
			if (state == 1) {
				// Player gives up defending: computer adds what it can
				tableCount++;
				while (tableCount < 6) {
					if (computerAttack())
						tableCount++;
					else
						break;
				}

				// Player takes all cards from the table
				for (int i = 0; i < 12; i++) {
					if (table[i] >= 0)
						addToPlayer(table[i]);
				}

				if (checkRoundEnd()) {
					computerAttack();
				}

			} else {
				// The user is attacking and stops: if every card is covered the computer leads the
				// next round, otherwise the computer takes and the user keeps attacking.
				if (allCovered()) {
					// Attack beaten off: next round, computer leads
					if (checkRoundEnd()) {
						anim = 1;
						computerAttack();
					}
				}
				else
					takeTable();
			}
		}

	}

	/**
	 * Applies the user's card at index according to who attacks, then lets the computer respond; a
	 * move that breaks the rules returns without changing anything.
	 */
	private void playCard(int index) {

		int k, q;
		int attackCard;

		try {

			if (state == 1) {

				attackCard = table[tableCount * 2];
				// Nothing to cover
				if (attackCard < 0)
					return;

				// Cover rule: same suit needs a higher rank, a different suit must be trump. E.g.
				// with trump suit 3 against 11 (suit 1, rank 2), 13 and 29 are accepted and 4 is
				// rejected.
				if ((player[index] / 9) == (attackCard / 9)) {
					// Same suit must be higher
					if ((player[index] % 9) < (attackCard % 9))
						return;
				} else if ((player[index] / 9) != trump)
					return;

				table[tableCount * 2 + 1] = player[index];
				player[index] = -1;
				playerCount--;

				tableCount++;

				// Resort remaining
				sortPlayer();

				if (isGameOver()) {
					checkRoundEnd();
					return;
				}

				// When the round did not end, the computer tries to add another card at the new
				// tableCount.
				if (swapRoles()) {

					// Computer cannot add a card: player attacks next
					if (!computerAttack()) {
						if (checkRoundEnd()) {
							state = 2;
						}

					}

				}

				if (state == 1) {
					removeCommand(enoughCommand);
					addCommand(takeCommand);
				} else {
					removeCommand(takeCommand);
					addCommand(enoughCommand);
				}

			} // -----------------------------------------------------------------------------
			else if (state == 2) {

				// q = -1 means the card may be played and q = 0 flags a rank not yet on the table;
				// later q holds the computer's covering index.
				q = -1;

				// If this is not a first card, its rank must already be on the table
				if (tableCount > 0) {

					q = 0;
					for (k = 0; k < tableCount * 2; k++) {
						if ((player[index] % 9) == (table[k] % 9)) {
							q = -1;
							break;
						}
					}

					if (q >= 0)
						return;

				}

				table[tableCount * 2] = player[index];
				player[index] = -1;
				playerCount--;
				sortPlayer();

				// Has computer covered the table so far and can beat the new card
				if (allCovered()) {
					// Once the computer has left one attack uncovered it covers nothing more this
					// turn, because q stays -1.
					q = findBeatingCard(table[tableCount * 2] / 9, table[tableCount * 2] % 9);
				}

				// Computer cannot cover: it will take
				if (q < 0) {
					needMove = false;
					table[tableCount * 2 + 1] = -1;

					// tableCount 5 is the sixth attack; with no room left the computer takes at
					// once.
					if (tableCount == 5) {
						needMove = true;
						takeTable();
						return;
					}

				}
				else {
					table[tableCount * 2 + 1] = computer[q];
					computer[q] = -1;
					computerCount--;
					sortComputer();
				}

				tableCount++;

				if (isGameOver()) {
					checkRoundEnd();
					return;
				}

				// Ends the round if this was the sixth covered pair; its return value is not
				// needed here.
				swapRoles();
			}
		} catch (Exception e) { // On any error the computer takes the table
			takeTable();
			needMove = true;
		}
	}
	
	/**
	 * Resets all game state and deals; firstAttacker 1 or 2 sets state directly, while 0 lets the
	 * lowest trump decide.
	 */
	public void newGame(int firstAttacker) {
		
		scrollOffset = 0; // to the first card
		cursor = 0;
		needMove = true;

		int k = 0;

		for (int i = 0; i < 36; i++) {
			computer[i] = -1;
			player[i] = -1;
			deck[i] = -1;
		}

		for (int i = 0; i < 12; i++)
			table[i] = -1;

		tableCount = 0;
		
		// Pick cards at random

		for (int y = 0; y < 36; y++) {
			k = -1;

			while (k < 0) {
				k = randomIndex(100);
				// E.g. 57 * 36 / 100 = 20; codes already in deck[0..y-1] are redrawn, so deck
				// becomes a permutation of 0..35.
				k = k * 36 / 100; // scale to 0..35
				
				// Loop over cards already in game
				for (int i = 0; i < y; i++) {
					if (deck[i] == k) { 
						k = -1; // Has to be regenerated
						break;
					}
				}
			}

			deck[y] = k;
		}
		
		deckTop = 35;

		// Assign cards to both players
		computerCount = 0;
		playerCount = 0;
		// Alternates from the top, user first, six cards each, leaving deckTop at 23.
		for (int i = 0; i < 6; i++) {
			addToPlayer(deck[deckTop]);
			deck[deckTop--] = -1;
			addToComputer(deck[deckTop]);
			deck[deckTop--] = -1;
		}

		// Bottom card of the deck decides the trump suit
		trump = deck[0] / 9;

		int i = 0;
		if (firstAttacker == 0) {

			// 36 is greater than anything 
			int playerLowest = 36;
			int computerLowest = 36;

			// Find each side's lowest trump
			for (i = 0; i < 6; i++) {
				if (player[i] / 9 == trump)
					if (player[i] < playerLowest)
						playerLowest = player[i];
			}
			for (i = 0; i < 6; i++) {
				if (computer[i] / 9 == trump)
					if (computer[i] < computerLowest)
						computerLowest = computer[i];
			}
			// The one who has lower trump
			if (playerLowest > computerLowest) {
				state = 1;
			} else {
				state = 2;
			}

		} else {
			state = firstAttacker;

		}
		// Sort cards
		sortComputer();
		sortPlayer();

		anim = 0;

		if (state == 1) {
			removeCommand(enoughCommand);
			addCommand(takeCommand);
		} else {
			removeCommand(takeCommand);
			addCommand(enoughCommand);
		}
		if (state == 1) {
			computerAttack();

		}
		// Resetting outcome takes paint from the result screen back to the table.
		outcome = -1;
		repaint();
	}

	/**
	 * Exit returns to the menu and keeps this canvas; play mirrors FIRE; take and enough both end
	 * the turn, with only one shown at a time depending on state.
	 */
	public void commandAction(Command command, Displayable displayable) {

		if (command == exitCommand) {
			Shared.midlet.display.setCurrent(Shared.menu);
		}

		else if (command == playCommand) {

			playCard(scrollOffset + cursor);
			if (playerCount <= visibleCount)
				scrollOffset = 0;
			if (cursor >= playerCount)
				cursor = playerCount - 1;
			if (playerCount - scrollOffset < visibleCount && playerCount > visibleCount)
				scrollOffset = playerCount - visibleCount;

			// check state and set command
			if (state == 1) {
				removeCommand(enoughCommand);
				addCommand(takeCommand);
			} else {
				removeCommand(takeCommand);
				addCommand(enoughCommand);
			}

			repaint();
		}

		else if (command == restartCommand) {
			newGame(0);
		}

		else if (command == enoughCommand) {
			confirmTurn();
			repaint();
		}

		else if (command == takeCommand) {
			confirmTurn();
			repaint();
		}

	}

	public void run() {

	}

	// Non-negative random number below max
	private static final Random random = new Random();
	private int randomIndex(int max) {
		// The shift pair clears the sign bit, so the value is non-negative before % max and lands
		// in 0..max-1 for a positive max.
		return ((random.nextInt() << 1) >>> 1 ) % max;
	}

	// ===========================================================================

}
