/*
 * Each test plays cards through Judge.judge against a fresh GameState and checks what Judge and
 * the state report. setUp is called again inside a test to clear the table between cases. In these
 * calls number 0 is A, so c(0, 3) is the 4 of spades and number 1, a 2, ranks highest.
 */
package garriNo.two_daihinmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules, played through Judge as the game frames play them: each kind followed, runs with
 * jokers, cuts, revolution, J back, binds and the last-discard rule.
 */
public class JudgeTest {
	/**
	 * Any joker in a test equals this one, since Card.equals ignores a joker's number.
	 */
	private static final Card JOKER = new Card(4, 0);
	
	private GameState state_;
	private Judge judge_;
	
	@Before
	public void setUp() {
		state_ = new GameState();
		state_.init();
		judge_ = new Judge(state_);
	}
	
	private static Card c(int suit, int number) {
		return new Card(suit, number);
	}
	
	private boolean play(Card... cards) {
		return judge_.judge(cards, null, true);
	}
	
	@Test
	public void eachKindIsFollowedOnlyBySameSizeStrongerCards() {
		assertTrue(play(c(0, 3)));
		assertEquals(CardType.SINGLE, state_.getDiscardType());
		assertFalse("weaker, other suit", play(c(1, 2)));
		assertFalse("a pair on a single", play(c(1, 5), c(2, 5)));
		assertTrue(play(c(1, 5)));
		assertTrue("2 beats A", play(c(2, 1)));
		assertTrue("the joker beats everything", play(JOKER));
		
		setUp();
		assertTrue(play(c(0, 4), c(1, 4)));
		assertEquals(CardType.PAIR, state_.getDiscardType());
		assertFalse(play(c(2, 3), c(3, 3)));
		assertTrue(play(c(2, 6), c(3, 6)));
		
		setUp();
		assertTrue(play(c(0, 3), c(0, 4), c(0, 5)));
		assertEquals(CardType.SEQ_TRIPLE, state_.getDiscardType());
		assertFalse("a lower run", play(c(1, 2), c(1, 3), c(1, 4)));
		assertTrue(play(c(1, 4), c(1, 5), c(1, 6)));
		
		setUp();
		assertFalse("mixed cards are no kind", play(c(0, 3), c(1, 5)));
		assertFalse("a run needs one suit", play(c(0, 3), c(1, 4), c(0, 5)));
	}
	
	@Test
	public void aJokerInARunOffersEveryReadingAndTwoJokersMakeATriple() {
		// A joker with the 4 and 5 of spades (numbers 3 and 4) can be read as the 3 (number 2) or
		// the 6 (number 5) of the run, so two readings and fakes [2, 5].
		Card[] combination = { new Card(JOKER), c(0, 3), c(0, 4) };
		Card[] fakes = new Card[2];
		var readings = judge_.getValidCombination(combination);
		assertEquals(2, readings.length);
		for(int i = 0; i < readings.length; i++) {
			assertEquals(CardType.SEQ_TRIPLE, readings[i].getCardType());
			fakes[i] = Card.jokers(readings[i].getCards())[0].fake;
		}
		assertEquals("[2, 5]", Arrays.toString(new int[] { Math.min(fakes[0].number, fakes[1].number),
			Math.max(fakes[0].number, fakes[1].number) }));
		
		// Two jokers and the 10 of diamonds (number 9) read as three of a kind.
		var triple = judge_.getValidCombination(new Card[] { new Card(4, 0), new Card(4, 1), c(2, 9) });
		assertEquals(CardType.TRIPLE, triple[0].getCardType());
	}
	
	@Test
	public void nothingFollowsTwoJokersAndJokersInASetDoNotSkipTheComparison() {
		assertTrue(play(new Card(4, 0), new Card(4, 1)));
		// After two jokers even a pair of 2s (number 1) has no valid reading.
		assertEquals(0, judge_.getValidCombination(new Card[] { c(0, 1), c(1, 1) }).length);
		
		setUp();
		assertTrue(play(c(0, 12), c(1, 12), c(2, 12)));
		// Kings are number 12; the jokers must not make the 3 count as a king.
		assertFalse("two jokers and a 3 under Ks", play(new Card(4, 0), new Card(4, 1), c(0, 2)));
	}
	
