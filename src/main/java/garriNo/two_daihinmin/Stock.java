/*
 * Deals cards front to back from a private copy of the given array, with index_ marking the next
 * card to hand out.
 */
package garriNo.two_daihinmin;

public final class Stock {
	private Card[] stock_;
	private int index_;
	
	public Stock(Card[] stock) {
		stock_ = stock.clone();
	}
	
	public Card[] get(int n) {
		// A request beyond what remains gets only the rest: with 3 cards left, get(5) returns 3
		// cards and the stock is then empty.
		int num = (stock_.length - index_ <= n ? stock_.length - index_ : n);
		Card[] ret = new Card[num];
		
		for(int i = 0; i < num; i++) {
			ret[i] = stock_[index_++];
		}
		return ret;
	}
	
	public int getRemain() {
		return stock_.length - index_;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < stock_.length; i++) {
			buf.append(stock_[i]);
			if(i < stock_.length - 1) {
				buf.append("\t");
			}
		}
		return buf.toString();
	}
}
