/*
 * Judges and applies plays of cards against a shared GameState. judge checks a play against the
 * current discard type, the last discard and any suit bind. When changeState is true, it records
 * the new discard type, bind, order reversals, cut flags and last discard in that state. Its
 * follow checks split into single, same-number and sequence rules, which all rank cards through
 * stronger and getNumberStrength. getValidDiscardCombinationAll and getValidCombination build
 * candidate combinations and keep those judge accepts without changing state, while isRevolution,
 * isBind and isDownBind compare state_ with the state saved before the last changing judge call.
 */
package garriNo.two_daihinmin;

import java.util.ArrayList;
import java.util.Collections;

import jp.ne.sk_mine.util.Combination;

public final class Judge {
  
  private GameState state_;
  /**
   * Starts as the same object as state_, so isRevolution, isBind and isDownBind report no change
   * until judge runs with changeState true and stores a GameState built from state_ before the
   * move.
   */
  private GameState oldState_;
  
  private final int[] SINGLES;
  /**
   * Row index is the run's strength: each row lists the numbers a three-card run must show
   * position by position, -1 being a slot only a joker fills. Row 0 is {-1, 2, 3}, rows 1 to 11
   * run {2, 3, 4} up to {12, 0, 1}, and row 12 is {0, 1, -1}.
   */
  private final int[][] THREE_SEQUENCE;
  /**
   * Same layout for four-card runs in 12 rows: {-1, 2, 3, 4}, then {2, 3, 4, 5} up to {11, 12, 0,
   * 1}, then {12, 0, 1, -1}.
   */
  private final int[][] FOUR_SEQUENCE;
  /**
   * Five-card runs in 11 rows: {-1, 2, 3, 4, 5}, then {2, 3, 4, 5, 6} up to {10, 11, 12, 0, 1},
   * then {11, 12, 0, 1, -1}.
   */
  private final int[][] FIVE_SEQUENCE;

  /**
   * A joker's strength, one above the top value 12 that getNumberStrength gives a numbered card.
   */
  private static final int JOKER_STRENGTH = 13;
  /**
   * stronger returns this only when the S3 card is compared against a joker; judge then sets the
   * S3 cut.
   */
  private static final int OVER_JOKER_STRENGTH = 15;
  
  /**
   * The given state is kept by reference, so every change judge makes shows in the caller's
   * GameState.
   */
  public Judge(GameState state) {
    oldState_ = state_ = state;
    
    int A_TO_K = 13;
    SINGLES = new int[A_TO_K];
    for (int i = 0; i < SINGLES.length; i++) {
      SINGLES[i] = i;
    }
    THREE_SEQUENCE = new int[A_TO_K][3];
    // The loops fill only the middle rows; the modulo wraps 13 to 0 and 14 to 1, so row 11 becomes
    // {12, 0, 1}. The end rows are set after each loop.
    for (int i = 1; i < THREE_SEQUENCE.length - 1; i++) {
      for (int j = 0; j < THREE_SEQUENCE[i].length; j++) {
        THREE_SEQUENCE[i][j] = (i + 1 + j) % A_TO_K;
      }
    }
    // The first and last rows hold a joker slot below number 2 or above number 1.
    THREE_SEQUENCE[0] = new int[] { -1, 2, 3 };
    THREE_SEQUENCE[THREE_SEQUENCE.length - 1] = new int[] { 0, 1, -1 };
    FOUR_SEQUENCE = new int[A_TO_K - 1][4];
    for (int i = 1; i < FOUR_SEQUENCE.length - 1; i++) {
      for (int j = 0; j < FOUR_SEQUENCE[i].length; j++) {
        FOUR_SEQUENCE[i][j] = (i + 1 + j) % A_TO_K;
      }
    }
    FOUR_SEQUENCE[0] = new int[] { -1, 2, 3, 4 };
    FOUR_SEQUENCE[FOUR_SEQUENCE.length - 1] = new int[] { 12, 0, 1, -1 };
    FIVE_SEQUENCE = new int[A_TO_K - 2][5];
    for (int i = 1; i < FIVE_SEQUENCE.length - 1; i++) {
      for (int j = 0; j < FIVE_SEQUENCE[i].length; j++) {
        FIVE_SEQUENCE[i][j] = (i + 1 + j) % A_TO_K;
      }
    }
    FIVE_SEQUENCE[0] = new int[] { -1, 2, 3, 4, 5 };
    FIVE_SEQUENCE[FIVE_SEQUENCE.length - 1] = new int[] { 11, 12, 0, 1, -1 };
  }
  
