/*
 * Runs a two-player card game window, either against a local computer opponent or against an
 * online player through the client. The constructor builds the Swing layout and starts a
 * background thread whose loop deals after a short wait, advances two event queues, repaints, and
 * hands out the first turn. Button clicks and mouse presses select cards and call discard or pass;
 * these queue events and notify the opponent object, while the receive methods apply the
 * opponent's moves and game-ending messages. The nested field panel draws hands, stock piles,
 * discards, status and confetti, using shared state such as the hand, the selection flags and the
 * game state.
 */
package garriNo.two_daihinmin.client;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import jp.ne.sk_mine.util.GraphicsFuncs;
import jp.ne.sk_mine.util.I18N;
import jp.ne.sk_mine.util.ImageFuncs;
import jp.ne.sk_mine.util.ImageLoader;
import jp.ne.sk_mine.util.RandomTool;
import jp.ne.sk_mine.util.SoundPlayer;
import jp.ne.sk_mine.util.WindowFuncs;

import garriNo.common.Member;
import garriNo.common.client.ClientUtilities;
import garriNo.common.client.ClientVariables;
import garriNo.common.client.ComPlayerSetting;
import garriNo.common.client.LogViewer;
import garriNo.common.client.event.EventBase;
import garriNo.common.client.event.Events;
import garriNo.common.client.ui.ChatUi;
import garriNo.common.client.ui.PaperFragment;
import garriNo.common.client.ui.TwoPlayerGameFrame;
import garriNo.two_daihinmin.AppVariables;
import garriNo.two_daihinmin.Card;
import garriNo.two_daihinmin.CardCombination;
import garriNo.two_daihinmin.GameState;
import garriNo.two_daihinmin.Judge;
import garriNo.two_daihinmin.Stock;
import garriNo.two_daihinmin.client.event.CutEvent;
import garriNo.two_daihinmin.client.event.DealEvent;
import garriNo.two_daihinmin.client.event.DiscardEvent;
import garriNo.two_daihinmin.client.event.MessageEvent;
import garriNo.two_daihinmin.client.event.WinLoseEvent;

/**
 * 二人対戦大貧民をプレイするためのクラスです。
 */
public class GameFrame extends TwoPlayerGameFrame implements Runnable {
  /** 表示領域の横幅です。 */
  private static final int VIEW_WIDTH = 646;
  /** 大富豪画面を描画する場所の横幅です。 */
  public static final int GRAPHICS_AREA_WIDTH = 646;
  /** 大富豪画面を描画する場所の高さです。 */
  public static final int GRAPHICS_AREA_HEIGHT = 502;
  /** INGAMEのときのチャットログの表示領域の横幅です。 */
  private static final int CHAT_LOG_VIEW_WIDTH = VIEW_WIDTH;
  /** INGAMEのときのチャットログの表示領域の高さです。 */
  private static final int CHAT_LOG_VIEW_HEIGHT = 75;
  /** 画面間の隙間です。 */
  private static final int COMPONENT_MARGIN = 4;
  /** 持ち時間(分)です。 */
  private static final int TIMEUP_MIN = 7;
  /** プレイヤーとコンピュータの名前の文字のフォントです。 */
  private static final Font NAME_FONT = new Font("Serif", Font.PLAIN, 18);
  /** カードの横幅です。 */
  public static final int CARD_WIDTH = 78;
  /** カードの高さです */
  public static final int CARD_HEIGHT = 108;
  /** 捨てカードの時のカードの横幅です。 */
  public static final int SMALL_CARD_WIDTH = (int)(CARD_WIDTH * 0.8);
  /** 捨てカードの時のカードの高さです。 */
  public static final int SMALL_CARD_HEIGHT = (int)(CARD_HEIGHT * 0.8);
  /** カードの表示の際のカードのX方向のマージンです。 */
  public static final int CARD_X_MARGIN = 10;
  /** カードの表示の際のカードのY方向のマージンです。 */
  public static final int CARD_Y_MARGIN = 5;
  /** 山札を描画するときのずらす量です。 */
  public static final int STOCK_OFFSET = 3;
  /** 手札とかギリギリに表示させてみる補正値です。 */
  private static final int HEIGHT_MARGIN = 30;
  /** 紙吹雪の数です。 */
  private static final int PAPER_FRAGMENT_MAX = 150;
  /** 背景の色です。 */
  private static final Color BACK_COLOR = new Color(0, 130, 0);

  /**
   * Standalone launcher: sets a fixed user id and a sound player, picks the hardest computer
   * level, and opens the frame centered.
   */
  public static void main(final String[] args) {
    ClientVariables.setPackageName(AppVariables.PACKAGE_NAME);
    ClientUtilities.setUserId("testId");
    ClientUtilities.setSoundPlayer(new SoundPlayer(new JApplet()));
    ClientUtilities.getSoundPlayer().addSounds(
        ClientVariables.getSoundResourceDirectory());
    getComPlayerSetting().setLevel(ComPlayerSetting.Level.HARD);

    // The two-argument constructor passes a null opponent id, so this frame runs in computer mode.
    final GameFrame frame = new GameFrame(new AppPanel(), null);
    frame.setStandalone(true);
    WindowFuncs.centering(frame);
    frame.setVisible(true);
  }

  /** 背景の描画などに使うパネルです。 */
  private AppPanel panel_;
  /** このゲーム専用のパネルを保持しておきます。 */
  private AppFieldPanel appFieldPanel_;
  /** クライアントへの参照です。 */
  private Client client_;
  /** 根本のイベンツです。カードを人に分配したときなどにイベントを発生します。 */
  private Events events_;
  /*
   * 根本のイベントリストです。 メッセージイベントのみが入ります。
   */
  private Events messageEvents_;
  /** カウンターです。 */
  private int counter_;
  /** コンピュータモードかどうか */
  private boolean isVsComputer_;
  /** 最初に攻撃する側であるかどうか */
  private boolean isFirstAttack_;
  /** ゲームがスタートしたかどうか */
  private boolean isGameStarted_;
  /** シャッフル中か */
  private boolean isDealWaiting_;
  /** カードが選択されているかどうか */
  private boolean[] selectedCards_;
  /** deal waiting用のカウンターです。 */
  private long dealWaitCounter_;
  /** 手持ちのカードです。sortされています。 */
  private Card[] hand_;
  /** 自分が捨てたカードの履歴です。 */
  private ArrayList<Card[]> myDiscardedCardList_;
  /** 相手が捨てたカードの履歴です。 */
  private ArrayList<Card[]> opponentDiscardedCardList_;
  /** スート指定などの都合で選択してもらうという状況になった場合の選択できる捨て方リストです。 */
  private CardCombination[] availableCombis_;
  /** ゲームの進行状態です。 */
  private GameState gameState_;
  /** カードの画像が置かれています。 */
  private Image[] cardImages_;
  /** ふきだしの画像が置かれています。 */
  private Image[] fukidashiImages_;
  /** ゲーム中のステータスの画像が置かれています。 */
  private Image[] statImages_;
  /** ルールの見張り人 */
  private Judge judge_;
  /** ゲーム情報の計算用の山札です。 */
  private Stock stockTmp_;
  /** ゲームの山札です。 */
  private Stock stock_;
  /** 相手の人 */
  private Opponent opponent_;
  /** 紙吹雪配列です。PAPER_FRAGMENT_MAX で指定します。 */
  private PaperFragment[] fragments_;
  // 以下コンポーネント
  /** 捨てるボタンです。 */
  private JButton discardButton_;
  /** パスするボタンです。 */
  private JButton passButton_;
  /** ステータスを表示します。 */
  private JLabel statusLabel_;
  /** 自動パスかどうか。 */
  private JCheckBox autoPassCheck_;
  /** スローモードかどうか。 */
  private JCheckBox slowModeCheck_;
  /** スレッドです。 */
  private Thread thread_;

  /**
   * 大富豪ゲームフレームを生成します。オンライン用です。
   * 
   * @param client クライアント
   */
  public GameFrame(final AppPanel panel, final Client client) {
    // The opponent id passed on is null, so isVsComputer_ becomes true and a computer opponent is
    // created, with no group id and no log viewer.
    this(panel, client, null, null, null, true, false);
  }

  /**
   * 大富豪ゲームフレームを生成します。コンピュータ用です。
   * 
   * @param isAppletVersion appletのときtrue
   */
  public GameFrame(final AppPanel panel, final boolean isAppletVersion) {
    // Same as the constructor above, but lets the caller mark the applet version.
    this(panel, null, null, null, null, true, isAppletVersion);
  }

