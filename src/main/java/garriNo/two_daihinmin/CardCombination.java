/*
 * Pairs an array of cards with its CardType; the array is stored and returned as given, not
 * copied.
 */
package garriNo.two_daihinmin;

public class CardCombination {
	private Card[] cards_;
	private CardType type_;
	
	public CardCombination(Card[] cards, CardType type) {
		cards_ = cards;
		type_ = type;
	}
	
	public Card[] getCards() {
		return cards_;
	}
	
	public CardType getCardType() {
		return type_;
	}
}
