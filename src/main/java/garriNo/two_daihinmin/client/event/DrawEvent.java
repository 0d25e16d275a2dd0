/*
 * Base for card-draw animations. It holds the hand slots to refill and a list of MoveCards kept in
 * paint order, moves them for MOVE_COUNT_MAX frames and then sets whose turn is next. Cards come
 * in through addMoveCard; if none have been added by the time _init runs, the event ends at once
 * so the turn still changes.
 */
package garriNo.two_daihinmin.client.event;

import java.awt.Graphics;
import java.util.ArrayList;

import garriNo.common.client.event.EventBase;
import garriNo.two_daihinmin.client.GameFrame;

/**
 * カードを引く動作
 */
public class DrawEvent extends EventBase{

    protected static final int MOVE_COUNT_MAX = 15;
    
    private boolean isNextMyTurn_;
    private boolean[] emptyCardPositions_; //カードを引く位置
    private int numberOfDrawCards_;//引くカードの枚数
    private int count_;
    private ArrayList<MoveCard> moveCardList_; //重なり順を計算するため
    
    private GameFrame frame_;
    
    public DrawEvent(GameFrame frame,boolean isNextMyTurn){
        // Without explicit slots, the frame's currently selected cards are taken as the positions
        // to fill.
        this(frame,isNextMyTurn,frame.getSelectedCardIndex());
    }
    
    public DrawEvent(GameFrame frame,boolean isNextMyTurn,boolean[] emptyCardPositions){
        super(frame.getDrawComponent());
        frame_ = frame;
        isNextMyTurn_ = isNextMyTurn;
        emptyCardPositions_ = emptyCardPositions;
        numberOfDrawCards_ = 0;
        for(int i=0;i < emptyCardPositions.length;i++){
            if(emptyCardPositions[i]) numberOfDrawCards_++;
        }
        moveCardList_ = new ArrayList<MoveCard>();
    }

    protected int getNumberOfDrawCards(){
        return numberOfDrawCards_;
    }
    protected void setNumberOfDrawCards(int n){
        numberOfDrawCards_ = n;
    }
    
    protected boolean[] getEmptyCardPositions(){
        return emptyCardPositions_;
    }
    
    // 追加の順番を計算
    protected void addMoveCard(MoveCard moveCard){
        moveCardList_.add(moveCard);
        //バブルソート
        boolean isCont = true;
        // Each insertion re-sorts the list by remaining x distance, shortest first. Since _paint
        // draws in list order, the card with the longest path ends up on top. A sweep with no swap
        // stops the sort early.
        for(int n=moveCardList_.size()-1;(0<n) && isCont;n--){
            isCont = false;
            for(int i=0;i<n;i++){
                //x方向の移動距離を比較
                if(moveCardList_.get(i+1).moveX() < moveCardList_.get(i).moveX()){
                    //swap
                    MoveCard tmp = moveCardList_.get(i);
                    moveCardList_.remove(i);
                    moveCardList_.add(i+1,tmp);
                    isCont = true;
                }
            }
        }
    }

	protected void _init(){
	    if(moveCardList_.size() == 0){
	        end();
	    }
	}

	@Override
	protected void _run(){
        for(int i=0;i<moveCardList_.size();i++){
            moveCardList_.get(i).move();
        }
        count_++;
        // Ends on the fifteenth _run call, right after the last move.
        if(count_ == MOVE_COUNT_MAX){
            end();
        }
	}

	@Override
	protected void _paint(Graphics g){
	    frame_.paintDiscarded(g);
	    for(int i=0;i<moveCardList_.size();i++){
	        moveCardList_.get(i).paint(g);
	    }
	}
	
	@Override
	public void end(){
	    frame_.setMyTurn(isNextMyTurn_);
		super.end();
	}
}
