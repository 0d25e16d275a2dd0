/*
 * Plays the computer side of a two-player game, keeping its own stock, hand, a list of every card
 * seen on the table, and a GameState shared with a Judge. The frame drives it through receiveDeal,
 * draw, receiveDiscard and receivePass. receivePass calls action, which filters the Judge's legal
 * combinations through removeLoseCombinations and picks one by the configured level. A chosen play
 * goes to the frame through discard but leaves hand_ only when the frame later calls removeHand,
 * so playing and removing are two separate steps.
 */
package garriNo.two_daihinmin.client;

import java.util.ArrayList;
import java.util.Collections;

import jp.ne.sk_mine.util.RandomTool;

import garriNo.common.client.ComPlayerSetting;
import garriNo.two_daihinmin.Card;
import garriNo.two_daihinmin.CardCombination;
import garriNo.two_daihinmin.CardType;
import garriNo.two_daihinmin.GameState;
import garriNo.two_daihinmin.Judge;
import garriNo.two_daihinmin.Stock;
import garriNo.two_daihinmin.client.event.WinLoseEvent;

/**
 * 1対1 大貧民 コンピュータのクラス
 */
public class ComputerOpponent extends Opponent
{
	// 場に出されたカード
	private ArrayList<Card> discardedList_;
	// コンピュータの手札
	private Card[] hand_;
	/**
	 * Cards last sent to the frame by discard, kept until removeHand takes them out of hand_;
	 * reset sets it back to null.
	 */
	private Card[] discardedCards_;
	
	// 設定
	private ComPlayerSetting computerLevel_;
	// フレーム
	private GameFrame frame_;
	// 状態
	private GameState state_;
	// ジャッジ
	private Judge judge_;
	// 山札
	private Stock stock_;
	// ランダムツール
	private RandomTool random_;
	
	ComputerOpponent(GameFrame frame, String name, ComPlayerSetting comPlayerSetting)
	{
		// The user id is null, and receiveDeal treats a null id as addressed to this computer.
		super(null, name);
		frame_ = frame;
		computerLevel_ = comPlayerSetting;
		discardedList_ = new ArrayList<Card>();
		state_ = new GameState();
		judge_ = new Judge(state_);
		hand_ = new Card[0];
		random_ = new RandomTool();
		// Also runs Opponent.reset, so the parent counters and state_ start from their initial
		// values.
		reset();
	}

	public void reset()
	{
		super.reset();
		
		hand_ = new Card[0];
		discardedList_.clear();
		state_.init();
		discardedCards_ = null;
	}
	public void receiveDeal(String userId, Card[] cards)
	{
		// A null id or this player's own id marks the cards as this computer's stock; deals for
		// other ids are ignored.
		if(userId == null || userId.equals(getUserId()))
		{
			// Each matching deal replaces the stock, and the hand stays empty until draw is
			// called.
			stock_ = new Stock(cards);
		}
	}
	
	public void receiveDiscard(Card[] cards)
	{
		for(int i= 0; i < cards.length; i++)
		{
			discardedList_.add(cards[i]);
		}
		
		// The Judge was built on state_, so judging the opponent's cards keeps the shared state
		// current for later choices.
		judge_.judge(cards, frame_.getHand(), true);
	}
	
	public void receivePass()
	{
		state_.addRound();
		// The opponent passed, so the round advances and this computer moves at once.
		action();
	}
	
	public void receiveCut(boolean isMyDiscard)
	{
		state_.addRound();
	}
	
	private void pass()
	{
		frame_.receivePass(getUserId());
		// Its own pass advances the round too, the same as receivePass.
		state_.addRound();
	}
	
	private void discard(Card[] cards)
	{
		frame_.receiveDiscard(getUserId(), cards);
		// Kept so removeHand can judge and remove these cards once the frame confirms the play.
		discardedCards_ = cards;
	}
	public void removeHand()
	{
		// Does nothing if this computer has not discarded since reset.
		if(discardedCards_ != null)
		{
			judge_.judge(discardedCards_, hand_, true);
			removeHand(discardedCards_);
		}
	}
	