  /**
   * Returns copies ordered by getNumberStrength ascending, ignoring round order, with the lower
   * suit first on ties. A joker carrying a fake is ranked as that fake; a joker without one is
   * swapped past every numbered card and ends up last. The bubble sort stops after a pass with no
   * swap.
   */
  public Card[] sort(Card[] baseCards) {
    Card[] cards = new Card[baseCards.length];
    for (int i = 0; i < cards.length; i++) {
      if (baseCards[i] != null) {
        cards[i] = new Card(baseCards[i]);
      }
    }
    
    boolean isCont = true;
    for (int n = cards.length - 1; 0 < n && isCont; n--) {
      isCont = false;
      for (int i = 0; i < n; i++) {
        Card card1 = cards[i];
        // The comparison uses the fake, but the swap moves the joker itself.
        if (cards[i].isJoker() && cards[i].fake != null) {
          card1 = cards[i].fake;
        }
        Card card2 = cards[i + 1];
        if (cards[i + 1].isJoker() && cards[i + 1].fake != null) {
          card2 = cards[i + 1].fake;
        }
        // A bare joker on the right is never moved left, which keeps jokers without fakes at the
        // tail.
        if (card2 != null && !card2.isJoker()) {
          if (card1 == null) {
            card1 = cards[i + 1];
            isCont = true;
          } else {
            int stronger = stronger(card1, card2, false);
            // Swap when the left card is a bare joker, ranks higher, or ties with a higher suit.
            // E.g. number 0 (strength 11) before number 5 (strength 3): stronger gives 8, so they
            // swap.
            if (card1.isJoker() || (0 < stronger) || (stronger == 0 && card2.suit < card1.suit)) {
              Card tmp = cards[i];
              cards[i] = cards[i + 1];
              cards[i + 1] = tmp;
              isCont = true;
            }
          }
        }
      }
    }
    
    return cards;
  }
  /**
   * Lists every combination from the hand that may be played now. Each size from one to five is
   * enumerated, and jokers are replaced by fresh joker cards. Each set is classed as same-number
   * or, failing that, as every run reading getSequences finds. On a free field all groups are
   * returned, larger sizes first; otherwise only the group of the current discard type is
   * returned, filtered by judge without changing state.
   */
  public CardCombination[] getValidDiscardCombinationAll(Card[] cards) {
    Card[] lastDiscarded = state_.getLastDiscarded();
    // After two jokers played together, no play is offered.
    if (lastDiscarded != null && lastDiscarded.length == 2 && lastDiscarded[0].isJoker() && lastDiscarded[1].isJoker()) {
      return new CardCombination[] { };
    }
    ArrayList<CardCombination> list = new ArrayList<>();
    ArrayList<CardCombination> singleList = new ArrayList<>();
    ArrayList<CardCombination> pairList   = new ArrayList<>();
    ArrayList<CardCombination> tripleList = new ArrayList<>();
    ArrayList<CardCombination> fourList   = new ArrayList<>();
    ArrayList<CardCombination> fiveList   = new ArrayList<>();
    ArrayList<CardCombination> tripleSeqList = new ArrayList<>();
    ArrayList<CardCombination> fourSeqList   = new ArrayList<>();
    ArrayList<CardCombination> fiveSeqList   = new ArrayList<>();
    // 単体
    for (int i = 0; i < cards.length; i++) {
      // Singles are added without checking; on a free field any one card is playable.
      singleList.add(new CardCombination(new Card[] { cards[i] }, CardType.SINGLE));
    }
    // ペア
    Combination<Card> pairCombi = new Combination<>(cards, 2);
    while (pairCombi.hasNext()) {
      Object[] obj = pairCombi.next();
      Card[] pair = new Card[2];
      int jokerNum = 0;
      for (int i = 0; i < pair.length; i++) {
        pair[i] = (Card)obj[i];
        if (pair[i].isJoker()) {
          // Numbering the fresh jokers 1 and 2 keeps two jokers in one set distinct, and
          // isSameNumber then sets fakes on these new cards rather than on the hand's cards.
          pair[i] = new Card(Card.JOKER_SUIT, ++jokerNum);
        }
      }
      // Besides testing, isSameNumber gives each joker a fake with the shared number, which sort
      // then ranks by.
      if (isSameNumber(pair)) {
        pairList.add(new CardCombination(sort(pair), CardType.PAIR));
      }
    }
    // スリーカード
    Combination<Card> tripleCombi = new Combination<>(cards, 3);
    while (tripleCombi.hasNext()) {
      Object[] obj = tripleCombi.next();
      Card[] triple = new Card[3];
      int jokerNum = 0;
      for (int i = 0; i < triple.length; i++) {
        triple[i] = (Card)obj[i];
        if (triple[i].isJoker()) {
          triple[i] = new Card(Card.JOKER_SUIT, ++jokerNum);
        }
      }
      if (isSameNumber(triple)) {
        tripleList.add(new CardCombination(sort(triple), CardType.TRIPLE));
      } else if (isSequence(triple)) {
        CardCombination[] sequences = getSequences(triple);
        for (int i = 0; i < sequences.length; i++) {
          tripleSeqList.add(sequences[i]);
        }
      }
    }
    // フォーカード
    Combination<Card> fourCombi = new Combination<>(cards, 4);
    while (fourCombi.hasNext()) {
      Object[] obj = fourCombi.next();
      Card[] four = new Card[4];
      int jokerNum = 0;
      for (int i = 0; i < four.length; i++) {
        four[i] = (Card)obj[i];
        if (four[i].isJoker()) {
          four[i] = new Card(Card.JOKER_SUIT, ++jokerNum);
        }
      }
      if (isSameNumber(four)) {
        fourList.add(new CardCombination(sort(four), CardType.FOUR_CARD));
      } else if (isSequence(four)) {
        CardCombination[] sequences = getSequences(four);
        for (int i = 0; i < sequences.length; i++) {
          fourSeqList.add(sequences[i]);
        }
      }
    }
    Combination<Card> fiveCombi = new Combination<>(cards, 5);
    while (fiveCombi.hasNext()) {
      Object[] obj = fiveCombi.next();
      Card[] five = new Card[5];
      int jokerNum = 0;
      for (int i = 0; i < five.length; i++) {
        five[i] = (Card)obj[i];
        if (five[i].isJoker()) {
          five[i] = new Card(Card.JOKER_SUIT, ++jokerNum);
        }
      }
      if (isSameNumber(five)) {
        fiveList.add(new CardCombination(sort(five), CardType.FIVE_CARD));
      } else if (isSequence(five)) {
        CardCombination[] sequences = getSequences(five);
        for (int i = 0; i < sequences.length; i++) {
          fiveSeqList.add(sequences[i]);
        }
      }
    }
    // Largest sizes come first, with runs before same-number groups of equal size.
    if (state_.getDiscardType() == CardType.FREE) {
      list.addAll(fiveSeqList);
      list.addAll(fiveList);
      list.addAll(fourSeqList);
      list.addAll(fourList);
      list.addAll(tripleSeqList);
      list.addAll(tripleList);
      list.addAll(pairList);
      list.addAll(singleList);
    } else {
      ArrayList<CardCombination> targetList = null;
      switch (state_.getDiscardType()) {
        case SINGLE:
          targetList = singleList;
          break;
        case PAIR:
          targetList = pairList;
          break;
        case TRIPLE:
          targetList = tripleList;
          break;
        case FOUR_CARD:
          targetList = fourList;
          break;
        case FIVE_CARD:
          targetList = fiveList;
          break;
        case SEQ_TRIPLE:
          targetList = tripleSeqList;
          break;
        case SEQ_FOUR:
          targetList = fourSeqList;
          break;
        case SEQ_FIVE:
          targetList = fiveSeqList;
          break;
      }
      // judge with no hand and changeState false only checks the follow rules and calls no setter
      // on state_.
      for (int i = 0; i < targetList.size(); i++) {
        if (judge(targetList.get(i).getCards(), null, false)) {
          list.add(targetList.get(i));
        }
      }
    }
    
    return list.toArray(new CardCombination[list.size()]);
  }
  
