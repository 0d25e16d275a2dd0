/*
 * Animates the opponent's face-down draw: new cards slide from the opponent's stock into the front
 * slots of the hand, and the cards already held shift right to make room. The draw count is capped
 * by the opponent's remaining stock, and end applies the draw to the opponent and lets it act when
 * the next turn is its own.
 */
package garriNo.two_daihinmin.client.event;

import java.awt.Graphics;

import garriNo.two_daihinmin.client.GameFrame;
import garriNo.two_daihinmin.client.Opponent;

public class OpponentDrawEvent extends DrawEvent
{
  private boolean isNextMyTurn_;
  private GameFrame frame_;
  private Opponent opponent_;

  public OpponentDrawEvent(GameFrame frame, Opponent opponent, boolean isNextMyTurn, boolean[] emptyCardPositions)
  {
    super(frame, isNextMyTurn, emptyCardPositions);
    frame_ = frame;
    opponent_ = opponent;
    isNextMyTurn_ = isNextMyTurn;
  }

  @Override
  protected void _init()
  {
    // init
    int discardedNum = getNumberOfDrawCards();
    // Old layout counts the discarded slots too, e.g. hand 3 after discarding 2 gives 5 slots.
    int oldHandNum = opponent_.getHandNum() + getNumberOfDrawCards();
    // Cap the draw at the stock left: with 1 card remaining and 2 requested, only 1 is drawn, so
    // the new layout has 3 + 1 = 4 slots.
    if (opponent_.getStockRemain() < getNumberOfDrawCards())
    {
      setNumberOfDrawCards(opponent_.getStockRemain());
    }
    int newHandNum = opponent_.getHandNum() + getNumberOfDrawCards();

    // x,y
    int stockX = frame_.getOpponentStockX();
    int stockY = frame_.getOpponentStockY();
    int handY = frame_.getOpponentHandY();

    // 山->手札
    for (int i = 0; i < getNumberOfDrawCards(); i++)
    {
      int targetX = frame_.getHandX(newHandNum, i);
      addMoveCard(new MoveCard(frame_.getBackCardImage(), null, stockX, stockY, targetX, handY, MOVE_COUNT_MAX));
    }
    for (int i = 0; i < opponent_.getHandNum(); i++)
    {
      // Held card i moves from old slot discardedNum + i to new slot draws + i; with the numbers
      // above, card 0 goes from slot 2 of 5 to slot 1 of 4.
      int x = frame_.getHandX(oldHandNum, discardedNum + i);
      int targetX = frame_.getHandX(newHandNum, getNumberOfDrawCards() + i);
      addMoveCard(new MoveCard(frame_.getBackCardImage(), null, x, handY, targetX, handY, MOVE_COUNT_MAX));
    }
  }

  @Override
  protected void _paint(Graphics g)
  {
    frame_.paintHand(g);
    frame_.paintStock(g);
    // The opponent's stock is drawn only while this draw leaves cards in it, so it vanishes when
    // the last ones are taken.
    if (getNumberOfDrawCards() < opponent_.getStockRemain())
    {
      frame_.paintOpponentStock(g);
    }
    super._paint(g);
  }

  @Override
  public void end()
  {
    opponent_.draw(getNumberOfDrawCards());
    if (!isNextMyTurn_)
    {
      opponent_.action();
    }
    super.end();
  }
}
