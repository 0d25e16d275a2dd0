/*
 * Animates a play of cards from either hand to the discard area, then applies that play to the
 * game state and schedules what follows. The constructor counts the flagged hand slots, _init
 * builds one decelerating MoveCard per slot, _run moves them and _paint draws the rest of the hand
 * around them. end() lets the Judge rule on the cards and removes them from the hand. It then
 * declares a winner if that side has nothing left, or else queues message, cut and draw events and
 * decides who moves next.
 */
package garriNo.two_daihinmin.client.event;

import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;

import garriNo.common.client.ClientUtilities;
import garriNo.common.client.event.EventBase;
import garriNo.two_daihinmin.Card;
import garriNo.two_daihinmin.Judge;
import garriNo.two_daihinmin.client.GameFrame;
import garriNo.two_daihinmin.client.Opponent;

public final class DiscardEvent extends EventBase{

	private static final int COUNT_MAX = 15;
    
	private boolean isMyDiscard_; //自分が捨て札を出しているかどうか
	/**
	 * Indexed by hand slot: a true slot is a card being played, and the draw event later refills
	 * it.
	 */
	private boolean[] discarded_;
	private int count_;
	private int handNum_; //捨てる前の枚数
	private int numberOfDiscarded_; //捨て札の枚数
	
	private ArrayList<MoveCard> moveCardList_;
	
	private Card[] discardedCards_;
    
	private GameFrame frame_;
	private Judge judge_;
	private Opponent opponent_;
    
	public DiscardEvent(GameFrame frame,Judge judge,boolean[] discarded,int handNum,Card[] discardedCards,Opponent opponent,boolean isMyDiscard){
		super(frame.getDrawComponent());
		frame_ = frame;
        judge_ = judge;
        discarded_ = discarded;
		handNum_ = handNum;
        opponent_ = opponent;
        discardedCards_ = discardedCards;
		isMyDiscard_ = isMyDiscard;
		for(int i=0;i<discarded_.length;i++){
			if(discarded_[i]) numberOfDiscarded_++;
		}
	}

	@Override
	protected void _init() {
		moveCardList_ = new ArrayList<MoveCard>();
		int discardIndex = 0;
		for(int i=0;i<discarded_.length;i++){
			if(discarded_[i]){
				// discardedCards_ is used up in slot order, so it must list the played cards in
				// the same order as the true flags and hold at least numberOfDiscarded_ of them.
				Image image = frame_.getCardImage(discardedCards_[discardIndex]);
				Image backImage = frame_.getBackCardImage();
				int x = frame_.getHandX(handNum_,i);
				int y = 0;
				if(isMyDiscard_){
					y = frame_.getHandY();
				} else {
					y = frame_.getOpponentHandY();
				} 
				int targetX = frame_.getDiscardedCardX(numberOfDiscarded_,discardIndex);
				int targetY = frame_.getDiscardedCardBaseY();
				// The opponent's cards start from the back image so MoveCard turns them face up on
				// the way; the local player's cards travel face up.
				moveCardList_.add(new MoveCard(image,(isMyDiscard_)?null : backImage,
				                           x,y,targetX,targetY,COUNT_MAX,MoveCard.MoveType.TO_SLOW));
				discardIndex++;
			} 
		}
        
	}

	@Override
	protected void _run() {
		if(count_ == 0) ClientUtilities.getSoundPlayer().playSound("card");
		for(int i=0;i<moveCardList_.size();i++){
			moveCardList_.get(i).move();
		}
		// The post-increment compares the old value, so end() runs on the sixteenth call. MoveCard
		// stops counting at COUNT_MAX, so that extra move leaves the cards where they are.
		if(count_++ == COUNT_MAX){
		    end();
		}
	}

	@Override
	protected void _paint(Graphics g) {
		frame_.paintStock(g);
		frame_.paintOpponentStock(g);
		frame_.paintDiscarded(g);

		if(isMyDiscard_){
			frame_.paintOpponentHand(g);
			Card[] hand = frame_.getHand();
			for(int i=0;i<hand.length;i++){
				// The layout stays sized for handNum_ cards, so the gaps left by played cards
				// remain open during the animation.
				if(!discarded_[i]){ //出すカード以外は表示
				    Image image = frame_.getCardImage(hand[i]);
				    int x = frame_.getHandX(handNum_,i);
				    int y = frame_.getHandY();
					g.drawImage(image,x,y,frame_);
				}
			}
		} else {
			frame_.paintHand(g);
			Image image = frame_.getBackCardImage();
			for(int i=0;i<handNum_;i++){
				if(!discarded_[i]){
				    int x = frame_.getHandX(handNum_,i);
				    int y = frame_.getOpponentHandY();
					g.drawImage(image,x,y,frame_);
				}
			}
		}
		for(int i=0;i<moveCardList_.size();i++){
			moveCardList_.get(i).paint(g);
		}
	}