  /**
   * Returns the readings of a chosen set of cards that judge accepts now. One or two cards give at
   * most one SINGLE or PAIR. Without jokers a set has one reading: a run if getSequences finds
   * one, else a same-number type by size. With jokers every possible reading is gathered:
   * same-number, the two-jokers triple and each run. Those judge rejects are then dropped.
   */
  public CardCombination[] getValidCombination(Card[] cards) {
    if (cards.length <= 2) {
      // judge rejects two cards of different numbers under every discard type, since no run is
      // shorter than three.
      if (!judge(sort(cards), null, false)) {
        return new CardCombination[] { };
      }
      CardCombination[] ret = new CardCombination[1];
      ret[0] = new CardCombination(sort(cards), cards.length == 1 ? CardType.SINGLE : CardType.PAIR);
      return ret;
    }
    Card[] jokers = Card.jokers(cards);
    for (int i = 0; i < jokers.length; i++) {
      jokers[i] = new Card(jokers[i]);
    }
    if (jokers.length == 0) {
      Card[] sorted = sort(cards);
      if (!judge(sorted, null, false)) {
        return new CardCombination[] { };
      }
      CardCombination[] ret = new CardCombination[1];
      // Lengths outside three to five keep TRIPLE.
      CardType type = CardType.TRIPLE;
      if (isSequence(sorted)) {
        if (cards.length == 3) {
          type = CardType.SEQ_TRIPLE;
        } else if (cards.length == 4) {
          type = CardType.SEQ_FOUR;
        } else if (cards.length == 5) {
          type = CardType.SEQ_FIVE;
        }
      } else {
        if (cards.length == 3) {
          type = CardType.TRIPLE;
        } else if (cards.length == 4) {
          type = CardType.FOUR_CARD;
        } else if (cards.length == 5) {
          type = CardType.FIVE_CARD;
        }
      }
      ret[0] = new CardCombination(sorted, type);
      return ret;
    }
    Card[] notJokers = sort(Card.notJokers(cards));
    ArrayList<CardCombination> list = new ArrayList<>();
    // ジョーカー２枚を含む３枚はスリーカード扱い
    if (cards.length == 3 && jokers.length == 2) {
      list.add(new CardCombination(sort(cards), CardType.TRIPLE));
    }
    // ジョーカー以外が同じ数の組み合わせ
    if (2 <= notJokers.length) {
      int number = notJokers[0].number;
      boolean areSameNumber = true;
      for (int i = 1; i < notJokers.length; i++) {
        if (notJokers[i].number != number) {
          areSameNumber = false;
          break;
        }
      }
      if (areSameNumber) {
        // Every joker gets a fake with the shared number, using the same suit value 5 as
        // isSameNumber's fakes.
        Card fakeCard = new Card(5, number);
        Card[] sorted = sort(cards);
        for (int i = 0; i < sorted.length; i++) {
          if (sorted[i].isJoker()) {
            sorted[i].fake = fakeCard;
          }
        }
        // Sorts again so the jokers are ranked by their new fakes.
        sorted = sort(sorted);
        if (cards.length == 3) {
          list.add(new CardCombination(sorted, CardType.TRIPLE));
        } else if (cards.length == 4) {
          list.add(new CardCombination(sorted, CardType.FOUR_CARD));
        } else if (cards.length == 5) {
          list.add(new CardCombination(sorted, CardType.FIVE_CARD));
        }
      }
    }
    // 絵柄組み合わせあるか
    int suit = notJokers[0].suit;
    boolean areSameSuit = true;
    for (int i = 1; i < notJokers.length; i++) {
      if (notJokers[i].suit != suit) {
        areSameSuit = false;
        break;
      }
    }
    if (areSameSuit) {
      CardCombination[] sequences = getSequences(cards);
      Collections.addAll(list, sequences);
    }
    // Walks backwards so removing an entry does not shift the ones still to check.
    for (int i = list.size() - 1; 0 <= i; i--) {
      if (!judge(list.get(i).getCards(), null, false)) {
        list.remove(i);
      }
    }
    
    return list.toArray(new CardCombination[list.size()]);
  }
  
