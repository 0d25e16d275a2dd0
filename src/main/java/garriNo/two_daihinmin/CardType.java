/*
 * Kinds of card play, with helpers sorting them into runs (sequence types) and same-number groups;
 * FREE and SINGLE fall in neither.
 */
package garriNo.two_daihinmin;

public enum CardType {
	FREE,
	SINGLE,
	PAIR,
	TRIPLE,
	FOUR_CARD,
	FIVE_CARD,
	SEQ_TRIPLE,
	SEQ_FOUR,
	SEQ_FIVE;
	
	public static boolean isSequence(CardType type) {
		return
			type == CardType.SEQ_TRIPLE || type == CardType.SEQ_FOUR
			|| type == CardType.SEQ_FIVE;
	}
	
	public static boolean isSameNumbers(CardType type) {
		return
			type == CardType.PAIR || type == CardType.TRIPLE
			|| type == CardType.FOUR_CARD || type == CardType.FIVE_CARD;
	}
}
