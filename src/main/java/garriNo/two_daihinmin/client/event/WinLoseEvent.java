/*
 * Shows the end-of-game banner: the constructor picks a win or lose message, an optional reason
 * line and, for a win, a rainbow flowing string. _init starts the matching music, _run advances
 * the flowing string each tick and ends the event after a fixed count, _paint draws the full table
 * under the text, and end opens the replay dialog.
 */
package garriNo.two_daihinmin.client.event;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import jp.ne.sk_mine.util.FlowString;
import jp.ne.sk_mine.util.GraphicsFuncs;
import jp.ne.sk_mine.util.I18N;

import garriNo.common.client.ClientUtilities;
import garriNo.common.client.ClientVariables;
import garriNo.common.client.event.EventBase;
import garriNo.two_daihinmin.client.GameFrame;

public class WinLoseEvent extends EventBase
{
  /**
   * Result values: the first argument only tests for WIN, and the option only tests for the two
   * CANNOT_ values.
   */
  public enum Result
  {
    NONE,
    WIN,
    LOSE,
    CANNOT_DISCARD,
    CANNOT_WIN_CARD,
  }

  /**
   * Number of _run ticks before the event ends itself.
   */
  private static final int COUNT_MAX = 120;

  private static final Color WINNER_COLOR = new Color(255, 140, 0);
  private static final Color LOSER_COLOR = new Color(0, 0, 200);

  private static final Font MESSAGE_FONT = new Font("Serif", Font.BOLD, 44);
  private int count_;
  private Color messageColor_;
  private GameFrame frame_;
  private String message_;
  private static final Font OPTION_MESSAGE_FONT = new Font("Serif", Font.BOLD, 24);
  /**
   * Stays empty unless the option gives a reason, and _paint skips the second line when it is
   * empty.
   */
  private String optionMessage_;
  private Result result_;
  private FlowString flowString_;

  public WinLoseEvent(GameFrame frame, Result result, Result option)
  {
    super(frame.getDrawComponent());
    frame_ = frame;
    result_ = result;
    I18N i18nCommon = new I18N("garriNo/common/resource/message/message");
    optionMessage_ = "";
    // Any result other than WIN, NONE included, shows the lose message; only a win creates the
    // flowing string, which _run and _paint null-check.
    if (result_ == Result.WIN)
    {
      message_ = i18nCommon.getMessage("you_win");
      messageColor_ = WINNER_COLOR;
      // The flowing string uses the same font and centre point as the main message so the two
      // overlap.
      flowString_ = new FlowString(MESSAGE_FONT,
              message_,
              frame.getGraphics(),
              323,
              251);
      flowString_.rainbowOK(true);
    } else
    {
      message_ = i18nCommon.getMessage("you_lose");
      messageColor_ = LOSER_COLOR;
    }
    if (option == Result.CANNOT_DISCARD)
    {
      optionMessage_ = new I18N(ClientVariables.getMessageResource()).getMessage("win_cannot_discard");
    } else if (option == Result.CANNOT_WIN_CARD)
    {
      optionMessage_ = new I18N(ClientVariables.getMessageResource()).getMessage("win_cannot_win_card");
    }
  }

  @Override
  protected void _init()
  {
    if (result_ == Result.WIN)
    {
      ClientUtilities.getSoundPlayer().playBgm("win", false);
    } else
    {
      ClientUtilities.getSoundPlayer().playBgm("lose", false);
    }
  }

  @Override
  protected void _run()
  {
    if (flowString_ != null)
    {
      flowString_.move();
    }
    // count_ starts at zero, so end runs on the 120th tick, and only once because the counter
    // passes the limit after that.
    if (++count_ == COUNT_MAX)
    {
      end();
    }
  }

  @Override
  protected void _paint(Graphics g)
  {
    frame_.paintHand(g);
    frame_.paintOpponentHand(g);
    frame_.paintStock(g);
    frame_.paintOpponentStock(g);
    frame_.paintDiscarded(g);
    // The whole table is repainted first so the messages sit on top of it.
    frame_.paintFragments(g);

    g.setFont(MESSAGE_FONT);
    GraphicsFuncs.drawCenteringRoundedString(g, message_, 323, 251, messageColor_, Color.WHITE);
    if (flowString_ != null)
    {
      flowString_.paint(g);
    }
    if (optionMessage_.length() != 0)
    {
      g.setFont(OPTION_MESSAGE_FONT);
      g.setColor(messageColor_);
      // The reason line sits 40 pixels below the main message at the same horizontal centre.
      GraphicsFuncs.drawCenteringRoundedString(g, optionMessage_, 323, 291, messageColor_, Color.WHITE);
    }
  }

  @Override
  public void end()
  {
    super.end();
    // The dialog shows the main message and reason joined together, in the same colour as the
    // banner.
    frame_.showReplayCheckDialog(frame_, frame_, message_ + optionMessage_, messageColor_);
  }
}