  public boolean isCut() {
    return state_.isCut();
  }
  public boolean isCutS3() {
    return state_.isCutS3();
  }
  /**
   * True when the order differs from the saved state, which a play of four or more cards in judge
   * causes; with no saved state, a reversed order counts.
   */
  public boolean isRevolution() {
    return (oldState_ == null && state_.getOrder() == GameState.Order.REVERSE)
        || (oldState_ != null && state_.getOrder() != oldState_.getOrder());
  }
  public boolean isElevenBack() {
    return state_.isElevenBack();
  }
  /**
   * True only when the last changing judge call started the bind, not when it was already in
   * force.
   */
  public boolean isBind() {
    return (oldState_ != null && state_.isBind() && !oldState_.isBind());
  }
  /**
   * Same as isBind, for the down bind.
   */
  public boolean isDownBind() {
    return (oldState_ != null && state_.isDownBind() && !oldState_.isDownBind());
  }
  
  /**
   * Returns whether cards may be played now; with a hand, each card must also be in it. When
   * changeState is true, a legal play updates state_: the discard type on a free field, binds,
   * order reversal, cut flags and the last discard. An illegal play still replaces oldState_.
   * Jokers among the cards may be given fakes by the checks even when changeState is false.
   */
  public boolean judge(Card[] cards, Card[] hand, boolean changeState) {
    if (cards == null) {
      return false;
    }
    if (cards.length == 0) {
      return false;
    }
    for (int i = 0; i < cards.length; i++) {
      if (cards[i] == null) {
        return false;
      }
    }
    if (hand != null) {
      for (int i = 0; i < hand.length; i++) {
        if (hand[i] == null) {
          return false;
        }
      }
      boolean[] used = new boolean[hand.length];
      for (int i = 0; i < cards.length; i++) {
        int j;
        for (j = 0; j < hand.length; j++) {
          // Each played card needs an equal card of the hand that no other played card has taken.
          if (!used[j] && cards[i].equals(hand[j])) {
            used[j] = true;
            break;
          }
        }
        if (j == hand.length) {
          return false;
        }
      }
    }
    // Saved before any change so the is* queries can compare against it.
    if (changeState) {
      oldState_ = new GameState(state_);
    }
    // 初手場の場合
    if (state_.getDiscardType() == CardType.FREE) {
      if (cards.length == 1) {
        if (changeState) {
          state_.setDiscardType(CardType.SINGLE);
        }
      } else if (isSameNumber(cards)) {
        if (changeState) {
          if (cards.length == 2) {
            state_.setDiscardType(CardType.PAIR);
          } else if (cards.length == 3) {
            state_.setDiscardType(CardType.TRIPLE);
          } else if (cards.length == 4) {
            state_.setDiscardType(CardType.FOUR_CARD);
          } else if (cards.length == 5) {
            state_.setDiscardType(CardType.FIVE_CARD);
          }
        }
      } else if (isSequence(cards)) {
        if (changeState) {
          if (cards.length == 3) {
            state_.setDiscardType(CardType.SEQ_TRIPLE);
          } else if (cards.length == 4) {
            state_.setDiscardType(CardType.SEQ_FOUR);
          } else if (cards.length == 5) {
            state_.setDiscardType(CardType.SEQ_FIVE);
          }
        }
      } else {
        return false;
      }
    } else {
      // Otherwise the play must have the size of the discard type and follow the last discard by
      // that type's rule.
      switch (state_.getDiscardType()) {
        case SINGLE:
          if (cards.length != 1|| !isSingleFollows(cards, changeState)) {
            return false;
          }
          break;
        case PAIR:
          if (cards.length != 2 || !isSameNumberFollows(cards, changeState)) {
            return false;
          }
          break;
        case TRIPLE:
          if (cards.length != 3 || !isSameNumberFollows(cards, changeState)) {
            return false;
          }
          break;
        case FOUR_CARD:
          if (cards.length != 4 || !isSameNumberFollows(cards, changeState)) {
            return false;
          }
          break;
        case FIVE_CARD:
          if (cards.length != 5 || !isSameNumberFollows(cards, changeState)) {
            return false;
          }
          break;
        case SEQ_TRIPLE:
          if (cards.length != 3 || !isSequenceFollows(cards, changeState)) {
            return false;
          }
          break;
        case SEQ_FOUR:
          if (cards.length != 4 || !isSequenceFollows(cards, changeState)) {
            return false;
          }
          break;
        case SEQ_FIVE:
          if (cards.length != 5 || !isSequenceFollows(cards, changeState)) {
            return false;
          }
          break;
      }
    }
    
    if (changeState) {
      // ４枚以上なら順序逆転
      if (4 <= cards.length) {
        state_.reverseOrder();
      }
      // 単体の場合は直前に出されたカードとの強さの差を求める
      int strength = 99;
      if (cards.length == 1 && state_.getLastDiscarded() != null) {
        strength = stronger(cards[0], state_.getLastDiscarded()[0], true);
      }
      // The checks run in order, so a play holding number 7 sets only the cut even if it also
      // holds number 10. includesNumber also counts jokers' fakes and the run positions jokers
      // fill.
      if (includesNumber(7, cards)) {
        state_.setCut(true);
      } else if (strength == OVER_JOKER_STRENGTH || strength == -1 * OVER_JOKER_STRENGTH) {
        state_.setCutS3(true);
      } else if (includesNumber(10, cards)) {
        // Number 10 flips the round order that stronger uses and sets the eleven-back flag.
        state_.reverseRoundOrder();
        state_.setElevenBack(true);
      }
      // Stored last, after the strength was compared with the previous discard.
      state_.setLastDiscarded(cards);
    }
    
    return true;
  }
  
