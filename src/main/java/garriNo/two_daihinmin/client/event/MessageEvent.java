/*
 * Shows a speech-bubble message over the table for COUNT_MAX frames, with an optional sound
 * started in _init. The text is looked up by key, and the bubble bounces upward for the local
 * player and downward for the opponent. Unless only the message is to be drawn, _paint first
 * redraws hands, stocks and discard. For that it can use a discard and an opponent hand count
 * given through setLastDiscardedAndHandNum.
 */
package garriNo.two_daihinmin.client.event;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import jp.ne.sk_mine.util.GraphicsFuncs;
import jp.ne.sk_mine.util.I18N;

import garriNo.common.client.ClientUtilities;
import garriNo.common.client.ClientVariables;
import garriNo.common.client.event.EventBase;
import garriNo.two_daihinmin.Card;
import garriNo.two_daihinmin.client.GameFrame;

public class MessageEvent extends EventBase {

    private static final int COUNT_MAX = 30;
    private static final int SPEED_MAX = 7;
    
    private int count_;
    private int speedY_;
    private int centerY_;
    private int handNum_; //相手の手札枚数を保存
    
    private boolean isMine_;
    private boolean isOnlyDrawMessage_; //メッセージだけを描画する
    private Card[] lastDiscarded_; // 描画する捨て札
    
    private GameFrame frame_;
    
    private String message_;
    private String soundKey_;
    
    public MessageEvent(GameFrame frame,String messageKey,String soundKey,boolean isMine){
        super(frame.getDrawComponent());
        frame_ = frame;
        message_ = new I18N(ClientVariables.getMessageResource()).getMessage(messageKey);
        soundKey_ = soundKey;
        isMine_ = isMine;
        handNum_ = -1;
        // The bubble starts 54 px below the discard base line.
        centerY_ = frame.getDiscardedCardBaseY() + 54;
    }
    
    public void setOnlyDrawMessage(boolean isOnlyDrawMessage){
        isOnlyDrawMessage_ = isOnlyDrawMessage;
    }
    
    public void setLastDiscardedAndHandNum(int handNum,Card[] discarded){
        handNum_ = handNum;
        lastDiscarded_ = discarded;
    }

	@Override
	protected void _init() {
	    if(soundKey_ != null){
	        ClientUtilities.getSoundPlayer().playSound(soundKey_);
	    }
	    speedY_ = SPEED_MAX;
	    if(isMine_) speedY_ *= -1;
	}

	@Override
	protected void _run() {
	    if(isMine_){
	        // For the local player the speed starts at -7 and rises by one per frame until it
	        // reaches 7. The bubble climbs 28 px over seven frames, drops back 21 px and rests 7
	        // px above its start after fourteen frames; the other branch mirrors this downward.
	        if(speedY_ < SPEED_MAX){
	            centerY_ += speedY_;
	            speedY_++;
	        }
	    } else {
	        if(-SPEED_MAX < speedY_){
	            centerY_ += speedY_;
	            speedY_--;
	        }
	    }
		count_++;
		if(count_ == COUNT_MAX){
		 	end();
		}
	}

	@Override
	protected void _paint(Graphics g) {
        if(!isOnlyDrawMessage_){
	        frame_.paintHand(g);
	 		frame_.paintStock(g,frame_.getStockRemain());
			frame_.paintOpponentStock(g);

			if(lastDiscarded_ == null){
				frame_.paintDiscarded(g);
			} else {
				frame_.paintDiscarded(g,lastDiscarded_);
			}

	    	if(handNum_ == -1){
	        	frame_.paintOpponentHand(g);
	    	} else {
	    	    //相手の手札
	        	Image image = frame_.getBackCardImage();
	        	// handNum_ is the count before the play, so the played cards are left out and the
	        	// remaining backs take the later slots of that layout. lastDiscarded_ is set
	        	// together with handNum_, so it is non-null here.
	        	for(int i=0;i<handNum_ - lastDiscarded_.length;i++){
	            	int x = frame_.getHandX(handNum_,lastDiscarded_.length + i);
	            	int y = frame_.getOpponentHandY();
	            	g.drawImage(image,x,y,frame_.getDrawComponent());
	        	}
	    	}
        }
	    
		// フォントの設定
		final int fontPt = 44;
		final int weight = 5;
		g.setFont(new Font("Serif", Font.BOLD, fontPt));

		int fukidashiIndex = (isMine_)? 0 : 1;
		// 枠を計算
		int wakuWidth = g.getFontMetrics().stringWidth(message_) + weight * 4;
		int wakuHeight = g.getFontMetrics().getHeight() + weight * 4;
		final int centerX = 484;
		int wakuX = centerX - wakuWidth / 2;
		int wakuY = centerY_ - wakuHeight / 2;
		final int backOffset = 3;
		g.setColor(Color.RED);
		g.fillRoundRect(wakuX - backOffset,wakuY - backOffset,wakuWidth + backOffset*2,wakuHeight + backOffset*2,weight,weight);
		g.setColor(Color.WHITE);
		g.fillRoundRect(wakuX,wakuY,wakuWidth,wakuHeight,weight,weight);
		GraphicsFuncs.drawFrame(g, wakuX, wakuY, wakuWidth, wakuHeight, weight, 1);
		g.setColor(new Color(240, 120, 0));
		GraphicsFuncs.drawCenteringString(g, message_, centerX, centerY_);

		int fukidashiImageX;
		int fukidashiImageY;
		// The tail sits at the lower right for the local player, overlapping the box by 4 px, and
		// at the upper left for the opponent, overlapping by 5 px; in both cases it is 10 px in
		// from the edge.
		if(isMine_){
			fukidashiImageX = wakuX + wakuWidth - frame_.getFukidashiImages()[fukidashiIndex].getWidth(frame_) - weight * 2;
			fukidashiImageY = wakuY + wakuHeight - weight + 1;
		} else {
			fukidashiImageX = wakuX + weight * 2;
			fukidashiImageY = wakuY - frame_.getFukidashiImages()[fukidashiIndex].getHeight(frame_) + weight;
		}
		g.drawImage(frame_.getFukidashiImages()[fukidashiIndex],fukidashiImageX,fukidashiImageY,frame_);
	}
    
}
