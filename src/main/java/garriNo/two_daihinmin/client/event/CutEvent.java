/*
 * Slides the cards of the last discard off the left edge over COUNT_MAX frames while the hand,
 * stocks and opponent hand are redrawn beneath them. Once the slide ends, it counts a new round
 * and, when asked, gives the turn to the local player. The cards are read from
 * frame.getLastDiscarded() when the event is built, so they must still be the discarded set at
 * that moment.
 */
package garriNo.two_daihinmin.client.event;

import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;

import garriNo.common.client.event.EventBase;
import garriNo.two_daihinmin.Card;
import garriNo.two_daihinmin.client.GameFrame;

public class CutEvent extends EventBase {

    private static final int COUNT_MAX = 15;
    
    private boolean isNextMyTurn_;
    private int count_;
    private int handNum_; //相手手札の枚数
    
    private ArrayList<MoveCard> moveCardList_;
    
    private Card[] discardedCards_;
    
    private GameFrame frame_;
    
    public CutEvent(GameFrame frame,boolean isNextMyTurn,int handNum){
        this(frame,isNextMyTurn);
        handNum_ = handNum;
    }
    
    public CutEvent(GameFrame frame,boolean isNextMyTurn){
        super(frame.getDrawComponent());
        frame_ = frame;
        isNextMyTurn_ = isNextMyTurn;
        discardedCards_ = frame_.getLastDiscarded();
        // -1 means no opponent hand count was given, so _paint lets the frame draw the opponent
        // hand itself.
        handNum_ = -1;
    }

    @Override
    protected void _init() {
        moveCardList_ = new ArrayList<MoveCard>();
        // One card width left of 0 is the same x that DealEvent treats as fully off the left edge.
        int targetX = -GameFrame.CARD_WIDTH;
        int y = frame_.getDiscardedCardBaseY();
        for(int i=0;i<discardedCards_.length;i++){
            int x = frame_.getDiscardedCardX(discardedCards_.length,i);
            MoveCard moveCard = new MoveCard(frame_.getCardImage(discardedCards_[i]),
                                  				null,
                                  				x,y,targetX,y,COUNT_MAX);
            // The frame is handed over only with a fake, because MoveCard needs it solely to draw
            // that overlay.
            if(discardedCards_[i].fake != null){
                moveCard.setFake(frame_, discardedCards_[i].fake);
            }
            moveCardList_.add(moveCard);
        }
    }
    
    @Override
	protected void _run() {
        for(int i=0;i<moveCardList_.size();i++){
            moveCardList_.get(i).move();
        }
        count_++;
        // count_ rises once per frame, so with COUNT_MAX 15 the event ends on the fifteenth _run
        // call.
        if(count_ == COUNT_MAX){
            end();
        }
	}

	@Override
	protected void _paint(Graphics g) {
		frame_.paintHand(g);
		frame_.paintStock(g,frame_.getStockRemain());
		frame_.paintOpponentStock(g);

		if(handNum_ == -1){
			frame_.paintOpponentHand(g);
		} else {
			//相手の手札
			Image image = frame_.getBackCardImage();
			for(int i = 0;i < handNum_;i++){
				// The backs are laid out as if the discarded cards still sat at the front of the
				// hand. With handNum_ 3 and two discarded cards, the backs fill slots 2, 3 and 4
				// of a five-card layout.
				int x = frame_.getHandX(handNum_ + discardedCards_.length,discardedCards_.length + i);
				int y = frame_.getOpponentHandY();
				g.drawImage(image,x,y,frame_.getDrawComponent());
			}
		}

        for(int i=0;i<moveCardList_.size();i++){
            moveCardList_.get(i).paint(g);
        }        
	}

	@Override
	public void end() {
	    frame_.addRound();
        if(isNextMyTurn_){
            frame_.setMyTurn(true,true);
        }
		super.end();
	}
    
}