  /**
   * 大富豪ゲームフレームを生成します。
   * 
   * @param client クライアント
   * @param groupId グループID
   * @param opponentUserId 相手のユーザーID この部分をnullとして扱うことでComputerPlayerになります。
   * @param isBaseMine 親フラグです。親であればtrue、そうでなければfalseを設定します。
   * @param isAppletVersion appletのときtrue
   */
  public GameFrame(final AppPanel panel, final Client client, final String groupId,
      final LogViewer logViewer,
      final String opponentUserId,
      final boolean isBaseMine, final boolean isAppletVersion) {
    // The steps after super are ordered: setup needs opponent_ and isVsComputer_ for the chat
    // panel, reset needs the buttons that setup creates, and start comes last so the loop thread
    // only ever sees fully built state.
    super(panel, client, groupId, isBaseMine);

    setTimeupMin(TIMEUP_MIN, 2L);
    panel_ = panel;
    client_ = client;
    // A null opponent id is the only thing that selects computer mode; every later branch keys off
    // this flag.
    isVsComputer_ = (opponentUserId == null);
    if (isVsComputer_) { // for computer

      final I18N i18nCommon = new I18N("garriNo/common/resource/message/message");
      setMine(new Member("-", i18nCommon.getMessage("you")));
      opponent_ = new ComputerOpponent(this, i18nCommon.getMessage("computer"),
          getComPlayerSetting());
    }
    else {// for online
      setMine(client_.getMember());
      opponent_ = new HumanOpponent(client_, groupId, opponentUserId,
          client_.getMemberLists().getUserName(opponentUserId));
    }
    setOpponent(opponent_);
    setAppletVersion(isAppletVersion);
    events_ = new Events();
    messageEvents_ = new Events();
    // Holds one flag per hand slot, sized to the maximum hand rather than the current hand.
    selectedCards_ = new boolean[AppVariables.HAND_NUM];
    gameState_ = new GameState();
    judge_ = new Judge(gameState_);
    fragments_ = new PaperFragment[0];
    myDiscardedCardList_ = new ArrayList<Card[]>();
    opponentDiscardedCardList_ = new ArrayList<Card[]>();
    // Images are loaded before setup and before the loop thread starts, since painting and the
    // getters index these arrays.
    this.initImages();
    this.setTitle(isVsComputer_);
    setup(logViewer);
    // The non-parent side attacks first; reset may override this, for example from the computer
    // setting.
    isFirstAttack_ = !isBaseMine;
    this.reset();
    // Starts the loop thread, which performs the deal once the waiting time has passed.
    this.start();
  }

  /**
   * 画像データをセットします。
   */
  private void initImages() {
    // Suit index i and rank index j map to slot i * 13 + j, so spades fill 0 to 12, hearts 13 to
    // 25, diamonds 26 to 38 and clubs 39 to 51; for example the heart 3 lands in slot 1 * 13 + 2 =
    // 15.
    final String[] suitPrefixes = { "sp", "he", "di", "cl" };
    final String[] numStrings = { "a", "2", "3", "4", "5", "6", "7", "8", "9",
        "10", "j", "q", "k" };
    // 52 face slots plus two extra: slot 52 holds the joker face and slot 53 the card back.
    cardImages_ = new Image[54];
    final ImageLoader imageLoader = new ImageLoader(this);
    for (int i = 0; i < suitPrefixes.length; i++) {
      for (int j = 0; j < numStrings.length; j++) {
        cardImages_[i * 13 + j] = imageLoader.loadImage(ClientVariables
            .getImageResourceDirectory() + "card/" + numStrings[j] + "_"
            + suitPrefixes[i] + ".gif");
      }
    }
    cardImages_[52] = imageLoader.loadImage(ClientVariables
        .getImageResourceDirectory()
        + "card/" + "tr_j1.gif");
    cardImages_[53] = imageLoader.loadImage(ClientVariables
        .getImageResourceDirectory()
        + "card/" + "tr_r2.gif");

    fukidashiImages_ = new Image[2];
    fukidashiImages_[0] = imageLoader.loadImage(ClientVariables
        .getImageResourceDirectory()
        + "waku.gif");
    // The second bubble is a mirror image of the first, so both speech directions come from one
    // file.
    fukidashiImages_[1] = ImageFuncs.getReversedImage(fukidashiImages_[0], 1);
    // Cuts the status sheet into 24 by 24 tiles and keeps the first row; slots 0 to 4 serve as
    // suit icons and 5 and 6 as status icons.
    statImages_ = imageLoader.loadImages(ClientVariables
        .getImageResourceDirectory()
        + "stat.png", 0, 0, 24, 24)[0];
  }

  /**
   * カードの画像を返します。
   * 
   * @param card イメージを返す対象のカードです。
   * @return カードの画像
   */
  public Image getCardImage(final Card card) {
    // The card's string form is parsed as its image slot, so it must be a decimal number; any
    // value of 53 or more is drawn with the joker face in slot 52.
    final int n = Integer.parseInt(card.toString());
    // 53以上はジョーカーの画像を使います。
    return cardImages_[n < 53 ? n : 52];
  }

  /**
   * カードの裏の画像を返します。
   * 
   * @return カードの裏の画像
   */
  public Image getBackCardImage() {
    // Slot 53 is filled with the card-back image in initImages.
    return cardImages_[53];
  }

  /**
   * 吹き出しイメージを返します。
   * 
   * @return 吹き出しイメージ
   */
  public Image[] getFukidashiImages() {
    return fukidashiImages_;
  }

  /**
   * スートの画像を返します。
   * 
   * @param suit スート
   * @return スートの画像
   */
  public Image getSuitImage(final int suit) {
    // Suits 0 to 3 map directly to the first four status tiles; any other value falls through to
    // tile 4.
    switch (suit) {
    case 0:
      return statImages_[0];
    case 1:
      return statImages_[1];
    case 2:
      return statImages_[2];
    case 3:
      return statImages_[3];
    }
    return statImages_[4];
  }

  /**
   * 画面を構築します。
   */
  private void setup(LogViewer logViewer) {
    setResizable(false);
    final I18N i18n = new I18N(ClientVariables.getMessageResource());
    // The field panel is sized to the fixed drawing area, and all coordinate helpers below assume
    // this 646 by 502 size.
    appFieldPanel_ = new AppFieldPanel();
    appFieldPanel_.setPreferredSize(new Dimension(GRAPHICS_AREA_WIDTH, GRAPHICS_AREA_HEIGHT));

    // ボタンの作成です。
    discardButton_ = new JButton(i18n.getMessage("do_discard"));
    discardButton_.addActionListener(this);
    passButton_ = new JButton(i18n.getMessage("do_pass"));
    passButton_.addActionListener(this);

    // Gives the discard and pass buttons the same preferred width, whichever label is wider.
    if (passButton_.getPreferredSize().width < discardButton_
        .getPreferredSize().width) {
      passButton_.setPreferredSize(new Dimension(discardButton_
          .getPreferredSize().width, passButton_.getPreferredSize().height));
    }
    else {
      discardButton_.setPreferredSize(new Dimension(passButton_
          .getPreferredSize().width, discardButton_.getPreferredSize().height));
    }

    // Both check boxes start from values kept statically in AppPanel, and their handlers write
    // back there, so the settings carry over to the next frame.
    autoPassCheck_ = new JCheckBox(i18n.getMessage("auto_pass"), AppPanel.isAutoPass());
    autoPassCheck_.addActionListener(this);
    autoPassCheck_.setOpaque(false);
    slowModeCheck_ = new JCheckBox(i18n.getMessage("slow_mode"), AppPanel.isSlowMode());
    slowModeCheck_.addActionListener(this);
    slowModeCheck_.setOpaque(false);

    // A single space keeps the label at text height even before any status is set.
    statusLabel_ = new JLabel(" ");
    statusLabel_.setMinimumSize(new Dimension(GRAPHICS_AREA_WIDTH, statusLabel_.getPreferredSize().height));

    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.setOpaque(false);

    buttonPanel.add(discardButton_);
    buttonPanel.add(passButton_);
    buttonPanel.add(autoPassCheck_);
    buttonPanel.add(slowModeCheck_);

    final JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.setPreferredSize(new Dimension(GRAPHICS_AREA_WIDTH + 2
        * COMPONENT_MARGIN, GRAPHICS_AREA_HEIGHT + buttonPanel
        .getPreferredSize().height + COMPONENT_MARGIN * 2));

    centerPanel.setBorder(new EmptyBorder(COMPONENT_MARGIN, COMPONENT_MARGIN,
        COMPONENT_MARGIN, COMPONENT_MARGIN));
    centerPanel.setOpaque(false);
    centerPanel.add(appFieldPanel_, BorderLayout.CENTER);
    centerPanel.add(buttonPanel, BorderLayout.SOUTH);

    // BackPanel uses BorderLayout and paints the shared background, so the opaque flags on the
    // child panels are turned off to let it show through.
    final JPanel parentPanel = new BackPanel();
    parentPanel.setOpaque(false);
    parentPanel.add(centerPanel, BorderLayout.CENTER);
    // Only online games get a chat area; the chat UI is registered with the client under this
    // group id and the old log for the group is cleared.
    if (!this.isVsComputer_) {
      final ChatUi chatUi = new ChatUi(this, panel_,
          client_, getGroupId(), logViewer, Color.WHITE, CHAT_LOG_VIEW_WIDTH, CHAT_LOG_VIEW_HEIGHT);
      client_.setChatUi(getGroupId(), chatUi);
      client_.clearMessageLog(getGroupId());

      final JPanel viewPanel = new JPanel();
      viewPanel.setOpaque(false);
      viewPanel.add(chatUi.getMessageView(), BorderLayout.CENTER);

      chatUi.getMessageField().add(chatUi.getSimpleMessageCombo());
      final JPanel inputPanel = new JPanel(new BorderLayout());
      inputPanel.setOpaque(false);
      inputPanel.add(chatUi.getMessageField(), BorderLayout.CENTER);
      inputPanel.add(chatUi.getNameFieldPanel(), BorderLayout.EAST);
      final JPanel chatPanel = new JPanel();
      chatPanel.setOpaque(false);
      chatPanel.setLayout(new BoxLayout(chatPanel, BoxLayout.PAGE_AXIS));
      chatPanel.add(viewPanel);
      chatPanel.add(inputPanel);
      chatPanel.add(chatUi.getOptionPanelWithoutToUserCombo());
      chatPanel.add(chatUi.getButtonPanelWithoutCancelMessageButton());

      parentPanel.add(chatPanel, BorderLayout.SOUTH);

    }
    final JPanel statusBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    statusBarPanel.setOpaque(false);
    statusBarPanel.add(statusLabel_);
    // The chat panel holds the south, so the status bar goes north.
    parentPanel.add(statusBarPanel, BorderLayout.NORTH);

    // 背景画像の表示用
    getContentPane().add(parentPanel);

    setMenuBar();

    pack();
  }

