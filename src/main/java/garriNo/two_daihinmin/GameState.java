/*
 * Tracks the state of a game in progress: round and turn counters, play order, the current discard
 * type, bind and cut flags, and the last cards played. Resets cascade: setRound clears the last
 * discard and calls setTurn(0), and setTurn clears the cut, 3-of-spades cut and eleven-back flags
 * each time. Turn 0 also clears both binds, sets the discard type to FREE, empties the last
 * discard and copies the order into the round order. Arrays are cloned on the way in and out, so
 * callers cannot change the stored arrays.
 */
package garriNo.two_daihinmin;

public final class GameState {
	private int round_;
	private int turn_;
	
	public static enum Order {
		NORMAL,
		REVERSE
	}
	/**
	 * order_ is the lasting play order, while roundOrder_ is reset to it on each turn 0 and can be
	 * flipped alone by reverseRoundOrder; reverseOrder flips both together.
	 */
	private Order order_;
	private Order roundOrder_;
	private CardType discardType_;
	private boolean isBind_;
	private boolean isDownBind_;
	private boolean isCut_;
	private boolean isCutS3_;
	private boolean isElevenBack_;
	private int[] bindSuits_;
	
	private Card[] lastDiscarded_;
	
	public GameState() {
	}
	
	/**
	 * Copy constructor; the bind-suit and last-discard arrays are cloned, but the Card objects
	 * inside them are shared with the source.
	 */
	public GameState(GameState state) {
		round_ = state.round_;
		turn_ = state.turn_;
		
		order_ = state.order_;
		roundOrder_ = state.roundOrder_;
	
		discardType_ = state.discardType_;
		
		isBind_ = state.isBind_;
		isDownBind_ = state.isDownBind_;
		isCut_ = state.isCut_;
		isCutS3_ = state.isCutS3_;
		isElevenBack_ = state.isElevenBack_;
		bindSuits_ = state.bindSuits_ == null ? null : state.bindSuits_.clone();
		
		lastDiscarded_ = state.lastDiscarded_ == null ? null : state.lastDiscarded_.clone();
	}
	
	/**
	 * The round reset runs first and setOrder then also sets roundOrder_, so both orders end
	 * NORMAL even though setTurn(0) copied the earlier order.
	 */
	public void init() {
		setRound(0);
		setOrder(Order.NORMAL);
	}
	
	public void setTurn(int turn) {
		turn_ = turn;
		setCut(false);
		setCutS3(false);
		setElevenBack(false);
		if(turn == 0) {
			resetBind();
			setDiscardType(CardType.FREE);
			setRoundOrder(getOrder());
			setLastDiscarded(null);
		}
	}
	
	public void addTurn() {
		setTurn(turn_ + 1);
	}
	
	public int getTurn() {
		return turn_;
	}
	
	public void setRound(int round) {
		round_ = round;
		lastDiscarded_ = null;
		setTurn(0);
	}
	
	public void addRound() {
		setRound(round_ + 1);
	}
	
	public int getRound() {
		return round_;
	}
	
	/**
	 * setBind and setDownBind write the same bindSuits_ array, so the later call's suits replace
	 * the earlier call's.
	 */
	public void setBind(boolean f, int[] suits) {
		isBind_ = f;
		bindSuits_ = suits == null ? null : suits.clone();
	}
	
	public boolean isBind() {
		return isBind_;
	}
	
	public void setDownBind(boolean f, int[] suits) {
		isDownBind_ = f;
		bindSuits_ = suits == null ? null : suits.clone();
	}
	
	public boolean isDownBind() {
		return isDownBind_;
	}
	
	public int[] getBindSuits() {
		return bindSuits_ == null ? null : bindSuits_.clone();
	}
	
	private void resetBind() {
		isDownBind_ = false;
		isBind_ = false;
		bindSuits_ = null;
	}
	
	public void setDiscardType(CardType combinationType) {
		discardType_ = combinationType;
	}
	
	public CardType getDiscardType() {
		return discardType_;
	}
	
	public void reverseOrder() {
		if(order_ == Order.NORMAL) {
			order_ = Order.REVERSE;
		} else {
			order_ = Order.NORMAL;
		}
		setRoundOrder(order_);
	}
	
	private void setOrder(Order order) {
		order_ = order;
		setRoundOrder(order_);
	}
	
	public Order getOrder() {
		return order_;
	}
	
	public void reverseRoundOrder() {
		if(roundOrder_ == Order.NORMAL) {
			roundOrder_ = Order.REVERSE;
		} else {
			roundOrder_ = Order.NORMAL;
		}
	}
	
	public void setRoundOrder(Order order) {
		roundOrder_ = order;
	}
	
	public Order getRoundOrder() {
		return roundOrder_;
	}
	
	public void setLastDiscarded(Card[] cards) {
		if(cards == null) {
			lastDiscarded_ = null;
		} else {
			lastDiscarded_ = cards.clone();
		}
	}
	
	public Card[] getLastDiscarded() {
		return lastDiscarded_ == null ? null : lastDiscarded_.clone();
	}
	
	public void setCut(boolean f) {
		isCut_ = f;
	}
	
	public boolean isCut() {
		return isCut_;
	}
	
	public void setCutS3(boolean f) {
		isCutS3_ = f;
	}
	
	public boolean isCutS3() {
		return isCutS3_;
	}
	
	public void setElevenBack(boolean f) {
		isElevenBack_ = f;
	}
	
	public boolean isElevenBack() {
		return isElevenBack_;
	}
}