	//出した側の山札と手札がともに0ならあがり
	private boolean isStockRemainAndHandNumZero(boolean isMyDiscard){
        if(isMyDiscard){
            return (frame_.getStockRemain() == 0) && (frame_.getHandNum() == 0);
        } else {
            return (opponent_.getStockRemain() == 0) && (opponent_.getHandNum() == 0);
        }	    
	}
	
	@Override
	public void end() {
		boolean isNextMyTurn = false;
		if(isMyDiscard_){ //自分が出していた場合
			judge_.judge(discardedCards_,frame_.getHand(),true);
			frame_.removeHand(discarded_);
		} else { //相手が出していた場合
		    judge_.judge(discardedCards_,null,true);
			opponent_.minusHandNum(numberOfDiscarded_);
			opponent_.removeHand();
			frame_.setGameStart();
		}

        if(isStockRemainAndHandNumZero(isMyDiscard_)){ //あがりだ
            // The side that played has no stock and no hand left. Whether its last cards count as
            // a valid final play decides between a win and a loss with CANNOT_WIN_CARD.
            if(judge_.isLastDiscardableCards(frame_.getLastDiscarded())){ // 明らかに勝ち
                frame_.setWinner((isMyDiscard_)?frame_.getMine():opponent_,WinLoseEvent.Result.NONE);
            } else { //明らかに負け
                frame_.setWinner((isMyDiscard_)?opponent_:frame_.getMine(),WinLoseEvent.Result.CANNOT_WIN_CARD);
            }
        } else {
    		if(!judge_.isCut() && !judge_.isCutS3()){
    			//カットでない
    		    
            	addSpecialEvent(false);
               	isNextMyTurn = !isMyDiscard_;
				frame_.addTurn();
				opponent_.addTurn();
    		} else {
    			//カットだ
                frame_.insertEvent(new CutEvent(frame_,false,(isMyDiscard_)?-1:opponent_.getHandNum()));
                if(judge_.isCutS3()){
                    insertEvent("S3cut","cut"); //S3のとき
                } else {
                    insertEvent("8cut","cut");
                }
                addSpecialEvent(true);
                // サイクルを+1して、カットしたほうが次もターンに
				frame_.addRound();
                opponent_.receiveCut(isMyDiscard_); // カットをセット
	            isNextMyTurn = isMyDiscard_;
    		}

            if(isMyDiscard_){
                // The side that played draws into the same slots it played from.
                frame_.addEvent(new MyDrawEvent(frame_,opponent_,judge_,isNextMyTurn,discarded_));
            } else {
                frame_.addEvent(new OpponentDrawEvent(frame_,opponent_,isNextMyTurn,discarded_));
            }
        }
		super.end();
	}

	private void insertEvent(String messageKey,String soundKey){
        MessageEvent event = new MessageEvent(frame_,messageKey,soundKey,isMyDiscard_);
		if(frame_.isSlowMode()){
		    // In slow mode the message gets the played cards and, for the opponent, the hand count
		    // before the play, so it can redraw the table as it looks during this play.
		    event.setLastDiscardedAndHandNum((isMyDiscard_)?-1:handNum_,discardedCards_);
		}
	    frame_.insertEvent(event);
	}	
	
	//革命や縛りのイベント
    private void addSpecialEvent(boolean isCut){
        if(!isCut){
            //カットでないときだけの特殊ルール
            if(judge_.isDownBind()){
                insertEvent("down_bind","bind");
            } else if(judge_.isBind()){
                insertEvent("bind","bind");
            }
            if(judge_.isElevenBack()){
                insertEvent("eleven_back","eleven_back");
            }
        }

        //カットかどうかに関わらない特殊ルール
        if(judge_.isRevolution()){
    		insertEvent("revolution","revolution");
    	}
    }
}