  /**
   * 単体カードの場合
   */
  private boolean isSingleFollows(Card[] cards, boolean changeState) {
    Card[] discarded = state_.getLastDiscarded();
    if (discarded[0].isJoker() && isS3(cards[0])) {
      return true;
    }
    // Binds start only when none is in force and both cards are numbered cards of one suit.
    boolean canBind = !state_.isBind() && !state_.isDownBind();
    if (cards[0].isJoker() || discarded[0].isJoker() || cards[0].suit != discarded[0].suit) {
      canBind = false;
    }
    int diff = stronger(cards[0], discarded[0], true);
    if (diff == 0) {
      return false;
    } else if (diff == -1 && cards[0].suit == discarded[0].suit) {
      if (canBind && changeState) {
        state_.setDownBind(true, new int[] { cards[0].suit });
      }
      return true;
    } else if (0 < diff) {
      if (canBind && changeState) {
        state_.setBind(true, new int[] { cards[0].suit });
      }
      int[] bindSuits = state_.getBindSuits();
      
      // A joker passes any bind.
      return bindSuits == null || cards[0].isJoker() || bindSuits[0] == cards[0].suit;
    }
    
    return false;
  }
  
  /**
   * 同数カードの場合
   */
  private boolean isSameNumberFollows(Card[] cards, boolean changeState) {
    if (!isSameNumber(cards)) {
      return false;
    }
    // When every card is a joker, the play is accepted without comparing strength.
    if (Card.notJokers(cards).length == 0) {
      return true;
    }
    boolean canBind = !state_.isBind() && !state_.isDownBind();
    Card[] lastDiscarded = state_.getLastDiscarded();
    if (Card.jokers(lastDiscarded).length != 0 || Card.jokers(cards).length != 0) {
      canBind = false;
    }
    
    // Collects the distinct suits 0 to 3 of the last discard in ascending order. If their count
    // differs from the play's size, the list is emptied, and areSameSuitSameNumber then rejects
    // any match against it.
    int[] suits = new int[] { 0, 1, 2, 3 };
    ArrayList<Integer> suitList = new ArrayList<>();
    for (int i = 0; i < suits.length; i++) {
      for (int j = 0; j < lastDiscarded.length; j++) {
        if (lastDiscarded[j].suit == suits[i]) {
          suitList.add(suits[i]);
          break;
        }
      }
    }
    if (suitList.size() != cards.length) {
      suitList.clear();
    }
    int[] discardedSuits = new int[suitList.size()];
    for (int i = 0; i < discardedSuits.length; i++) {
      discardedSuits[i] = suitList.get(i);
    }
    
    Card discardedCard = null;
    for (int i = 0; i < lastDiscarded.length; i++) {
      if (!lastDiscarded[i].isJoker()) {
        discardedCard = lastDiscarded[i];
        break;
      }
    }
    // Nothing follows a play of jokers alone.
    if (discardedCard == null) {
      return false;
    }
    Card card = null;
    for (int i = 0; i < cards.length; i++) {
      if (!cards[i].isJoker()) {
        card = cards[i];
        break;
      }
    }
    // Only the first numbered card of each set is compared, since isSameNumber already made all
    // numbered cards of the play equal.
    int diff = stronger(card, discardedCard, true);
    if (diff == -1) {
      if (canBind && areSameSuitSameNumber(cards, discardedSuits)) {
        if (changeState) {
          state_.setDownBind(true, discardedSuits);
        }
        return true;
      } else {
        int[] bindSuits = state_.getBindSuits();
        if (bindSuits == null) {
          // With no bind and no usable suits from the last discard, a one-step-down play cannot
          // match suits.
          if (discardedSuits.length == 0) {
            return false;
          } else {
            bindSuits = discardedSuits;
          }
        }
        return areSameSuitSameNumber(cards, bindSuits);
      }
    } else if (0 < diff) {
      if (canBind && areSameSuitSameNumber(cards, discardedSuits)) {
        if (changeState) {
          state_.setBind(true, discardedSuits);
        }
        return true;
      } else {
        int[] bindSuits = state_.getBindSuits();
        if (bindSuits == null) {
          // A stronger play with no bind needs no suit match.
          return true;
        } else {
          return areSameSuitSameNumber(cards, bindSuits);
        }
      }
    }
    
    return false;
  }
  