  /**
   * Content root that delegates its painting to the app panel's background routine instead of
   * filling a color.
   */
  private class BackPanel extends JPanel {

    BackPanel() {
      super();
      setLayout(new BorderLayout());
    }

    /**
     * Does not call super, so only the app panel's background is drawn behind the children.
     */
    public void paintComponent(final Graphics g) {
      panel_.paintBackground(g, this);
    }
  }

  private void setMenuBar() {
    final JMenuBar menuBar = new JMenuBar();
    final JMenu gameMenu = getDefaultGameMenu(true);
    menuBar.add(gameMenu);
    setJMenuBar(menuBar);
  }

  /**
   * ActionListenerの処理です。
   * 
   * @param ae ActionEvent
   * @return 処理したときtrue
   */
  public boolean execActionPerformed(final ActionEvent ae) {
    // The base frame handles its own commands first; only unhandled sources reach the game buttons
    // below.
    if (super.execActionPerformed(ae)) {
      return true;
    }
    final Object source = ae.getSource();
    if (source == discardButton_) {
      // Ignores the click while any main event is running or when it is not this player's turn, so
      // a move cannot be sent twice mid-animation.
      if (!events_.hasEvents()
          && isMyTurn()) {
        // Re-validates the current selection, which also refreshes availableCombis_ that discard
        // reads; an invalid selection only plays a beep.
        if (checkCanDiscard(selectedCards_, true)) {
          discard(selectedCards_);
        }
        else {
          ClientUtilities.getSoundPlayer().playSound("beep");
        }
      }
    }
    else if (source == passButton_) {
      if (!events_.hasEvents()
          && isMyTurn()) {
        pass();
      }
    }
    else if (source == autoPassCheck_) {
      // Returns true for every source handled here and false only for unknown sources.
      AppPanel.setAutoPass(autoPassCheck_.isSelected());
    }
    else if (source == slowModeCheck_) {
      AppPanel.setSlowMode(slowModeCheck_.isSelected());
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * ゲームを最初から始める準備をします。
   */
  public void reset() {
    // Clearing the stocks makes getStockRemain return 0 and isPlaying false until the next
    // initStock.
    stockTmp_ = null;
    stock_ = null;
    isGameStarted_ = false;
    super.setMyTurn(false);

    // In computer mode the setting decides who starts; online, a player who lost the last game
    // keeps the right to start and otherwise the previous value stays.
    if (isVsComputer_) {
      isFirstAttack_ = getComPlayerSetting().isFirstTurnPlayerHuman();

    }
    else if (getWinner() != null
        && !getWinner().equals(getMine())) {
      // 相手に最初勝たれた場合は一応相手の親にします。
      isFirstAttack_ = true;
    }
    // Base reset runs after the first-attack decision because getWinner is read above and may be
    // cleared by it.
    super.reset();
    counter_ = 0;
    gameState_.init();
    hand_ = new Card[0];
    opponent_.reset();
    availableCombis_ = null;
    events_.clear();
    messageEvents_.clear();
    fragments_ = new PaperFragment[0];
    myDiscardedCardList_.clear();
    opponentDiscardedCardList_.clear();
    setCanSend(false);
    // The side that does not attack first deals online, while in computer mode this frame always
    // deals; the timestamp starts the loop's 300 ms wait before deal.
    if (!isFirstAttack_
        || isVsComputer_) {
      dealWaitCounter_ = System.currentTimeMillis();
      isDealWaiting_ = true;
    }
  }

  /** ゲームが始まったのに使います。 */
  public void setGameStart() {
    if (!isGameStarted_) {
      isGameStarted_ = true;
    }
  }

  /**
   * スローモードかどうかを返します。
   * 
   * @return スローモードの時true
   */
  public boolean isSlowMode() {
    // Reads the check box directly, so the value always matches the UI.
    return slowModeCheck_.isSelected();
  }

  /**
   * A plain turn change is treated as not passed, so auto pass may still fire.
   */
  public void setMyTurn(final boolean b) {
    this.setMyTurn(b, false);
  }

  /**
   * 渡された引数でボタンの状態とdiscardableListを決めます。
   * 
   * @param b ターンの状態
   * @param isPassed パスされていればtrue(オートパスの時falseにするため)
   */
  public void setMyTurn(final boolean b, final boolean isPassed) {
    // Any selection left from the last turn is dropped at the start of a new turn.
    if (b) {
      unselectCards();
    }
    // The end-of-stock checks only apply after the game has started, which requires initStock;
    // before that getStockRemain returns 0 and would trigger them early.
    if (b && isGameStarted_) {
      // With an empty stock and a hand the judge says cannot win, the opponent is declared winner
      // and the turn is never handed over.
      if (getStockRemain() == 0
          && judge_.areAllCannotWinCards(hand_)) {
        setWinner(opponent_, WinLoseEvent.Result.CANNOT_DISCARD);
        return;
      }
      // ここから自動パス
      if (!isPassed
          && autoPassCheck_.isSelected()
          && judge_.getValidDiscardCombinationAll(hand_).length == 0) {

        // Auto pass only fires when there is no valid discard at all and the turn did not come
        // from a pass, which the isPassed flag marks.
        this.pass();
        return;
      }
      // 最後あがり出来るならさっさとあがっちゃう
      if (getStockRemain() == 0) {
        // With the stock empty, finishing is tried automatically: the first combination that uses
        // every held card and that the judge allows as a last discard is played at once.
        final CardCombination[] combi = judge_
            .getValidDiscardCombinationAll(hand_);
        for (int i = 0; i < combi.length; i++) {
          if (combi[i].getCards().length == getHandNum()
              && judge_.isLastDiscardableCards(combi[i].getCards())) {
            // Selects the first getHandNum flags, then rechecks without touching the buttons
            // before discarding.
            for (int j = 0; j < this.getHandNum(); j++) {
              selectedCards_[j] = true;
            }
            if (this.checkCanDiscard(selectedCards_, false)) {
              discard(selectedCards_);
              return;
            }
          }
        }
      }
    }
    // Reached only when no automatic action ended the turn; discard stays disabled until a valid
    // selection enables it.
    super.setMyTurn(b);
    discardButton_.setEnabled(false);
    // Pass stays disabled while the game state's turn count is 0, even on this player's turn.
    passButton_.setEnabled(b && gameState_.getTurn() != 0);
    availableCombis_ = null;
  }

  /**
   * 勝ち負けの状態をsetします。
   * 
   * @param member 勝ったユーザーIDです。 引き分けの場合はnullを設定します。
   * @param option 勝敗の状態です。
   */
  public void setWinner(final Member member, final WinLoseEvent.Result option) {
    // Buttons are disabled right away so no move can be sent after the result is fixed.
    super.setWinner(member);
    setCanSend(false);
    // The result is chosen by identity with getMine, so a null member for a draw counts as LOSE
    // here.
    final WinLoseEvent.Result result = member == getMine() ? WinLoseEvent.Result.WIN
        : WinLoseEvent.Result.LOSE;
    // Online, only the winning side reports the result, so each game is reported once.
    if (result == WinLoseEvent.Result.WIN
        && !isVsComputer_) {
      client_.sendWinnerAndLoser(ClientUtilities.getUserId(), opponent_
          .getUserId(), false);
    }
    // A loss by having no discard is sent to the opponent, whose receiveNoDiscardLose then records
    // its own win.
    if (result == WinLoseEvent.Result.LOSE
        && option == WinLoseEvent.Result.CANNOT_DISCARD
        && !isVsComputer_) {
      client_.sendNoDiscardLose(getGroupId());
    }
    // Only a win spawns the confetti, which the loop advances and paintFragments draws.
    if (member == getMine()) {
      fragments_ = PaperFragment.getRandomFragments(161, 484,
          PAPER_FRAGMENT_MAX, new RandomTool(), appFieldPanel_);
    }
    // The win or lose display runs through the main event queue, after any moves already queued.
    addEvent(new WinLoseEvent(this, result, option));
    if (isAppletVersion()) {
      statusLabel_.setText(getTitleString(isVsComputer_));
    }
  }

  /**
   * 簡単なゲーム情報を見れるようにしています。
   * 
   * @return ゲーム情報です。
   */
  public String getGameInfoString() {
    // Builds four lines: the whole stock from stockTmp_, the opponent's stock, and both discard
    // histories, with each play in brackets and cards separated by spaces.
    final StringBuffer buf = new StringBuffer();
    buf.append("me: ");
    // This needs initStock since the last reset, because stockTmp_ is null otherwise. It drains
    // stockTmp_, so it gives the whole stock once a game.
    while (0 < stockTmp_.getRemain()) {
      buf.append(stockTmp_.get(1)[0]);
      if (0 < stockTmp_.getRemain()) {
        buf.append(", ");
      }
    }
    buf.append('\n');
    buf.append("opponent: ");
    // Plays within one history are separated by a comma and a space.
    final Card[] opponentStock = opponent_.getStockTmp();
    for (int i = 0; i < opponentStock.length; i++) {
      if (i != 0) {
        buf.append(", ");
      }
      buf.append(opponentStock[i]);
    }
    buf.append('\n');
    buf.append("my discard: ");
    for (int i = 0; i < this.myDiscardedCardList_.size(); i++) {
      if (i != 0) {
        buf.append(", ");
      }
      buf.append('[');
      final Card[] cards = myDiscardedCardList_.get(i);
      for (int j = 0; j < cards.length; j++) {
        if (j != 0) {
          buf.append(' ');
        }
        buf.append(cards[j]);
      }
      buf.append(']');
    }
    buf.append('\n');
    buf.append("opponent discard: ");
    for (int i = 0; i < this.opponentDiscardedCardList_.size(); i++) {
      if (i != 0) {
        buf.append(", ");
      }
      buf.append('[');
      final Card[] cards = opponentDiscardedCardList_.get(i);
      for (int j = 0; j < cards.length; j++) {
        if (j != 0) {
          buf.append(' ');
        }
        buf.append(cards[j]);
      }
      buf.append(']');
    }
    buf.append('\n');
    return buf.toString();
  }

  /**
   * カードをシャッフルします。手渡し
   */
  private void deal() {
    // The full set including jokers is split in two: the first half goes to the opponent, the
    // second to this player; each half is allCards.length / 2 cards.
    final Card[] allCards = Card.getAllCards(AppVariables.JOKER_NUM, true);
    final Card[] opponentStock = new Card[allCards.length / 2];
    for (int i = 0; i < opponentStock.length; i++) {
      opponentStock[i] = allCards[i];
    }
    // The opponent is always handed its own half first.
    opponent_.receiveDeal(opponent_.getUserId(), opponentStock);

    final Card[] myStock = new Card[allCards.length / 2];
    for (int i = 0; i < myStock.length; i++) {
      myStock[i] = allCards[i + opponentStock.length];
    }
    // Locally both halves are applied at once; online the opponent object is handed this player's
    // half as well, and the half for this frame does not pass through receiveDeal here.
    if (isVsComputer_) {
      opponent_.setMyDeal(opponentStock);
      receiveDeal(ClientUtilities.getUserId(), myStock);
    }
    else {
      opponent_.receiveDeal(ClientUtilities.getUserId(), myStock);
    }
  }

  /**
   * 渡されたカードを捨てます。
   * 
   * @param discarded 捨てるカードの配置です。この番目、この番目の2番目、という感じです。
   */
  private void discard(final boolean[] discarded) {
    // Both buttons are disabled first, so a cancelled choice below has to turn them back on.
    setCanSend(false);
    // Requires availableCombis_ to be filled by a successful checkCanDiscard; with one combination
    // it is used as is.
    Card[] cards = availableCombis_[0].getCards();

    // With more than one valid combination the player picks one in a dialog that shows each as a
    // small card image.
    if (availableCombis_.length != 1) {
      final ImageIcon[] panels = new ImageIcon[availableCombis_.length];
      for (int i = 0; i < availableCombis_.length; i++) {
        final Image image = getDiscardPatternImage(availableCombis_[i]
            .getCards());
        panels[i] = new ImageIcon(image);
        image.flush();
      }
      final I18N i18n = new I18N(ClientVariables.getMessageResource());
      final Object value = JOptionPane.showInputDialog(this, i18n.getMessage("choose_card_combination"), i18n
          .getMessage("title_choose_card_combination"),
          JOptionPane.QUESTION_MESSAGE, null, panels, panels[0]);
      // The dialog returns the chosen icon object, so the index is found by identity; cancel gives
      // -1.
      int index = -1;
      for (int i = 0; i < panels.length; i++) {
        if (panels[i] == value) {
          index = i;
          break;
        }
      }
      // 捨て方の選択でキャンセルした場合とりあえずボタンは有効にしておきます。
      if (index == -1) {
        // On cancel nothing is discarded and the turn stays open.
        setCanSend(true);
        return;
      }
      cards = availableCombis_[index].getCards();
    }

    // The local discard event, the opponent notice and the history entry all use the same chosen
    // card array.
    addEvent(new DiscardEvent(this, judge_, discarded, getHandNum(), cards,
        opponent_, true));
    opponent_.receiveDiscard(cards);
    myDiscardedCardList_.add(cards);
  }

  private Image getDiscardPatternImage(final Card[] cards) {
    // Two cards give a width of 10 + (62 + 10) * 2 = 154 and a height of 86 + 10 = 96.
    // The field panel makes the image, since in the applet this frame itself is never shown.
    final Image image = appFieldPanel_.createImage(CARD_X_MARGIN + (SMALL_CARD_WIDTH + CARD_X_MARGIN)
        * cards.length, SMALL_CARD_HEIGHT + CARD_Y_MARGIN * 2);
    final Graphics g = image.getGraphics();
    final int baseX = CARD_X_MARGIN;
    final int y = CARD_Y_MARGIN;
    for (int i = 0; i < cards.length; i++) {
      final int x = baseX + i * (SMALL_CARD_WIDTH + CARD_X_MARGIN);
      final Image cardImage = getCardImage(cards[i]);
      g.drawImage(cardImage, x, y, SMALL_CARD_WIDTH, SMALL_CARD_HEIGHT, this);
      if (cards[i].isJoker() && cards[i].fake != null) {
        drawFake(g, cards[i].fake, x, y, SMALL_CARD_WIDTH, 16, 14);
      }
    }
    return image;
  }

  /**
   * カードにfakeをイメージしたものを描きます。
   * 
   * @param g グラフィックス
   * @param fake 変装中のジョーカー
   * @param baseX 基準のX
   * @param baseY 基準のY
   * @param discardCardWidth カードの幅です。
   * @param suitImageSize スートのイメージのサイズです。
   * @param fontSize フォントの大きさです。
   */
  public void drawFake(final Graphics g, final Card fake, final int baseX,
      final int baseY,
      final int discardCardWidth, final int suitImageSize, final int fontSize) {
    // The suit icon sits just left of the card's center, 10 px below its top, and the number
    // string starts at the center.
    g.drawImage(getSuitImage(fake.suit), baseX + discardCardWidth / 2
        - suitImageSize, baseY + 10, suitImageSize,
        suitImageSize, this);
    // ハートとダイヤは赤で描きます。
    if (fake.suit == 1
        || fake.suit == 2) {
      g.setColor(Color.RED);
    }
    else {
      g.setColor(Color.BLACK);
    }
    g.setFont(new Font("Serif", Font.PLAIN, fontSize));
    // The text baseline is lifted by the font descent so the digits end level with the bottom of
    // the suit icon.
    g.drawString(fake.getNumberString(), baseX + discardCardWidth / 2, baseY
        + 10 + suitImageSize
        - g.getFontMetrics().getDescent());
  }

  /**
   * カードを捨てれるかどうかを返します。
   * 
   * @param isChangeButtonState 変化があった時に一応ボタンの状態を変化させるのに使います。
   * @return 捨てれるときtrue
   */
  private boolean checkCanDiscard(final boolean[] discarded, final boolean isChangeButtonState) {
    // Collects the selected cards in hand order; the flag array may be longer than the hand, but
    // only selected slots are read.
    final ArrayList<Card> list = new ArrayList<Card>();
    for (int i = 0; i < discarded.length; i++) {
      if (discarded[i]) {
        list.add(hand_[i]);
      }
    }
    // An empty selection clears the stored combinations, so a later discard cannot use a stale
    // choice.
    if (list.size() == 0) {
      availableCombis_ = null;
      if (isChangeButtonState) {
        discardButton_.setEnabled(false);
      }
      return false;
    }
    final Card[] cards = list.toArray(new Card[list.size()]);
    // The stored combinations are what discard plays, so this method must run after every change
    // of selection.
    availableCombis_ = judge_.getValidCombination(cards);

    if (availableCombis_.length != 0) {
      if (isChangeButtonState) {
        discardButton_.setEnabled(true);
      }
      return true;
    }
    else {
      availableCombis_ = null;
      if (isChangeButtonState) {
        discardButton_.setEnabled(false);
      }
      return false;
    }
  }

  /**
   * Ends the turn before queuing the pass message and the cut, so the buttons are off while they
   * play.
   */
  void pass() {
    this.setMyTurn(false);
    unselectCards();
    // The message is inserted rather than appended, while the cut goes to the back of the main
    // queue; the loop holds the cut until the message queue is nearly empty.
    insertEvent(new MessageEvent(this, "pass", "pass", true));
    addEvent(new CutEvent(this, false));
    opponent_.receivePass();
  }

  /**
   * イベントを追加します。通常適当な時に呼ばれます。
   * 
   * @param event EventBase
   */
  public void addEvent(final EventBase event) {
    // Outside slow mode message events go to their own queue, which runs alongside the main one;
    // in slow mode every event runs in order on the main queue.
    if (!slowModeCheck_.isSelected()
        && event instanceof MessageEvent) {

      messageEvents_.addEvent(event);
    }
    else {
      events_.addEvent(event);
    }
  }

  /**
   * パスや捨てる状態の後に実行されるイベントを追加します。
   * 
   * @param event
   */
  public void insertEvent(final EventBase event) {
    // Uses the same routing as addEvent; only the main queue supports insertion, and message
    // events outside slow mode are simply appended to the message queue.
    if (!slowModeCheck_.isSelected()
        && event instanceof MessageEvent) {
      messageEvents_.addEvent(event);
    }
    else {
      events_.insertEvent(event);
    }
  }

  /**
   * ラウンドを1進めます。
   */
  public void addRound() {

    gameState_.addRound();
  }

  /**
   * ターンを1進めます。
   */
  public void addTurn() {
    gameState_.addTurn();
  }

  /**
   * 山札のカードがあとどれだけ残っているか教えます。
   * 
   * @return 残りの山札のカード
   */
  public int getStockRemain() {
    // Returns 0 before initStock, which the end-of-stock checks in setMyTurn rely on only once the
    // game has started.
    if (stock_ == null) {
      return 0;
    }
    return stock_.getRemain();
  }

  /**
   * 手札のカードを返します。カードがない所はnullです。
   * 
   * @return 手札のカードです。
   */
  public Card[] getHand() {
    // The returned array is a copy, so callers cannot change the hand slots, but the card objects
    // are shared.
    return hand_.clone();
  }

  /**
   * 最後に捨てられたカードを返します。
   * 
   * @return 最後に捨てられたカード
   */
  public Card[] getLastDiscarded() {
    return gameState_.getLastDiscarded();
  }

  /**
   * 現在プレイ中かどうか。つまりゲーム終了後はfalseを返します。
   * 
   * @return プレイ中の時はtrue
   */
  public boolean isPlaying() {
    // True only between initStock and the moment a winner is set.
    return getWinner() == null && stock_ != null;
  }

  /**
   * 選択しているカードのインデックスを返します。
   * 
   * @return 選択しているカードのインデックス
   */
  public boolean[] getSelectedCardIndex() {
    // Returns the live flag array, so changes by the caller change the selection the buttons and
    // painter use.
    return selectedCards_;
  }

  /**
   * 選択しているカードをunselectのようにします。
   */
  private void unselectCards() {
    // Also drops the stored combinations, since they belong to the old selection.
    for (int i = 0; i < selectedCards_.length; i++) {
      selectedCards_[i] = false;
    }
    availableCombis_ = null;
  }

  /**
   * カードの初期化をします。
   * 
   * @param cards 場に分けるカードです。最後のカードはfieldのcardです。
   */
  public void initStock(final Card[] cards) {
    // Two stocks are built from the same cards: stock_ is the one played from, and stockTmp_ is
    // drained only by getGameInfoString.
    stock_ = new Stock(cards);
    stockTmp_ = new Stock(cards);
    // Setting stock_ here is what lets the loop start the game once the main event queue is empty.
    opponent_.setStockRemain(stock_.getRemain());
  }

  /**
   * カードを返します。人には見せないようにしてください
   * 
   * @return 残っている山札です。
   */
  public Stock getStock() {
    return stock_;
  }

  /**
   * 手持ちカードに追加します。
   * 
   * @param addingCards 加えるカードです。
   */
  public void addHand(final Card[] addingCards) {
    // Nulls left by removeHand are dropped, the new cards appended, and the judge's sort decides
    // the final order, so indices after this call differ from before.
    int handNum = 0;
    for (int i = 0; i < hand_.length; i++) {
      if (hand_[i] != null) {
        handNum++;
      }
    }

    final ArrayList<Card> list = new ArrayList<Card>();
    for (int i = 0; i < hand_.length; i++) {
      if (hand_[i] != null) {
        list.add(hand_[i]);
      }
    }
    Collections.addAll(list, addingCards);
    // The new hand has no null slots, so its length equals getHandNum until the next removeHand.
    hand_ = judge_.sort(list.toArray(new Card[list.size()]));
  }

  /**
   * 渡されたindicesのカードを手札から削除します。 1つも削除されてなくても落ちるわけでもありませんが結構バグが起こるので1つは設定してください。
   * 
   * @param discarded カードを捨てるかどうかのboolean配列です。
   */
  public void removeHand(final boolean[] discarded) {
    // Slots are nulled, not removed, so the remaining cards keep their indices and screen
    // positions; discarded must be at least as long as the hand.
    for (int i = 0; i < hand_.length; i++) {
      if (discarded[i]) {
        hand_[i] = null;
      }
    }
  }

  // //////////////////////////////////////////
  // メッセージを受け取った時の処理

  /**
   * カードを受け取ったときの処理です。
   * 
   * @param cards 受け取ったカード
   */
  void receiveDeal(final String userId, final Card[] cards) {
    // 自分のユーザーIDだったら自分のカードなので。
    if (ClientUtilities.getUserId().equals(userId)) {
      // Cards for this user are shown through a deal event, with the first-attack flag passed
      // along; cards for anyone else go straight to the opponent.
      addEvent(new DealEvent(this, cards, opponent_, judge_,
          isFirstAttack_));
    }
    else {
      opponent_.setMyDeal(cards);
    }
  }

  /**
   * メッセージが送信可能かどうかを設定します。
   * 
   * @param canSend 自分が捨てれるときtrue
   */
  void setCanSend(final boolean canSend) {
    // Turns both buttons on or off together.
    discardButton_.setEnabled(canSend);
    passButton_.setEnabled(canSend);
  }

  /**
   * 相手がカードを捨てて来た時の処理です。
   */
  void receiveDiscard(final String userId, final Card[] cards) {
    // The opponent's hand is face down, so its leftmost cards.length slots are marked as the ones
    // leaving the hand.
    final boolean[] discarded = new boolean[AppVariables.HAND_NUM];
    for (int i = 0; i < cards.length; i++) {
      discarded[i] = true;
    }
    // The opponent object is updated before the event is queued, and the event receives the
    // opponent's current hand count.
    opponent_.discardCheck(cards);
    addEvent(new DiscardEvent(this, judge_, discarded, opponent_
        .getHandNum(), cards, opponent_, false));
    opponentDiscardedCardList_.add(cards);
  }

  /**
   * 相手がパスした時の処理です。
   * 
   * @param userId ユーザーID
   */
  void receivePass(final String userId) {
    // Mirrors pass: the message is inserted and the cut appended, with the flag set to true for
    // the opponent's side.
    insertEvent(new MessageEvent(this, "pass", "pass", false));
    addEvent(new CutEvent(this, true));
  }

  /**
   * 相手が捨てられずに負けたメッセージを受け取った時に自分が勝つ処理をします。
   * 
   * @param userId ユーザーID
   */
  void receiveNoDiscardLose(final String userId) {
    // Only accepted from the current opponent and only while no winner is set, so a repeated
    // message cannot flip a finished game.
    if (userId.equals(opponent_.getUserId())
        && getWinner() == null) {
      setWinner(getMine(), WinLoseEvent.Result.CANNOT_DISCARD);
    }
  }

  /**
   * Same checks as receiveNoDiscardLose, but the win is recorded with the cannot-win-card result.
   */
  void receiveCannotWinLose(final String userId) {
    if (userId.equals(opponent_.getUserId())
        && getWinner() == null) {
      setWinner(getMine(), WinLoseEvent.Result.CANNOT_WIN_CARD);
    }
  }

  // //////////////////////////////////////////////////////////////
  // Main process

  /**
   * メインループです。イベントを進めて再描画します。
   */
  public void run() {
    // The loop runs until stop or another start replaces thread_, then finishes its current frame
    // and exits.
    counter_ = 0;
    while (thread_ == Thread.currentThread()) {
      final long frameStartTime = System.currentTimeMillis();

      // After reset, the deal fires once more than 300 ms have passed since the stored timestamp.
      if (isDealWaiting_) {
        final long nowTime = System.currentTimeMillis();
        if (300 < nowTime - dealWaitCounter_) {
          isDealWaiting_ = false;
          deal();
        }
      }
      // A cut at the head of the main queue waits until the message queue holds fewer than two
      // events, so pass messages finish before the cards are cleared.
      if (events_.hasEvents()) {
        // 手渡しの場合、カットするためにcutEventがあったら他のイベントが終了するのを待ちます。
        if (!(events_.nextEvent() instanceof CutEvent)
            || messageEvents_.size() < 2) {
          events_.run();
        }
      }
      // The message queue advances every frame independently of the main queue.
      if (messageEvents_.hasEvents()) {
        // イベントの処理
        messageEvents_.run();
      }

      // In the applet version the frame itself is not shown, so the root pane is repainted
      // instead.
      if (isAppletVersion()) {
        getRootPane().repaint();
      }
      else {
        repaint();
      }

      // ここから新しく切り替わりがあったときの行動
      // ゲームが始まった時と、カードが動かなくてもいい時以外
      if (!isGameStarted_ && stock_ != null && !events_.hasEvents()) {

        // Runs once after initStock, when the main queue has drained; the first attacker gets the
        // turn and the flag is cleared so it cannot fire again.
        if (isFirstAttack_) {
          isFirstAttack_ = false;
          this.setMyTurn(true);
        }
        setGameStart();
      }
      // Time-up is checked every frame, even before the game starts.
      if (isMyTimeup()) {
        timeup();
      }
      // Confetti moves once per frame, only on this thread.
      for (int i = 0; i < fragments_.length; i++) {
        fragments_[i].run();
      }
      final long frameEndTime = System.currentTimeMillis();

      // Each frame is padded to 33 ms, about 30 frames per second; slower frames run back to back
      // with no sleep.
      if ((frameEndTime - frameStartTime) < 33) {
        try {
          Thread.sleep(33 - (frameEndTime - frameStartTime));
        }
        catch (InterruptedException ie) {
        }
      }
      counter_++;
    }
  }

  /**
   * @return 手札の枚数
   */
  public int getHandNum() {
    // Counts non-null slots, since removeHand leaves nulls in place.
    int n = 0;
    for (int i = 0; i < hand_.length; i++) {
      if (hand_[i] != null) {
        n++;
      }
    }
    return n;
  }

  /**
   * 山札の最初のx位置を返します。
   * 
   * @return 山札の最初のx位置
   */
  public int getStockX() {
    // Places the stock right of where a fifth card of a five-card hand would sit: 108 + 4 * 88 +
    // 78 + 10 - 3 = 545.
    return getHandX(5, 4)
        + CARD_WIDTH + CARD_X_MARGIN - STOCK_OFFSET;
  }

  /**
   * 山札の最初のy位置を返します。
   * 
   * @return 山札の最初のy位置
   */
  public int getStockY() {
    return getHandY();
  }

  /**
   * 指定の手札のカードの枚数に応じたx位置です。
   * 
   * @param handNum 手札の枚数
   * @return 手持ちの一番左のカードのxの位置
   */
  public int getHandBaseX(final int handNum) {
    // Centers handNum cards with 10 px gaps across the 646 px width; for five cards, (646 - 430) /
    // 2 = 108.
    return (GRAPHICS_AREA_WIDTH - (CARD_WIDTH * handNum + CARD_X_MARGIN
        * (handNum - 1))) / 2;
  }

  /**
   * 今の手札の枚数に応じた、指定のカードのx位置を返します。
   * 
   * @param index 何枚目の手札かのインデックスです。一番左が0です。
   * @return 指定のカードのxの位置
   */
  public int getHandX(final int index) {
    // Uses the count of non-null cards, not the array length, so it can differ from
    // getTargetCardIndex while slots are null.
    return getHandX(getHandNum(), index);
  }

  /**
   * 指定の手札のカードの枚数に応じてのx位置です。
   * 
   * @param handNum 手札の枚数
   * @param index インデックス
   * @return x位置
   */
  public int getHandX(final int handNum, final int index) {
    return getHandBaseX(handNum) + (CARD_WIDTH + CARD_X_MARGIN) * index;
  }

  /**
   * 手持ちのカードのy座標です。
   * 
   * @return 手持ちのカードのy座標です。
   */
  public int getHandY() {
    // With the constants this is 502 - 108 - 30 = 364.
    return GRAPHICS_AREA_HEIGHT - CARD_HEIGHT - HEIGHT_MARGIN;
  }

  /**
   * 相手の手持ちのカードのy座標です。
   * 
   * @return 相手の手持ちのカードののy位置
   */
  public int getOpponentHandY() {
    return HEIGHT_MARGIN;
  }

  /**
   * 山札を表示するときに山札を表示する最初のx位置を返します。
   * 
   * @param stockRemain 残りの山札枚数
   * @return 最下位置の山札のxの位置
   */
  public int getStockBottomX(final int stockRemain) {
    // Draws the pile as one back per five cards plus one, shifted 3 px each, so the bottom card
    // sits farthest right.
    final int n = appFieldPanel_.getPaintStockNum(stockRemain);

    return getStockX() + STOCK_OFFSET * (n - 1);
  }

  /**
   * 相手の山札のx座標を返します。
   * 
   * @return 相手の山札のx座標
   */
  public int getOpponentStockX() {
    // Sits left of where a five-card hand starts: 108 - 78 - 10 - 9 = 11.
    return getHandX(5, 0) - CARD_WIDTH - CARD_X_MARGIN
        - 9;
  }

  /**
   * 山札を表示するときに山札を表示する最初のx位置を返します。
   * 
   * @param stockRemain 残りの山札枚数
   * @return 最下位置の山札のxの位置
   */
  public int getOpponentStockBottomX(final int stockRemain) {
    final int n = appFieldPanel_.getPaintStockNum(stockRemain);

    return getOpponentStockX() + STOCK_OFFSET * (n - 1);
  }

  /**
   * 相手の山札のy座標を返します。
   * 
   * @return 相手の山札のy座標
   */
  public int getOpponentStockY() {
    return getOpponentHandY();
  }

  /**
   * 渡された引数に応じた捨てられたカードの最初の位置を返します。
   * 
   * @param cardNum 捨てられたカードの枚数
   * @return 捨てられたカードの最初の位置
   */
  public int getDiscardedCardBaseX(final int cardNum) {
    return (GRAPHICS_AREA_WIDTH - (CARD_WIDTH * cardNum + CARD_X_MARGIN
        * (cardNum - 1))) / 2;
  }

  /**
   * 渡された引数に応じた捨てられたカードの最初の位置を返します。
   * 
   * @param cardNum 捨てられたカードの枚数
   * @param index 端カードから何枚目かのカードのインデックス
   * @return 捨てられたカードの最初の位置
   */
  public int getDiscardedCardX(final int cardNum, final int index) {
    return getDiscardedCardBaseX(cardNum) + (CARD_WIDTH + CARD_X_MARGIN)
        * index;
  }

  /**
   * 捨てられたカードのy座標です。
   * 
   * @return GRAPHICS_AREA_HEIGHT / 2 - CARD_HEIGHT / 2
   */
  public int getDiscardedCardBaseY() {
    // With the constants this is 251 - 54 = 197, centering a full-size card vertically.
    return GRAPHICS_AREA_HEIGHT / 2 - CARD_HEIGHT / 2;
  }

  /**
   * このゲームの描画パネルを返します。
   * 
   * @return 描画パネル
   */
  public AppFieldPanel getDrawComponent() {
    return appFieldPanel_;
  }

  public void paintHand(final Graphics g) {
    appFieldPanel_.paintHand(g);
  }

  public void paintOpponentHand(final Graphics g) {
    appFieldPanel_.paintOpponentHand(g);
  }

  /**
   * 山札を渡されたグラフィックスに描画します。
   * 
   * @param g グラフィックス
   */
  public void paintStock(final Graphics g) {
    appFieldPanel_.paintStock(g, getStockRemain());
  }

  public void paintStock(final Graphics g, final int stockedNum) {
    appFieldPanel_.paintStock(g, stockedNum);
  }

  public void paintOpponentStock(final Graphics g) {
    appFieldPanel_.paintOpponentStock(g, opponent_.getStockRemain());
  }

  public void paintOpponentStock(final Graphics g, final int numberOfCards) {
    appFieldPanel_.paintOpponentStock(g, numberOfCards);
  }

  public void paintDiscarded(final Graphics g) {
    appFieldPanel_.paintDiscarded(g, getLastDiscarded());
  }

  public void paintDiscarded(final Graphics g, final Card[] cards) {
    appFieldPanel_.paintDiscarded(g, cards);
  }

  /**
   * 紙吹雪を描画します。
   * 
   * @param g 描画するグラフィックス
   */
  public void paintFragments(final Graphics g) {
    // Draws nothing until a win has filled the array.
    for (int i = 0; i < fragments_.length; i++) {
      fragments_[i].paint(g);
    }
  }

  /**
   * 描画するパネルです。
   */
  final class AppFieldPanel extends JPanel {
    /** カードをDragしている時のターゲットのインデックスです。 */
    private int targetIndex_;
    /** ドラッグ開始のx座標 */
    private int dragStartX_;
    /** ドラッグ開始のy座標 */
    private int dragStartY_;
    /** ドラッグ時のx座標 */
    private int dragX_;
    /** ドラッグ時のy座標 */
    private int dragY_;

    /**
     * AppFieldPanelを生成します。デフォルト設定になります。
     */
    AppFieldPanel() {
      super();
      // -1 means no card is targeted, so no red outline is drawn.
      targetIndex_ = -1;
      addMouseListener(new MouseAdapter() {
        // Any press while the main queue has events is swallowed; the one exception is a running
        // deal event, which ends early so the player can skip it.
        public void mousePressed(final MouseEvent me) {
          if (events_.hasEvents()) {
            final EventBase event = events_.nextEvent();
            if (event instanceof DealEvent) {
              if (event.isInited()
                  && !event.isEnded()) {
                event.end();
              }
            }
            return;
          }
          else if (!isMyTurn()) {
            return;
          }

          // マウスの左が押されたときの処理です。
          if (SwingUtilities.isLeftMouseButton(me)) {
            // Left press toggles the card under the mouse and rechecks, which enables or disables
            // the discard button and refreshes the stored combinations.
            final int index = getTargetCardIndex(me.getX(), me.getY());
            if (index != -1) {
              dragStartX_ = dragX_ = me.getX();
              dragStartY_ = dragY_ = me.getY();
              selectedCards_[index] = !selectedCards_[index];
              checkCanDiscard(selectedCards_, true);
            }
          }
          // マウスの右が押されたときの処理です。
          else if (SwingUtilities.isRightMouseButton(me)) {
            // Right press discards and middle press passes, but only when the matching button is
            // enabled, so they follow the same rules as the buttons.
            if (discardButton_.isEnabled()) {
              discard(selectedCards_);
            }
          }
          // マウスの中が押されたときの処理です。
          else if (SwingUtilities.isMiddleMouseButton(me)) {
            if (passButton_.isEnabled()) {
              pass();
            }
          }

          // Repaints the parent so the button and selection changes appear at once.
          getParent().repaint();
        }
      });
    }

    /**
     * マウスの座標から今選択しているカードのインデックスを返します。
     * 
     * @param x マウスのx座標
     * @param y マウスのy座標
     * @return 対象のカードのインデックス
     */
    private int getTargetCardIndex(final int x, final int y) {
      // Hit testing uses the full array length, nulls included, and strict bounds, so the 10 px
      // gaps and card edges hit nothing; with five cards, a press at (150, 400) lies in card 0,
      // which spans x 108 to 186 and y 364 to 472.
      final int baseX = getHandBaseX(getHand().length);
      final int baseY = getHandY();
      for (int i = 0; i < getHand().length; i++) {
        final int cardX = baseX + (CARD_WIDTH + CARD_X_MARGIN) * i;
        if (cardX < x && x < cardX + CARD_WIDTH && baseY < y
            && y < baseY + CARD_HEIGHT) {
          return i;
        }
      }
      return -1;
    }

    public void paintComponent(final Graphics g) {
      final int width = getWidth();
      final int height = getHeight();

      // Clears the whole panel to the table green before any layer is drawn.
      g.setColor(BACK_COLOR);
      g.fillRect(0, 0, width, height);

      paintPlayerNames(g);

      paintSpecialStatus(g);

      // While the deal is pending a pulsing wait message is shown; the alpha is 127 plus 127 times
      // a sine, so it stays between 0 and 254.
      if (isDealWaiting_) {
        final I18N i18n = new I18N(ClientVariables.getMessageResource());
        g.setFont(new Font("Serif", Font.BOLD, 26));
        // counter_ / 2 is integer division before dividing by PI, so the phase moves in steps
        // every two frames.
        final int alpha = 127 + (int)(127.0 * Math.sin(counter_ / 2
            / Math.PI));
        g.setColor(new Color(255, 255, 255, alpha));
        GraphicsFuncs.drawCenteringString(g, i18n.getMessage("wait_a_minute"),
            GRAPHICS_AREA_WIDTH / 2, GRAPHICS_AREA_HEIGHT / 2);
      }

      if (events_.hasEvents()) {
        events_.paint(g);
      }
      // A message drawn while the main queue is busy is told to draw only the message.
      if (messageEvents_.hasEvents()) {
        if (messageEvents_.nextEvent() instanceof MessageEvent) {
          ((MessageEvent)messageEvents_.nextEvent())
              .setOnlyDrawMessage(events_.hasEvents());
        }
        messageEvents_.paint(g);
      }
      // While main events run, they draw the table themselves, so the hands, stocks and discards
      // below are skipped.
      if (events_.hasEvents()) {
        return;
      }

      paintHand(g);
      paintStock(g, getStockRemain());

      paintOpponentHand(g);
      paintOpponentStock(g, opponent_.getStockRemain());

      // While waiting for a replay answer the notice takes the place of the discard pile and the
      // message layer.
      if (isWaitingReplayResponse()) {
        g.setFont(new Font("Serif", Font.PLAIN, 26));
        g.setColor(Color.WHITE);

        final I18N i18n = new I18N("garriNo/common/resource/message/message");
        GraphicsFuncs.drawCenteringString(g,
            i18n.getMessage("wait_replay_response"),
            GRAPHICS_AREA_WIDTH / 2, GRAPHICS_AREA_HEIGHT / 2);
      }
      else {
        paintDiscarded(g, getLastDiscarded());

        if (messageEvents_.hasEvents()) {
          messageEvents_.paint(g);
        }
      }

      // Turn text and confetti come last so they sit above the cards.
      paintTurnPlayer(g);
      paintFragments(g);
    }

    private void paintPlayerNames(final Graphics g) {
      paintMyName(g);
      paintOpponentName(g);
    }

    private void paintMyName(final Graphics g) {
      g.setFont(NAME_FONT);
      final String name = getMine().getName();
      final FontMetrics fm = g.getFontMetrics();
      // My name is drawn right-aligned with 5 px and 3 px margins in the bottom-right corner; the
      // opponent's goes in the top-left.
      final int x = getWidth() - fm.stringWidth(name) - 5;
      final int y = getHeight() - fm.getDescent() - 3;
      g.setColor(Color.WHITE);
      g.drawString(name, x, y);
    }

    private void paintOpponentName(final Graphics g) {
      g.setFont(NAME_FONT);
      final FontMetrics fm = g.getFontMetrics();
      final int x = 2;
      final int y = fm.getAscent() + 3;
      g.setColor(Color.WHITE);
      g.drawString(opponent_.getName(), x, y);
    }

    /**
     * 縛りかどうかや、11back中かどうかや、革命中かどうかを表示します。
     * 
     * @param g グラフィックです。
     */
    private void paintSpecialStatus(final Graphics g) {
      g.setFont(new Font("Monospaced", Font.BOLD, 18));
      g.setColor(Color.WHITE);
      final I18N i18n = new I18N(ClientVariables.getMessageResource());
      // All three status labels are centered on the width of the bind label, so the icons beside
      // them line up in one column.
      final int length = g.getFontMetrics().stringWidth(
          i18n.getMessage("stat_bind"));
      final int height = g.getFontMetrics().getHeight();
      final int marginX = 30;
      final int imageMarginX = 10;
      // The rows are stacked around the middle: bind one line above center, the eleven-back row at
      // center, revolution one line below.
      if (gameState_.isBind() || gameState_.isDownBind()) {
        final int centerY = GRAPHICS_AREA_HEIGHT / 2 - height;
        GraphicsFuncs.drawCenteringString(g, i18n.getMessage("stat_bind"),
            marginX + length / 2, centerY);
        // One icon per bound suit, placed side by side after the label.
        final int[] suit = gameState_.getBindSuits();
        if (suit != null) {
          for (int i = 0; i < suit.length; i++) {
            final Image image = getSuitImage(suit[i]);
            g.drawImage(image, marginX + length + imageMarginX
                + image.getWidth(this) * i, centerY - image.getHeight(this) / 2,
                this);
          }
        }
      }
      // The eleven-back row appears whenever the current order differs from the round's order.
      if (gameState_.getOrder() != gameState_.getRoundOrder()) {
        final int centerY = GRAPHICS_AREA_HEIGHT / 2;
        GraphicsFuncs.drawCenteringString(g, i18n
            .getMessage("stat_eleven_back"), marginX + length / 2, centerY);
        final Image image = statImages_[5];
        g.drawImage(image, marginX + length + imageMarginX, centerY
            - image.getHeight(this) / 2, this);
      }
      if (gameState_.getOrder() == GameState.Order.REVERSE) {
        final int centerY = GRAPHICS_AREA_HEIGHT / 2 + height;
        GraphicsFuncs.drawCenteringString(g, i18n
            .getMessage("stat_revolution"), marginX + length / 2, centerY);
        final Image image = statImages_[6];
        g.drawImage(image, marginX + length + imageMarginX, centerY
            - image.getHeight(this) / 2, this);
      }
    }

    /**
     * 自分のターンかどうかを確認します。そして自分のターンの場合文字を表示します。
     * 
     * @param g グラフィックス
     */
    private void paintTurnPlayer(final Graphics g) {
      String message = null;
      final int fontPt = 16;
      final int marginY = 10;
      int drawY = 0;
      I18N i18n = null;
      // Text is only shown during an undecided, started game with no main event running.
      if (getWinner() == null
          && !events_.hasEvents()
          && isGameStarted_) {
        i18n = new I18N(ClientVariables.getMessageResource());
        if (isMyTurn()) {
          message = i18n.getMessage("your_turn");
          // On my turn the text sits 8 + 10 px above my hand; otherwise it sits the same distance
          // below the opponent's hand.
          drawY = getHandY() - fontPt / 2 - marginY;
        }
        else {
          message = i18n.getMessage("opponents_turn");
          drawY = getOpponentHandY() + CARD_HEIGHT + fontPt / 2 + marginY;
        }
      }
      else {
        return;
      }
      g.setFont(new Font("Serif", Font.PLAIN, fontPt));
      g.setColor(Color.WHITE);
      GraphicsFuncs.drawCenteringString(g, message, GRAPHICS_AREA_WIDTH / 2,
          drawY);
    }

    /**
     * 手持ちの色々なカードを表示します。
     * 
     * @param g グラフィックス
     */
    public void paintHand(final Graphics g) {
      final int handBaseY = getHandY();
      final Card[] hand = getHand();
      // The 5 px stroke is set for the outlines and restored at the end so later drawing is not
      // affected.
      final Graphics2D g2 = (Graphics2D)g;
      final Stroke strokeTmp = g2.getStroke();
      g2.setStroke(new BasicStroke(5));
      // Unselected cards are drawn first and selected ones second, so selected cards stay on top;
      // null slots are skipped but keep their positions.
      if (0 < getHandNum()) {
        final int handBaseX = getHandBaseX(hand.length);
        for (int i = 0; i < hand.length; i++) {
          if (hand[i] == null
              || selectedCards_[i]) {
            continue;
          }
          final int handX = handBaseX + i * (CARD_WIDTH + CARD_X_MARGIN);
          g.drawImage(getCardImage(hand[i]), handX, handBaseY, this);
          if (i == targetIndex_) {
            final int offset = 3;

            g.setColor(Color.RED);
            g.drawRoundRect(handX - offset, handBaseY - offset, CARD_WIDTH
                + 2 * offset, CARD_HEIGHT + 2 * offset, 6, 6);
          }
        }
        for (int i = 0; i < hand.length; i++) {
          if (hand[i] == null
              || !selectedCards_[i]) {
            continue;
          }
          // Selected cards are shifted by the distance between the drag start and the current drag
          // point, and get a yellow outline only on my turn.
          final int handX = handBaseX + i * (CARD_WIDTH + CARD_X_MARGIN)
              + (dragX_ - dragStartX_);
          final int handY = handBaseY + (dragY_ - dragStartY_);
          g.drawImage(getCardImage(hand[i]), handX, handY, this);
          if (isMyTurn()) {
            final int offset = 2;
            g.setColor(Color.YELLOW);
            g.drawRoundRect(handX - offset, handY - offset, CARD_WIDTH + 2
                * offset, CARD_HEIGHT + 2 * offset, 6, 6);
          }
        }
      }
      g2.setStroke(strokeTmp);
    }

    /**
     * 相手の手札を描画します。
     * 
     * @param g グラフィックスです。
     */
    public void paintOpponentHand(final Graphics g) {
      paintOpponentHand(g, new boolean[AppVariables.HAND_NUM]);
    }

    /**
     * 相手の手札を表示します。
     * 
     * @param g グラフィックスです。
     * @param discarded 描画しないカードの位置です。
     */
    public void paintOpponentHand(final Graphics g, boolean[] discarded) {
      final int handNum = opponent_.getHandNum();
      // An empty opponent hand draws nothing.
      if (handNum == 0) {
        return;
      }
      Card[] hand = null;
      // Once a winner is set the opponent's remaining cards are shown face up; before that only
      // backs are drawn.
      if (getWinner() != null) {
        hand = opponent_.getRemainCards();
      }

      // 手札の枚数に合わせて配列を広げます。
      if (discarded.length < handNum) {
        // Shorter flag arrays are widened with false, so a missing flag means the card is drawn.
        final boolean[] longDiscarded = new boolean[handNum];
        System.arraycopy(discarded, 0, longDiscarded, 0, discarded.length);
        discarded = longDiscarded;
      }
      final int handBaseX = getHandBaseX(handNum);
      final int handY = getOpponentHandY();
      final Image backImage = getBackCardImage();
      for (int i = 0; i < handNum; i++) {
        if (discarded[i]) {
          continue;
        }
        final int handX = handBaseX + i * (CARD_WIDTH + CARD_X_MARGIN);
        Image image = backImage;
        if (hand != null) {
          image = getCardImage(hand[i]);
        }
        g.drawImage(image, handX, handY, this);
      }
    }

    /**
     * 山札をグラフィックスに描画します。
     * 
     * @param g グラフィックス
     * @param stockRemain 山札の残り
     */
    public void paintStock(final Graphics g, int stockRemain) {
      // Counts of 27 or more are lowered by 5, so with five per step the drawn pile tops out near
      // 27 minus 5.
      if (27 <= stockRemain) {
        stockRemain -= 5;
      }
      if (0 < stockRemain) {
        final int stockX = getStockBottomX(stockRemain);
        final int stockY = getStockY();
        // maxN is the back count for 27 cards, 6; each back is drawn at bottomX + 3 * (maxN - n -
        // i), so a smaller pile shifts toward the hand side.
        final int n = getPaintStockNum(stockRemain);
        final int maxN = getPaintStockNum(27);
        for (int i = 0; i < n; i++) {
          g.drawImage(getBackCardImage(), stockX
              + STOCK_OFFSET * (maxN - n - i), stockY, this);
        }
      }
    }

    /**
     * 山札をグラフィックスに描画します。
     * 
     * @param g グラフィックス
     * @param numberOfCards 相手の山札の残り
     */
    public void paintOpponentStock(final Graphics g, int numberOfCards) {
      if (27 <= numberOfCards) {
        numberOfCards -= 5;
      }
      if (0 < numberOfCards) {
        final int stockX = getOpponentStockBottomX(numberOfCards);
        final int stockY = getOpponentStockY();
        final int n = getPaintStockNum(numberOfCards);
        final int maxN = getPaintStockNum(27);
        for (int i = 0; i < n; i++) {
          g.drawImage(getBackCardImage(), stockX
              + STOCK_OFFSET * (maxN - n - i), stockY, this);
        }
      }
    }

    /**
     * 山札のカードの枚数から実際に表示する枚数(スライドするかんじで表示するので)を返します。
     * 
     * @return 指定の枚数だったら何枚分描画されればいいか。
     */
    public int getPaintStockNum(final int stockRemain) {
      // One back per full five cards plus one; for example 22 gives 5 and 4 gives 1.
      return stockRemain / 5 + 1;
    }

    /**
     * 捨てられていたカードを渡されたグラフィックスに表示します。
     * 
     * @param g グラフィックス
     * @param cards 表示するカードです。
     */
    public void paintDiscarded(final Graphics g, final Card[] cards) {
      // 空か0枚の時は何もしません。
      if (cards != null && 0 < cards.length) {
        final int baseX = getDiscardedCardBaseX(cards.length);
        final int baseY = getDiscardedCardBaseY();
        // まだ初めたばかりの時は描画しない
        if (1 < gameState_.getTurn()) {
          // From the second turn on a copy of each card is drawn 4 px down and right first, so the
          // top cards look stacked on earlier plays.
          for (int i = 0; i < cards.length; i++) {
            final int cardX = baseX + (CARD_WIDTH + CARD_X_MARGIN) * i;
            g.drawImage(getCardImage(cards[i]), cardX + 4, baseY + 4, this);
          }
        }
        for (int i = 0; i < cards.length; i++) {
          final int cardX = baseX + (CARD_WIDTH + CARD_X_MARGIN) * i;
          g.drawImage(getCardImage(cards[i]), cardX, baseY, this);
          if (cards[i].fake != null) {
            drawFake(g, cards[i].fake, cardX, baseY, CARD_WIDTH,
                16, 14);
          }
        }
      }
    }

  }

  /**
   * メモリ解放などの処理をします。
   */
  public void dispose() {
    // The loop thread is stopped before the images are flushed, though a frame already in progress
    // may still finish.
    stop();
    if (cardImages_ != null) {
      for (int i = 0; i < cardImages_.length; i++) {
        cardImages_[i].flush();
      }
    }
    if (fukidashiImages_ != null) {
      for (int i = 0; i < fukidashiImages_.length; i++) {
        fukidashiImages_[i].flush();
      }
    }
    if (statImages_ != null) {
      for (int i = 0; i < statImages_.length; i++) {
        statImages_[i].flush();
      }
    }
    super.dispose();
  }

  /**
   * スレッドを開始します。
   */
  public void start() {
    // Each call makes a new thread; the older loop sees thread_ change and ends after its current
    // frame.
    thread_ = new Thread(this);
    thread_.start();
  }

  /**
   * スレッドを停止します。
   */
  public void stop() {
    // Clearing the reference is the only stop signal; the loop exits at its next check.
    thread_ = null;
  }

}