	public void draw(int drawNum)
	{
		// Needs an earlier receiveDeal, since stock_ is only set there.
		Card[] added = stock_.get(drawNum);
		ArrayList<Card> list = new ArrayList<Card>();
		// Null slots left by removeHand are dropped here, so the rebuilt hand is compact and
		// sorted by the Judge.
		for(int i = 0; i < hand_.length; i++)
		{
			if(hand_[i] != null)
			{
				list.add(hand_[i]);
			}
		}
		for(int i = 0; i < added.length; i++)
		{
			list.add(added[i]);
		}
		
		hand_ = judge_.sort(list.toArray(new Card[list.size()]));
	}
	
	private void removeHand(Card[] cards)
	{
		for(int i = 0; i < cards.length; i++)
		{
			for(int j = 0; j < hand_.length; j++)
			{
				if(hand_[j] != null && hand_[j].equals(cards[i]))
				{
					// The slot is nulled rather than removed, so hand_ keeps its length until draw
					// compacts it; break removes one copy per played card.
					hand_[j] = null;
					break;
				}
			}
		}
	}
	
	public void addTurn()
	{
		state_.addTurn();
	}
	
	private boolean includesLastDiscardableCombi(Card[] hand)
	{
		// 自分にLastDiscardableCardsを持っててかつ
		// あがれるものがある場合
		// まず全ての組み合わせを作る
		CardCombination[] combi = judge_.getValidDiscardCombinationAll(hand);
		// Returns true at the first combination the Judge allows as a last play and
		// areAllCannotWinCardsWithOrder does not reject; false when none qualifies, including for
		// an empty hand.
		for(int i = 0; i < combi.length; i++)
		{
			if(judge_.isLastDiscardableCards(combi[i].getCards()))
			{
				if(!judge_.areAllCannotWinCardsWithOrder(combi[i].getCards())
				)
				{
					// これだったらあがれる
					return true;
				}
			}
		}
		
		return false;
	}
	
	/*
	 * 今命の危機の場合
	 */
	private boolean isLoseDanger()
	{
		// Operator precedence makes this: two or fewer cards in the frame's hand, or the frame's
		// stock empty with four or fewer cards while this computer's stock still has cards.
		// Example: hand 3, frame stock 0, own stock 5 gives true.
		return frame_.getHandNum() <= 2 ||
			// 今命の危機ってわけじゃなく、
			//次に命の危機が来る可能性もあるか調べる LoseDanger
			frame_.getStockRemain() == 0 &&
			frame_.getHandNum() <= 4 && stock_.getRemain() != 0;
	}