  /**
   * Checks that the play covers exactly the given suits, letting each joker stand for one missing
   * suit, then gives those jokers a fake of the missing suit and the play's number. E.g. suits {0,
   * 2} and a play of suit 0 plus a joker: suit 2 is missing, so the joker is used and gets a fake
   * of suit 2. The fakes are set even when the caller is only checking.
   */
  private boolean areSameSuitSameNumber(Card[] cards, int[] suits) {
    if (suits.length != cards.length) {
      return false;
    }
    int jokerNum = Card.jokers(cards).length;
    Card[] notJokers = Card.notJokers(cards);
    boolean[] matchSuits = new boolean[suits.length];
    for (int i = 0; i < suits.length; i++) {
      int j = 0;
      for (j = 0; j < notJokers.length; j++) {
        if (suits[i] == notJokers[j].suit) {
          break;
        }
      }
      if (j == notJokers.length) {
        if (0 < jokerNum) {
          --jokerNum;
        } else {
          return false;
        }
      } else {
        matchSuits[i] = true;
      }
    }
    int jokerIndex = 0;
    for (int i = 0; i < matchSuits.length; i++) {
      // ジョーカーならfakeにカードを設定
      if (!matchSuits[i]) {
        // jokerIndex moves past each joker used, so each missing suit goes to a different joker.
        for (int j = jokerIndex; j < cards.length; j++) {
          if (cards[j].isJoker()) {
            cards[j].fake = new Card(suits[i], notJokers[0].number);
            jokerIndex = j + 1;
            break;
          }
        }
        
      }
    }
    
    return true;
  }
  
