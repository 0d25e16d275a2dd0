/*
 * Base for both kinds of opponent: it keeps a hand count, a stock count and the cards dealt to
 * this opponent, while subclasses decide how deal, discard, pass and cut events are handled and
 * how the opponent acts. draw moves counts from stock to hand, capped by what the stock holds, and
 * discardCheck drops played cards from the dealt list that getRemainCards reads.
 */
package garriNo.two_daihinmin.client;

import java.util.ArrayList;
import java.util.Collections;

import garriNo.common.Member;
import garriNo.two_daihinmin.Card;
import garriNo.two_daihinmin.Judge;

public abstract class Opponent extends Member
{
	// 枚数
	private int handNum_;
	// 山札の枚数
	private int stockRemain_;
	private ArrayList<Card> myCardList_ = new ArrayList<Card>();
	private ArrayList<Card> myCardListTmp_ = new ArrayList<Card>();
	
	Opponent(String userId, String name)
	{
		super(userId, name);
	}
	
	void reset()
	{
		handNum_ = 0;
		stockRemain_ = 0;
		myCardList_.clear();
		myCardListTmp_.clear();
	}
	
	public void setStockRemain(int n)
	{
		stockRemain_ = n;
	}

	public int getStockRemain()
	{
		return stockRemain_;
	}
	/**
	 * @return handNum
	 */
	public int getHandNum()
	{
		return handNum_;
	}
	
	public void minusHandNum(int cardNum)
	{
		this.handNum_ -= cardNum;
	}
	
	public void draw(int cardNum)
	{
		// Example: with stock 3, draw(5) moves only 3 into the hand and leaves the stock at 0.
		if(cardNum <= stockRemain_)
		{
			handNum_ += cardNum;
			stockRemain_ -= cardNum;
		}
		else
		{
			handNum_ += stockRemain_;
			stockRemain_ = 0;
		}
	}
	
	public void removeHand()
	{
		// なにもしない
	}
	
	public void addTurn()
	{
		// なにもしない
	}
	
	public void discardCheck(Card[] cards)
	{
		for(int i = 0; i < cards.length; i++)
		{
			// ArrayList.remove by object drops only the first equal card; cards not in the list
			// are skipped.
			myCardList_.remove(cards[i]);
		}
	}
	
	public Card[] getRemainCards()
	{
		int handNum = getHandNum();
		if(handNum <= 0 || myCardList_.size() == 0)
		{
			return null;
		}
		
		Card[] ret = new Card[handNum];
		for(int i = 0; i < handNum; i++)
		{
			ret[i] = myCardList_.get(i);
		}
		ret = new Judge(null).sort(ret);
		
		return ret;
	}

	public void setMyDeal(Card[] cards)
	{
		Collections.addAll(myCardList_, cards);
		// myCardListTmp_ keeps every dealt card, untouched by discardCheck, for getStockTmp.
		Collections.addAll(myCardListTmp_, cards);
	}
	
	public Card[] getStockTmp()
	{
		return myCardListTmp_.toArray(new Card[myCardListTmp_.size()]);
	}
	
	public abstract void receiveDeal(String userId, Card[] cards);
	public abstract void receiveDiscard(Card[] cards);
	public abstract void receivePass();
	public abstract void receiveCut(boolean isMyDiscard);
	public abstract void action();
}