	@Test
	public void aPlayTakesEachCardOnceFromTheHand() {
		Card[] hand = { c(0, 4), c(1, 5), new Card(4, 0) };
		// The hand holds one 5 of spades, so playing it twice is refused.
		assertFalse("one 5 of spades played twice", judge_.judge(new Card[] { c(0, 4), c(0, 4) }, hand, true));
		// The joker numbered 1 matches the hand's joker numbered 0, because jokers are equal.
		assertTrue(judge_.judge(new Card[] { c(0, 4), new Card(4, 1) }, hand, true));
	}
	
	@Test
	public void anEightCutsAndTheSpadeThreeCutsALoneJoker() {
		// Number 7 is an 8.
		assertTrue(play(c(0, 7)));
		assertTrue(judge_.isCut());
		
		setUp();
		assertTrue(play(new Card(JOKER)));
		assertFalse("only the spade 3 beats a joker", play(c(1, 2)));
		// c(0, 2) is the 3 of spades.
		assertTrue(play(c(0, 2)));
		assertTrue(judge_.isCutS3());
	}
	
	@Test
	public void fourCardsMakeARevolutionAndAJTurnsTheRoundBack() {
		// Four 5s (number 4).
		assertTrue(play(c(0, 4), c(1, 4), c(2, 4), c(3, 4)));
		assertTrue(judge_.isRevolution());
		// The revolution is still in force in the next round.
		state_.addRound();
		assertTrue(play(c(0, 3)));
		assertTrue("weaker wins after a revolution", play(c(1, 2)));
		
		setUp();
		// Number 10 is a J.
		assertTrue(play(c(0, 10)));
		assertTrue(judge_.isElevenBack());
		assertFalse(judge_.isRevolution());
		assertTrue("weaker wins after a J", play(c(1, 3)));
		// J back lasts only for its round: after addRound the order is normal again.
		state_.addRound();
		assertEquals(GameState.Order.NORMAL, state_.getRoundOrder());
	}
	
	@Test
	public void sameSuitBindsAndOneStepDownSameSuitDownBinds() {
		// The 4 of spades, then the 6 of spades: the same suit twice makes the bind.
		assertTrue(play(c(0, 3)));
		assertTrue(play(c(0, 5)));
		assertTrue(judge_.isBind());
		assertFalse("the bind holds the suit", play(c(1, 8)));
		assertTrue(play(c(0, 9)));
		
		setUp();
		// The 6 of spades, then the 5 of spades one step below it.
		assertTrue(play(c(0, 5)));
		assertFalse("one step down needs the suit", play(c(1, 4)));
		assertTrue(play(c(0, 4)));
		assertTrue(judge_.isDownBind());
	}
	
	@Test
	public void eightsJokersAndTheTopNumberCannotBeTheLastDiscard() {
		assertFalse(judge_.isLastDiscardableCards(new Card[] { c(0, 7) }));
		assertFalse(judge_.isLastDiscardableCards(new Card[] { new Card(JOKER) }));
		assertFalse(judge_.isLastDiscardableCards(new Card[] { c(0, 1) }));
		assertTrue(judge_.isLastDiscardableCards(new Card[] { c(0, 2) }));
		// The 8 of hearts and a joker are both cards that cannot be the last discard.
		assertTrue(judge_.areAllCannotWinCards(new Card[] { c(1, 7), new Card(JOKER) }));
		
		// Reversing the order swaps the top number: the 3 becomes the card that cannot end the
		// game, and the 2 may.
		state_.reverseOrder();
		assertFalse(judge_.isLastDiscardableCards(new Card[] { c(0, 2) }));
		assertTrue(judge_.isLastDiscardableCards(new Card[] { c(0, 1) }));
	}
}
