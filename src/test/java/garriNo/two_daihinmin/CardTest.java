/*
 * Round-trips every card, jokers included, through its integer string form, and checks that jokers
 * compare equal whatever their number and what sub, includesJoker and notJokers do with them.
 */
package garriNo.two_daihinmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The integer form that the wire and the card images rely on, and joker equality.
 */
public class CardTest {
	@Test
	public void everyCardAndFakeReadsBackFromItsIntegerForm() {
		Card[] all = Card.getAllCards(2, true);
		assertEquals(54, all.length);
		for(int i = 0; i < all.length; i++) {
			Card read = new Card(all[i].toString());
			assertEquals(all[i].suit, read.suit);
			assertEquals(all[i].number, read.number);
		}
		// Joker suit 4, number 0: 4 * 13 + 0 = 52.
		assertEquals("52", new Card(4, 0).toString());
		// 67 = 5 * 13 + 2, so suit 5 and number 2, which shows as "3".
		Card fake = new Card("67");
		assertEquals(5, fake.suit);
		assertEquals(2, fake.number);
		assertEquals("3", fake.getNumberString());
	}
	
	@Test
	public void jokersAreEqualAndSubRemovesOneEqualCardEach() {
		assertEquals(new Card(4, 0), new Card(4, 2));
		assertEquals(new Card(4, 0).hashCode(), new Card(4, 1).hashCode());
		assertNotEquals(new Card(0, 1), new Card(1, 1));
		
		Card[] hand = { new Card(0, 1), null, new Card(4, 0), new Card(4, 1) };
		// The joker numbered 2 equals both jokers in the hand but removes only one; the null slot
		// is dropped, leaving the 2 of spades and one joker.
		Card[] rest = Card.sub(hand, new Card[] { new Card(4, 2) });
		assertEquals(2, rest.length);
		assertTrue(Card.includesJoker(rest));
		assertEquals(1, Card.notJokers(hand).length);
	}
}