	// 事前に絶対に負ける組み合わせを出さないようにする
	private CardCombination[] removeLoseCombinations(CardCombination[] combi)
	{
		// Filtering applies only once this computer's stock is empty; otherwise combi is returned
		// unchanged.
		if(stock_.getRemain() == 0)
		{
			// A single legal move that empties the hand but is not a valid last play loses
			// whatever happens, so null tells action to pass.
			if(combi.length == 1 &&
				combi[0].getCards().length == getHandNum() &&
				!judge_.isLastDiscardableCards(combi[0].getCards()))
			{
				return null;
			}
			ArrayList<CardCombination> combiList = new ArrayList<CardCombination>();
			ArrayList<CardCombination> availableCombiList = new ArrayList<CardCombination>();
			Collections.addAll(combiList, combi);
			for(int i = 0; i < combiList.size(); i++)
			{
				Card[] cards = combiList.get(i).getCards();
				// A combination that empties the hand is kept only if the Judge accepts it as a
				// last play.
				if(cards.length == getHandNum())
				{
					// LastDiscardableCardsならOK
					if(judge_.isLastDiscardableCards(cards))
					{
						availableCombiList.add(combiList.get(i));
					}
				}
				// ４枚出した場合に残りが５枚のときなおかつ
				// 残りの一枚がLastDiscardableCardsならＮＧ
				else if(cards.length == 4 && getHandNum() == 5)
				{
					// With five cards in hand and four played, removedCards[0] is checked as the
					// one card left.
					Card[] removedCards = Card.sub(hand_, cards);
					// もし残りの一枚がOKな場合はダメ
					if(state_.getOrder() == GameState.Order.NORMAL && removedCards[0].number == 2)
					{
						// Dropped when the leftover card's number is 2 under NORMAL order or 1
						// under REVERSE order.
						continue;
					}
					if(state_.getOrder() == GameState.Order.REVERSE && removedCards[0].number == 1)
					{
						continue;
					}
					// Otherwise kept only if the leftover card holds no combination that could end
					// the game.
					if(!includesLastDiscardableCombi(removedCards))
					{
						availableCombiList.add(combiList.get(i));
					}
				}
				// 出したことで残りの山札０枚でかつ
				// 残りを負け状態にしてしまう場合禁止
				else
				{
					// Any other play is kept only if the cards that stay still hold a combination
					// that could end the game.
					Card[] removedCards = Card.sub(hand_, cards);
					if(includesLastDiscardableCombi(removedCards))
					{
						availableCombiList.add(combiList.get(i));
					}
				}
			}
			// If the filter removes everything, the unfiltered array is returned, so this branch
			// alone never forces a pass.
			if(availableCombiList.size() != 0)
			{
				combi = availableCombiList.toArray(new CardCombination[availableCombiList.size()]);
			}
		}
		return combi;
	}
	public void action()
	{
		// With the stock empty, the loop stops at the first non-null card the Judge allows alone
		// as a last play; reaching hand_.length means none exists.
		if(stock_.getRemain() == 0)
		{
			int i = 0;
			for(i= 0; i < hand_.length; i++)
			{
				if(hand_[i] == null)
				{
					continue;
				}
				if(judge_.isLastDiscardableCards(new Card[]{ hand_[i] }))
				{
					break;
				}
			}
			if(i == hand_.length)
			{
				// 全てLastDiscardableCardsじゃないってことは負けだ
				frame_.setWinner(frame_.getMine(), WinLoseEvent.Result.CANNOT_DISCARD);
				return;
			}
		}
		
		CardCombination[] combi = judge_.getValidDiscardCombinationAll(hand_);
		
		if(combi.length == 0)
		{
			pass();
		}
		else
		{
			combi = removeLoseCombinations(combi);
			if(combi == null)
			{
				// 絶対に負ける
				pass();
				return;
			}
			CardCombination discardCombi = null;
			// Any level other than EASY or NORMAL falls through to hardAction.
			switch(computerLevel_.getLevel())
			{
			case EASY:
				discardCombi = easyAction(combi);
				break;
			case NORMAL:
				discardCombi = normalAction(combi);
				break;
			case HARD:
				discardCombi = hardAction(combi);
				break;
			default :
				discardCombi = hardAction(combi);
				break;
			}
			if(discardCombi == null)
			{
				pass();
			}
			else
			{
				discard(discardCombi.getCards());
			}
		}
	}
	
	// combiは前提条件として
	// Pass可能で要素も合致
	private CardCombination easyAction(CardCombination[] combi)
	{
		if(combi.length == 0)
		{
			return null;
		}
		
		// Under NORMAL round order this returns the first SINGLE, or combi[0] if there is none.
		CardCombination c = combi[0];
		// 最初の単体を探し出す
		if(state_.getRoundOrder() == GameState.Order.NORMAL)
		{
			for(int i = 0; i < combi.length; i++)
			{
				if(combi[i].getCardType() == CardType.SINGLE)
				{
					c = combi[i];
					
					return c;
				}
			}
		}
		else
		{
			// Walking backwards, c ends on the highest-index non-Joker single; if every single is
			// a Joker, it ends on the lowest-index one.
			for(int i = combi.length - 1; 0 <= i; i--)
			{
				if(combi[i].getCardType() == CardType.SINGLE)
				{
					c = combi[i];
					if(!combi[i].getCards()[0].isJoker())
					{
						// Joker以外
						break;
					}
				}
			}
		}
		return c;
	}
	
