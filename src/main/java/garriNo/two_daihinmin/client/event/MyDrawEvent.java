/*
 * Animates the local player's draw: it takes cards from the stock, merges them with the cards
 * still in hand, sorts the result and slides every card from its current spot to its slot in the
 * sorted hand. _init builds the moves from the frame's stock, hand and layout, _paint draws the
 * rest of the table under them, and end commits the drawn cards to the frame's hand before handing
 * play to the opponent when it is not our turn next.
 */
package garriNo.two_daihinmin.client.event;

import java.awt.Graphics;
import java.awt.Image;

import garriNo.two_daihinmin.Card;
import garriNo.two_daihinmin.Judge;
import garriNo.two_daihinmin.client.GameFrame;
import garriNo.two_daihinmin.client.Opponent;

public class MyDrawEvent extends DrawEvent
{
  private boolean isNextMyTurn_;
  private Card[] myDrawCards_;
  private GameFrame frame_;
  private Judge judge_;
  private Opponent opponent_;

  public MyDrawEvent(GameFrame frame, Opponent opponent, Judge judge, boolean isNextMyTurn)
  {
    // The frame's selected-card flags are passed on as the empty positions, marking the slots
    // whose cards have just left the hand.
    this(frame, opponent, judge, isNextMyTurn, frame.getSelectedCardIndex());
  }

  public MyDrawEvent(GameFrame frame, Opponent opponent, Judge judge, boolean isNextMyTurn, boolean[] emptyCardPositions)
  {
    super(frame, isNextMyTurn, emptyCardPositions);
    frame_ = frame;
    opponent_ = opponent;
    judge_ = judge;
    isNextMyTurn_ = isNextMyTurn;
  }

  @Override
  protected void _init()
  {
    // init
    int numberOfDrawCards = getNumberOfDrawCards();
    int discardedNum = numberOfDrawCards;
    // The stock can return fewer cards than asked for, so the draw count is cut to what actually
    // came back; every later size uses that corrected count.
    myDrawCards_ = frame_.getStock().get(numberOfDrawCards);
    if (myDrawCards_.length != numberOfDrawCards)
    {
      setNumberOfDrawCards(myDrawCards_.length);
    }
    Card[] hand = frame_.getHand();
    int handNum = frame_.getHandNum();
    Image[] images = new Image[getNumberOfDrawCards() + handNum];
    Card[] newHand = new Card[images.length];

    int addIndex = 0;
    for (int i = 0; i < hand.length; i++)
    {
      if (hand[i] != null)
      {
        newHand[addIndex++] = hand[i];
      }
    }
    // The drawn cards go straight after the handNum compacted hand cards, and the sort then sets
    // the final order that gives each card its target slot.
    System.arraycopy(myDrawCards_, 0, newHand, handNum, myDrawCards_.length);
    newHand = judge_.sort(newHand);
    int stockX = frame_.getStockX();
    int stockY = frame_.getStockY();
    int handY = frame_.getHandY();

    Image backImage = frame_.getBackCardImage();
    // 山->手札
    for (int i = 0; i < myDrawCards_.length; i++)
    {
      // Cards are matched to their sorted slot by comparing toString parsed as an integer, so
      // toString must yield a number.
      int card = Integer.parseInt(myDrawCards_[i].toString());
      for (int j = 0; j < newHand.length; j++)
      {
        int cnum = Integer.parseInt(newHand[j].toString());
        if (cnum == card)
        {
          int targetX = frame_.getHandX(newHand.length, j);
          addMoveCard(new MoveCard(frame_.getCardImage(myDrawCards_[i]), backImage, stockX, stockY, targetX, handY, MOVE_COUNT_MAX));
          break;
        }
      }
    }
    for (int i = 0; i < hand.length; i++)
    {
      if (hand[i] != null)
      {
        int card = Integer.parseInt(hand[i].toString());
        // Start positions use a layout of handNum + discardedNum slots indexed by raw array
        // position, which is where cards sat before the discarded ones left their slots.
        int x = frame_.getHandX(handNum + discardedNum, i);
        for (int j = 0; j < newHand.length; j++)
        {
          int cnum = Integer.parseInt(newHand[j].toString());
          if (cnum == card)
          {
            int targetX = frame_.getHandX(newHand.length, j);
            addMoveCard(new MoveCard(frame_.getCardImage(hand[i]), null, x, handY, targetX, handY, MOVE_COUNT_MAX));
          }
        }
      }
    }
  }

  @Override
  protected void _paint(Graphics g)
  {
    frame_.paintOpponentHand(g);
    frame_.paintOpponentStock(g);
    frame_.paintStock(g);
    super._paint(g);
  }

  @Override
  public void end()
  {
    // Drawn cards enter the frame's hand only once the animation finishes, so the hand stays
    // unchanged while the moves play.
    frame_.addHand(myDrawCards_);
    if (!isNextMyTurn_)
    {
      if (opponent_ != null)
      {
        opponent_.action();
      }
    }
    super.end();
  }
}
