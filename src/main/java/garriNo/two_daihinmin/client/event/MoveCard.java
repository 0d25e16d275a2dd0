/*
 * Moves one card image from a start point to a target in countMax steps, linearly or slowing down,
 * and paints it at its current place. Given a start image, it also plays a flip: the start image
 * narrows over the first half of the count and the main image widens over the second. A fake, if
 * set, is drawn over a card that does not flip.
 */
package garriNo.two_daihinmin.client.event;

import java.awt.Graphics;
import java.awt.Image;

import garriNo.two_daihinmin.Card;
import garriNo.two_daihinmin.client.GameFrame;

class MoveCard{
    private int x_,y_;
    private int baseX_,baseY_;
    private int targetX_,targetY_;
    private int count_;
    private int countMax_;
    private Card fake_;
    private GameFrame frame_;
    private Image image_;
    private Image startImage_;
    private MoveType moveType_;
    
    enum MoveType{
        LINEAR,
        TO_SLOW,
    };
    
    MoveCard(Image image,Image startImage,int x,int y,int targetX,int targetY,int countMax,MoveType moveType){
        this(image,startImage,x,y,targetX,targetY,countMax);
        moveType_ = moveType;
    }
    
    MoveCard(Image image,Image startImage,int x,int y,int targetX,int targetY,int countMax){
        image_ = image;
        startImage_ = startImage;
        baseX_ = x;
        x_ = x;
        baseY_ = y;
        y_ = y;
        targetX_ = targetX;
        targetY_ = targetY;
        countMax_ = countMax;
        moveType_ = MoveType.LINEAR;
    }
    
    void setFake(GameFrame frame,Card fake){
        frame_ = frame;
        fake_ = fake;
    }
    
    // 目標までのx方向の距離
    int moveX(){
        // Measured from the current x, so before any move this is the whole horizontal path.
        return Math.abs(targetX_ - x_);
    }
    
    void move(){
        switch(moveType_){
        case LINEAR:
            x_ = baseX_ + count_ * (targetX_ - baseX_) / countMax_;
            y_ = baseY_ + count_ * (targetY_ - baseY_) / countMax_;
            break;
        case TO_SLOW:
            // TO_SLOW covers the fraction sigma(countMax-c, countMax)/sigma(0, countMax). With
            // countMax 15 the total is 120, the first move covers 29/120 of the path and the
            // second 42/120, and from c 14 on the sum is 120, so the card lands exactly on target.
            int c = count_ + 1;
            if(countMax_ < c || countMax_-c == 1){ //後ろは最後を最後にするため
                c = countMax_;
            }
            x_ = baseX_ + (int)(sigma(countMax_-c,countMax_)*(targetX_ - baseX_) /
                                    (double)sigma(0,countMax_));
            y_ = baseY_ + (int)(sigma(countMax_-c,countMax_)*(targetY_ - baseY_) /
                                 	(double)sigma(0,countMax_));
            break;
        default:
            break;
        };
        // count_ stops at countMax_, so later move calls leave the card in place.
        if(count_ < countMax_) count_++;
    }

    //sからnまでの和
    private int sigma(int s,int n){
        int ans = 0;
        for(int i=n;s<=i;i--){
            ans += i;
        }
        return ans;
    }
    
    void paint(Graphics g){
        if(startImage_ == null){
            g.drawImage(image_,x_,y_,null);
            if(fake_ != null){
        		frame_.drawFake(g,fake_,x_,y_,GameFrame.CARD_WIDTH,16,14);
            }
        } else {
			// With countMax 15, calcMax is 7. The back loses one seventh of its width per count
			// for counts 0 to 6, and the face grows from one seventh at count 7 to full width from
			// count 13 on.
			if(count_ < countMax_ / 2){
				int calcMax = countMax_ / 2;
				int cardWidth = (calcMax - count_) * startImage_.getWidth(null) / calcMax;
				int cardHeight = startImage_.getHeight(null);
				int x = x_ + (startImage_.getWidth(null) - cardWidth) / 2;
				g.drawImage(startImage_,x,y_, cardWidth,cardHeight,null);
			} else {
				int calcMax = countMax_ / 2;
				int count = count_ - countMax_ / 2 + 1;
				if(calcMax < count){
				    count = calcMax; // for count error
				}
				int cardWidth = count * image_.getWidth(null) / calcMax;
				int cardHeight = image_.getHeight(null);
				int x = x_ + (image_.getWidth(null) - cardWidth) / 2;
				g.drawImage(image_,x,y_,cardWidth,cardHeight,null);			
			}        
        }
    }
}
