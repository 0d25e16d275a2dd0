package garriNo.two_daihinmin;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One card. suit 0..3 is sp, he, di, cl, 4 is a joker and 5 the suit of a same-number fake;
 * number 0..12 is A, 2 … K. A joker may carry the card it stands for in fake.
 */
public final class Card {
	public static final int JOKER_SUIT = 4;
	private static final String[] NUMBER_STRINGS = {
		"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"
	};
	
	public int suit;
	public int number;
	public Card fake;
	
	public Card(int suit, int number) {
		this.suit = suit;
		this.number = number;
	}
	
	public Card(Card card) {
		this(card.suit, card.number);
		fake = card.fake == null ? null : new Card(card.fake);
	}
	
	/**
	 * Reads back the integer that toString writes.
	 */
	public Card(String s) {
		this(Integer.parseInt(s) / 13, Integer.parseInt(s) % 13);
	}
	
	public boolean isJoker() {
		return suit == JOKER_SUIT;
	}
	
	public String getNumberString() {
		return NUMBER_STRINGS[number];
	}
	
	/**
	 * Every joker equals every other joker, whatever its number.
	 */
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof Card)) {
			return false;
		}
		Card card = (Card)o;
		return isJoker() ? card.isJoker() : card.suit == suit && card.number == number;
	}
	
	@Override
	public int hashCode() {
		return isJoker() ? JOKER_SUIT * 13 : suit * 13 + number;
	}
	
	@Override
	public String toString() {
		return Integer.toString(suit * 13 + number);
	}
	
	/**
	 * The cards of the given array that are (or are not) jokers, null slots skipped.
	 */
	public static Card[] jokers(Card[] cards) {
		return select(cards, true);
	}
	
	public static Card[] notJokers(Card[] cards) {
		return select(cards, false);
	}
	
	private static Card[] select(Card[] cards, boolean joker) {
		ArrayList<Card> list = new ArrayList<Card>();
		for(int i = 0; i < cards.length; i++) {
			if(cards[i] != null && cards[i].isJoker() == joker) {
				list.add(cards[i]);
			}
		}
		return list.toArray(new Card[list.size()]);
	}
	
	public static boolean includesJoker(Card[] cards) {
		return jokers(cards).length != 0;
	}
	
	public static boolean includes(Card[] cards, Card card) {
		for(int i = 0; i < cards.length; i++) {
			if(card.equals(cards[i])) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * cards less removed: each removed card takes out one equal card. Null slots are dropped.
	 */
	public static Card[] sub(Card[] cards, Card[] removed) {
		ArrayList<Card> list = new ArrayList<Card>();
		for(int i = 0; i < cards.length; i++) {
			if(cards[i] != null) {
				list.add(cards[i]);
			}
		}
		for(int i = 0; i < removed.length; i++) {
			list.remove(removed[i]);
		}
		return list.toArray(new Card[list.size()]);
	}
	
	/**
	 * The 52 cards in suit order, then jokerNum jokers numbered from 0.
	 */
	public static Card[] getAllCards(int jokerNum, boolean shuffle) {
		ArrayList<Card> list = new ArrayList<Card>();
		for(int suit = 0; suit < 4; suit++) {
			for(int number = 0; number < 13; number++) {
				list.add(new Card(suit, number));
			}
		}
		for(int i = 0; i < jokerNum; i++) {
			list.add(new Card(JOKER_SUIT, i));
		}
		if(shuffle) {
			Collections.shuffle(list);
		}
		return list.toArray(new Card[list.size()]);
	}
}
