/*
 * Animates the deal: 27 face-down cards slide in from the left to the local stock while a mirrored
 * copy slides to the opponent's stock, with the card sound playing during the move. Once every
 * card has arrived, end() stops the sound and builds the real stock from the dealt cards. It then
 * queues the opening draw for the opponent and then for the local player, with every hand slot
 * marked to draw.
 */
package garriNo.two_daihinmin.client.event;

import java.awt.Graphics;
import java.util.Arrays;

import garriNo.common.client.ClientUtilities;
import garriNo.common.client.event.EventBase;
import garriNo.two_daihinmin.AppVariables;
import garriNo.two_daihinmin.Card;
import garriNo.two_daihinmin.Judge;
import garriNo.two_daihinmin.client.GameFrame;
import garriNo.two_daihinmin.client.Opponent;

public final class DealEvent extends EventBase{

    private boolean isFirstMyTurn_;

    private int count_;
    
    private int[] dealCardXs_;
    
    private Card[] cards_;
    
    private GameFrame frame_;
    private Judge judge_;
    private Opponent opponent_;
    
    public DealEvent(GameFrame frame,Card[] cards,Opponent opponent,Judge judge,boolean isFirstMyTurn){
        super(frame.getDrawComponent());
        frame_ = frame;
        cards_ = cards;
        opponent_ = opponent;
        judge_ = judge;
        isFirstMyTurn_ = isFirstMyTurn;
    }
    
	@Override
	protected void _init() {
        dealCardXs_ = new int[27]; //一枚はみ出させちゃう
        for (int i = 0; i < dealCardXs_.length; i++) {
        	// The cards start one after another beyond the left edge: i 0 is at -CARD_WIDTH, i 1
        	// at -2*CARD_WIDTH-2 and i 2 at -3*CARD_WIDTH-5, so they arrive in index order.
        	dealCardXs_[i] = -(i + 1) * GameFrame.CARD_WIDTH - i * 5 / 2;
        }
	}

	@Override
	protected void _run() {
	    if(count_ == 0 && !isEnded()){
	        ClientUtilities.getSoundPlayer().playSound("card",true);
	    }
		int stockX = drawXMax();
		int speedX = 55;
        boolean isFinished = true;
        for (int i = 0; i < dealCardXs_.length; i++) {
        	// Each card moves 55 px per frame and is clamped onto stockX. The event finishes only
        	// on a frame where no card is still left of the stock.
        	if (dealCardXs_[i] != stockX) {
        		dealCardXs_[i] += speedX;
        		if(stockX < dealCardXs_[i]){
        		    dealCardXs_[i] = stockX;
        		} else if(dealCardXs_[i] < stockX){
        		    isFinished = false;
        		}
            }
        }
        if(isFinished){
            end();
        }
        count_++;			
	}

	private int drawXMax(){
        return frame_.getStockX();	    
	}
	
	@Override
	protected void _paint(Graphics g) {
        int stockedNum = 0;
        int stockX = drawXMax();
        for (int i = 0; i < dealCardXs_.length; i++) {
            // Cards that have arrived are counted, so both stacks are painted one card taller with
            // each arrival.
            if (dealCardXs_[i] == stockX) {
                stockedNum++;
            }
        }
        if (0 < stockedNum) {
            frame_.paintStock(g,stockedNum);
            frame_.paintOpponentStock(g,stockedNum);
        }
        int stockY = frame_.getStockY();
        int opponentStockY = frame_.getOpponentStockY();
        for (int i = 0; i < dealCardXs_.length; i++) {
            int x = dealCardXs_[i];
            // Cards still off-screen or already stacked are skipped. The opponent's copy is
            // mirrored across the play area width.
            if (-GameFrame.CARD_WIDTH < x && x < stockX) {
                g.drawImage(frame_.getBackCardImage(),x,stockY,frame_);
                g.drawImage(frame_.getBackCardImage(),GameFrame.GRAPHICS_AREA_WIDTH - x - GameFrame.CARD_WIDTH,opponentStockY,frame_);
            }
        }
	}

	@Override
	public void end() {
		// sound
	    ClientUtilities.getSoundPlayer().stopSound("card");

	    //カードを配置
		frame_.initStock(cards_);

        // 最初はみな引き替え
		boolean[] changed = new boolean[AppVariables.HAND_NUM];
        Arrays.fill(changed,true);
		//先に引き替えイベントを設定しとく
		frame_.addEvent(new OpponentDrawEvent(frame_, opponent_,isFirstMyTurn_,changed));
		frame_.addEvent(new MyDrawEvent(frame_,null,judge_,isFirstMyTurn_,changed));

		super.end();
	}

}