	// それなりに強い
	private CardCombination normalAction(CardCombination[] combi)
	{
		if(combi.length == 0)
		{
			return null;
		}
		
		CardCombination c = combi[0];
		// On a FREE table the first combination is refined by its type; otherwise only the
		// order-and-danger rule below applies.
		if(state_.getDiscardType() == CardType.FREE)
		{
			// フリー
			// 一枚の場合とそれ以外の場合
			if(c.getCardType() == CardType.SINGLE)
			{
				// 命の危機じゃなく革命中の場合と
				// 命の危機で革命中じゃない場合
				if(!isLoseDanger() && state_.getOrder() == GameState.Order.REVERSE
				|| isLoseDanger() && state_.getOrder() == GameState.Order.NORMAL)
				{
					//最後の単体を探し出す
					for(int i = combi.length - 1; 0 <= i; i--)
					{
						c = combi[i];
						if(!combi[i].getCards()[0].isJoker())
						{
							// Joker以外
							break;
						}
					}
				}
			}
			else
			{
				// Looks past combi[0] for a better choice of the same kind: a sequence is swapped
				// only for a Joker-free sequence at least as long, and a same-number group for any
				// sequence or a Joker-free group.
				for(int i = 1; i < combi.length; i++)
				{
					if(CardType.isSequence(c.getCardType()))
					{
						// 時系列
						if(!CardType.isSequence(combi[i].getCardType()) ||
							combi[i].getCards().length < c.getCards().length)
						{
							// 枚数が少なくても駄目
							// それ以上みる必要なし
							break;
						}
						if(Card.includesJoker(c.getCards()) && !Card.includesJoker(combi[i].getCards()))
						{
							// Jokerを使わない方を使う
							c = combi[i];
							break;
						}
					}
					else
					{
						// それ以外の場合
						if(!CardType.isSameNumbers(c.getCardType()))
						{
							// 同じ数じゃなかったら
							// みる必要なし
							break;
						}
						
						// 流し用の時系列カードを使う
						if(CardType.isSequence(combi[i].getCardType()))
						{
							// 時系列
							c = combi[i];
							// After switching to a sequence, the next pass uses the sequence
							// branch above.
							continue;
						}
						
						// Jokerを使わない方を使う
						if(!Card.includesJoker(c.getCards()))
						{
							// もうこれ以上よくならない
							break;
						}
						
						if(!Card.includesJoker(combi[i].getCards()))
						{
							c = combi[i];
							break;
						}
					}
				}
			}
		}
		// フリーじゃない場合
		else
		{
			// Same rule as the single case on a FREE table, but applied whatever the type of
			// combi[0].
			if(!isLoseDanger() && state_.getOrder() == GameState.Order.REVERSE
			|| isLoseDanger() && state_.getOrder() == GameState.Order.NORMAL)
			{
				//最後の単体を探し出す
				for(int i = combi.length - 1; 0 <= i; i--)
				{
					c = combi[i];
					if(!combi[i].getCards()[0].isJoker())
					{
						// Joker以外
						break;
					}
				}
			}
		}
		return c;
	}
	