  /**
   * 連番カードの場合
   */
  private boolean isSequenceFollows(Card[] cards, boolean changeState) {
    if (!isSequence(cards)) {
      return false;
    }
    
    Card[] discardedCards = state_.getLastDiscarded();
    
    // Unlike singles, jokers here do not stop a bind; only different suits or an existing bind do.
    boolean canBind = !state_.isBind() && !state_.isDownBind();
    
    Card card = null;
    for (int i = 0; i < cards.length; i++) {
      if (!cards[i].isJoker()) {
        card = cards[i];
        break;
      }
    }
    Card discardedCard = null;
    for (int i = 0; i < discardedCards.length; i++) {
      if (!discardedCards[i].isJoker()) {
        discardedCard = discardedCards[i];
        break;
      }
    }
    
    if (card.suit != discardedCard.suit) {
      canBind = false;
    }
    
    int[][] checker = null;
    if (cards.length == 3) {
      checker = THREE_SEQUENCE;
    } else if (cards.length == 4) {
      checker = FOUR_SEQUENCE;
    } else if (cards.length == 5) {
      checker = FIVE_SEQUENCE;
    } else {
      return false;
    }
    
    // E.g. 3, 4 and a joker in that order fail rows 0 and 1 and fit row 2 {3, 4, 5}, so strength
    // is 2.
    int strength = -1;
    for (int i = 0; i < checker.length; i++) {
      int j = 0;
      for (j = 0; j < cards.length; j++) {
        if (!cards[j].isJoker() && cards[j].number != checker[i][j]) {
          break;
        }
      }
      if (j == cards.length) {
        strength = i;
        break;
      }
    }
    if (strength == -1) {
      return false;
    }
    
    int discardedStrength = -1;
    for (int i = 0; i < checker.length; i++) {
      int j = 0;
      for (j = 0; j < discardedCards.length; j++) {
        if (!discardedCards[j].isJoker() && discardedCards[j].number != checker[i][j]) {
          break;
        }
      }
      if (j == discardedCards.length) {
        discardedStrength = i;
        break;
      }
    }
    if (discardedStrength == -1) {
      return false;
    }
    
    // Compared in round order, so a reversed round order makes lower rows the stronger ones.
    GameState.Order order = state_.getRoundOrder();
    if ((order == GameState.Order.NORMAL && strength - discardedStrength == -1 * cards.length)
        || (order == GameState.Order.REVERSE && strength - discardedStrength == cards.length)) {
      if (card.suit == discardedCard.suit) {
        if (canBind && changeState) {
          state_.setDownBind(true, new int[] { card.suit });
        }
        return true;
      }
    } else if ((order == GameState.Order.NORMAL && discardedStrength < strength)
        || (order == GameState.Order.REVERSE && strength < discardedStrength)) {
      if (canBind && changeState) {
        state_.setBind(true, new int[] { card.suit });
      }
      int[] bindSuits = state_.getBindSuits();
      if (bindSuits == null) {
        return true;
      } else {
        return card.suit == bindSuits[0];
      }
    }
    
    return false;
  }
  
  /**
   * 指定された数のカードが含まれているか
   */
  private boolean includesNumber(int number, Card[] cards) {
    for (int i = 0; i < cards.length; i++) {
      if (cards[i].isJoker()) {
        if (cards[i].fake != null && cards[i].fake.number == number) {
          return true;
        }
      } else {
        if (cards[i].number == number) {
          return true;
        }
      }
    }
    // ジョーカーを除外して先頭のカードから連番になってるカードの場合もチェック
    if (cards.length < 3) {
      return false;
    }
    int notJoker = -1;
    for (int i = 0; i < cards.length; i++) {
      if (!cards[i].isJoker()) {
        notJoker = i;
        break;
      }
    }
    if (notJoker != -1) {
      int baseNumber = cards[notJoker].number;
      for (int i = notJoker + 1; i < cards.length; i++) {
        if (cards[i].isJoker()) {
          if (baseNumber + (i - notJoker) == number) {
            if (cards[i].fake == null || cards[i].fake.number == number) {
              return true;
            }
          }
        }
      }
      for (int i = notJoker - 1; 0 <= i; i--) {
        if (cards[i].isJoker()) {
          if (baseNumber - (notJoker - i) == number) {
            if (cards[i].fake == null || cards[i].fake.number == number) {
              return true;
            }
          }
        }
      }
    }

    return false;
  }
  
  /**
   * Returns every way the same-suit cards form a run of three to five, one result per table row
   * they fit. Every numbered card must take a distinct slot of the row, and the jokers must fill
   * exactly the rest. Each result holds new cards in row order; a joker takes its slot's number as
   * a fake, except in a -1 slot. Duplicate numbers never fit, as they match only one slot.
   */
  public CardCombination[] getSequences(Card[] cards) {
    if (cards == null || cards.length < 3 || !areSameSuit(cards)) {
      return new CardCombination[] { };
    }

    ArrayList<CardCombination> list = new ArrayList<>();
    Card[] jokers = Card.jokers(cards);
    Card[] notJokers = Card.notJokers(cards);
    int[][] checker = null;
    CardType type = null;
    if (cards.length == 3) {
      checker = THREE_SEQUENCE;
      type = CardType.SEQ_TRIPLE;
    } else if (cards.length == 4) {
      checker = FOUR_SEQUENCE;
      type = CardType.SEQ_FOUR;
    } else if (cards.length == 5) {
      checker = FIVE_SEQUENCE;
      type = CardType.SEQ_FIVE;
    } else {
      return new CardCombination[] { };
    }
    int suit = notJokers[0].suit;

    for (int i = 0; i < checker.length; i++) {
      boolean[] match = new boolean[checker[i].length];
      int numberOfMatch = 0;
      for (int j = 0; j < checker[i].length; j++) {
        for (int k = 0; k < notJokers.length; k++) {
          if (checker[i][j] == notJokers[k].number) {
            match[j] = true;
            numberOfMatch++;
            break;
          }
        }
      }
      // E.g. same-suit 3, 4 and a joker fit row 1 {2, 3, 4} and row 2 {3, 4, 5}, giving two runs
      // with the joker as 2 or as 5.
      if (numberOfMatch == notJokers.length && cards.length - numberOfMatch == jokers.length) {
        Card[] seq = new Card[cards.length];
        int jokerNum = 0;
        for (int j = 0; j < match.length; j++) {
          if (match[j]) {
            seq[j] = new Card(suit, checker[i][j]);
          } else {
            seq[j] = new Card(Card.JOKER_SUIT, jokerNum++);
            if (checker[i][j] != -1) {
              seq[j].fake = new Card(suit, checker[i][j]);
            }
          }
        }
        list.add(new CardCombination(seq, type));
      }
    }
    
    return list.toArray(new CardCombination[list.size()]);
  }
  