	/*
	 * Normalアクションの結果を元に判断する
	 * 命の危機の場合はそのまま出す
	 * S3やJokerは確率で温存する
	 * フリーの場合、8を持っていれば8を出す
	 */
	private CardCombination hardAction(CardCombination[] combi)
	{
		// A lone legal move on a FREE table is played with no further checks.
		if(combi.length == 1 && state_.getDiscardType() == CardType.FREE)
		{
			// 唯一出せるやつ
			return combi[0];
		}
		
		if(combi.length == 0)
		{
			return null;
		}
		
		// Starts from normalAction's pick and changes it only outside lose danger.
		CardCombination c = normalAction(combi);
		if(isLoseDanger())
		{
			return c;
		}
		
		Card[] cards = c.getCards();
		// A pick containing a card with number 7 is played unchanged.
		for(int i = 0; i < cards.length; i++)
		{
			if(cards[i].number == 7)
			{
				return c;
			}
		}
		
		// s3 is built only to compare against cards with Card.includes and equals.
		Card s3 = new Card(0, 2);
		if(Card.includes(cards, s3))
		{
			if(stock_.getRemain() != 0)
			{
				// Counts Jokers in this hand plus those already seen on the table.
				int jokerTotal = Card.jokers(hand_).length +
					Card.jokers(discardedList_.toArray(new Card[discardedList_.size()])).length;
				if(jokerTotal < 2 && state_.getRound() < 30)
				{
					// Example: no Jokers seen gives 20; with 4 cards in hand and 1 played, integer
					// division gives 20 / (4 - 1 + 1) = 5, a 5 percent chance to hold s3 back.
					int rate = jokerTotal == 0 ? 20 : 40;
					rate /= (getHandNum() - cards.length + 1);
					
					if(random_.nextInt(100) < rate)
					{
						// 修正する
						ArrayList<CardCombination> list = new ArrayList<CardCombination>();
						Collections.addAll(list, combi);
						// Every combination containing s3 is dropped and the choice is redone; an
						// empty list makes the retry return null, which action turns into a pass.
						for(int i = list.size() - 1; 0 <= i; i--)
						{
							if(Card.includes(list.get(i).getCards(), s3))
							{
								list.remove(i);
							}
						}
						return hardAction(list.toArray(new CardCombination[list.size()]));
					}
				}
			}
		}
		
		if(c.getCardType() == CardType.SINGLE)
		{
			if(cards[0].isJoker() && stock_.getRemain() != 0)
			{
				// True when s3 is in this hand or has already appeared on the table.
				boolean isS3Discarded = false;
				if(Card.includes(hand_, s3))
				{
					isS3Discarded = true;
				}
				else
				{
					for(int i = 0; i < discardedList_.size(); i++)
					{
						if(discardedList_.get(i).equals(s3))
						{
							isS3Discarded = true;
							break;
						}
					}
				}
				// Ｓ３を持っているかもしくは排出済みならラウンド30まで待つ
				// 排出されていないならラウンド20まで待つ
				if(isS3Discarded && state_.getRound() < 30 ||
				   !isS3Discarded && state_.getRound() < 20)
				{
					if(random_.nextInt(100) < 80)
					{
						// 修正する
						ArrayList<CardCombination> list = new ArrayList<CardCombination>();
						Collections.addAll(list, combi);
						list.remove(c);
						return hardAction(list.toArray(new CardCombination[list.size()]));
					}
				}
			}
		}
		
		// On a FREE table with stock left, the first card in hand with number 7 is played alone,
		// overriding the earlier pick.
		if(state_.getDiscardType() == CardType.FREE)
		{
			boolean includes8 = false;
			// 持っているかチェック
			for(int i = 0; i < hand_.length; i++)
			{
				if(hand_[i] != null && hand_[i].number == 7)
				{
					includes8 = true;
					break;
				}
			}
			
			if(includes8)
			{
				if(stock_.getRemain() != 0)
				{
					for(int i = 0; i < hand_.length; i++)
					{
						if(hand_[i] != null && hand_[i].number == 7)
						{
							return new CardCombination(new Card[] { hand_[i] }, CardType.SINGLE);
						}
					}
				}
			}
		}
		
		return c;
	}
	public void initHandNum()
	{
		// なにもしない
	}
	/**
	 * @return handNum
	 */
	@Override
	public int getHandNum()
	{
		// Counts non-null slots because removeHand nulls cards instead of shrinking hand_; this
		// replaces the counter kept by Opponent.
		int n = 0;
		for(int i = 0; i < hand_.length; i++)
		{
			if(hand_[i] != null)
			{
				n++;
			}
		}
		return n;
	}
	
	/**
	 * Ignored, since the stock count comes from stock_ itself.
	 */
	@Override
	public void setStockRemain(int n)
	{
		// なにもしない
	}
	@Override
	public int getStockRemain()
	{
		// Returns 0 before the first deal, while stock_ is still null.
		if(stock_ == null)
		{
			return 0;
		}
		return stock_.getRemain();
	}
}