  /**
   * Only numbered cards are compared; jokers take any suit.
   */
  private boolean areSameSuit(Card[] cards) {
    Card[] noJoker = Card.notJokers(cards);
    int suit = noJoker[0].suit;
    for (int i = 1; i < noJoker.length; i++) {
      if (noJoker[i].suit != suit) {
        return false;
      }
    }

    return true;
  }
  
  /**
   * Returns true for two or more cards whose numbered cards share one number and whose jokers have
   * no fake or a fake of that number; all-joker sets pass. On success every joker in the array
   * gets one shared fake with that number, changing the caller's cards.
   */
  private boolean isSameNumber(Card[] cards) {
    if (cards.length < 2) {
      return false;
    }
    Card[] notJokers = Card.notJokers(cards);
    if (notJokers.length == 0) { // ジョーカーだけ
      return true;
    }
    int number = notJokers[0].number;
    for (int i = 1; i < notJokers.length; i++) {
      if (notJokers[i].number != number) {
        return false;
      }
    }
    Card[] jokers = Card.jokers(cards);
    for (int i = 0; i < jokers.length; i++) {
      if (jokers[i].fake != null && jokers[i].fake.number != number) {
        return false;
      }
    }
    Card fake = new Card(5, notJokers[0].number);
    for (int i = 0; i < cards.length; i++) {
      if (cards[i].isJoker()) {
        cards[i].fake = fake;
      }
    }
    
    return true;
  }
  
  private boolean isSequence(Card[] cards) {
    return getSequences(cards).length != 0;
  }
  
  /**
   * The S3 card is suit 0, number 2, which has the lowest strength in getNumberStrength.
   */
  public boolean isS3(Card card) {
    return card.suit == 0 && card.number == 2;
  }
  
  /**
   * Positive when card1 is stronger. Jokers tie each other. A joker as card1 gives 13 against any
   * numbered card; as card2 it gives -13, unless card1 is the S3 card, which gives 15. Otherwise
   * the result is the getNumberStrength difference, negated under a reversed round order when
   * calcOrder is true; e.g. number 1 against number 2 gives 12, or -12 reversed.
   */
  public int stronger(Card card1, Card card2, boolean calcOrder) {
    if (card1.isJoker()) {
      if (card2.isJoker()) {
        return 0;
      } else {
        return JOKER_STRENGTH;
      }
    } else if (card2.isJoker()) {
      if (isS3(card1)) {
        return OVER_JOKER_STRENGTH;
      } else {
        return -1 * JOKER_STRENGTH;
      }
    }
    int diff = getNumberStrength(card1) - getNumberStrength(card2);
    // 通常の順序とカードの強さが異なる場合
    if (calcOrder && state_.getRoundOrder() == GameState.Order.REVERSE) {
      diff *= -1;
    }
    
    return diff;
  }
  
  /**
   * Ranks numbers 2 up to 12, then 0 and 1, as strengths 0 to 12; jokers get 13 and any other
   * number gets -1. E.g. number 0 has strength 11.
   */
  public int getNumberStrength(Card card) {
    if (card.isJoker()) {
      return JOKER_STRENGTH;
    }
    int[] strength = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 1 };
    for (int i = 0; i < strength.length; i++) {
      if (strength[i] == card.number) {
        return i;
      }
    }
    
    return -1;
  }
  
  /**
   * ジョーカーまたは数7のカードだけか
   */
  public boolean areAllCannotWinCards(Card[] cards) {
    for (int i = 0; i < cards.length; i++) {
      if (!cards[i].isJoker() && cards[i].number != 7) {
        return false;
      }
    }
    
    return true;
  }
  /**
   * True when no card on its own passes isLastDiscardableCards, so also true for an empty array.
   */
  public boolean areAllCannotWinCardsWithOrder(Card[] cards) {
    for (int i = 0; i < cards.length; i++) {
      if (isLastDiscardableCards(new Card[] { cards[i] })) {
        return false;
      }
    }
    
    return true;
  }
  /**
   * False for any joker, any number 7, number 1 in NORMAL order and number 2 in REVERSE. It reads
   * getOrder, which plays of four or more cards reverse, not the round order that stronger uses.
   */
  public boolean isLastDiscardableCards(Card[] cards) {
    if (includesNumber(7, cards) || Card.jokers(cards).length != 0) {
      return false;
    }
    GameState.Order order = state_.getOrder();
    if (order == GameState.Order.NORMAL && includesNumber(1, cards)) {
      return false;
    } else if (order == GameState.Order.REVERSE && includesNumber(2, cards)) {
      return false;
    }
    
    return true;
  }

}
