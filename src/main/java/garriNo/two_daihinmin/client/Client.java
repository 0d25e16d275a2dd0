/*
 * Client side of this game's messages: each one is a token list joined by Utilities, starting with
 * a command word, then the group id and user id, then card strings. Incoming messages that the
 * common client does not handle are parsed here and passed to AppPanel, and the send methods build
 * the same layout. Discards and passes naming this user are ignored on arrival, since the local
 * side already acted on them.
 */
package garriNo.two_daihinmin.client;

import garriNo.common.Member;
import garriNo.common.Utilities;
import garriNo.common.client.ClientUtilities;
import garriNo.common.client.TwoPlayerGameClient;
import garriNo.two_daihinmin.AppVariables;
import garriNo.two_daihinmin.Card;

public final class Client extends TwoPlayerGameClient {
	private AppPanel panel_;

	Client(AppPanel panel, Member mine) {
		super(AppVariables.AREA_ID, panel, panel, mine);
		panel_ = panel;
	}

	@Override
	protected boolean _analyzeMessage(String message) {
		// Returns true when the message was handled, either by the common client or here; an
		// unknown command or a parse failure prints the message and returns false.
		if(super._analyzeMessage(message)) return true;
		
		try {
			String[] tokens = Utilities.split(message);
			
			if(tokens[0].equals(AppVariables.COM_DEAL)) {
				// Card tokens start at index 3, so a deal of five cards arrives as eight tokens.
				Card[] stockCards = new Card[tokens.length - 3];
				for(int i = 0; i < stockCards.length; i++) {
					stockCards[i] = new Card(tokens[i + 3]);
				}
				//groupId, playerId, stockCards
				panel_.receiveDeal(tokens[1], tokens[2], stockCards);
			} else if(tokens[0].equals(AppVariables.COM_DISCARD)) {
				if(tokens[2].equals(ClientUtilities.getUserId())) {
					//自分自身に発行されたものを無視
					return true;
				}
				Card[] cards = new Card[tokens.length - 3];
				for(int i = 0; i < cards.length; i++) {
					// A token of the form real:fake sets the card's fake; a token without ':'
					// leaves it unset, and only exactly two parts count.
					String[] cardTokens = tokens[i + 3].split(":");
					cards[i] = new Card(cardTokens[0]);
					if(cardTokens.length == 2) {
						cards[i].fake = new Card(cardTokens[1]);
					}
				}
				//groupId, playerId, cards
				panel_.receiveDiscard(tokens[1], tokens[2], cards);
			} else if(tokens[0].equals(AppVariables.COM_PASS)) {
				if(tokens[2].equals(ClientUtilities.getUserId())) {
					//自分自身に発行されたものを無視
					return true;
				}
				//groupId, playerId
				panel_.receivePass(tokens[1], tokens[2]);
			} else if(tokens[0].equals(AppVariables.COM_NO_DISCARD_LOSE)) {
				//groupId, playerId
				panel_.receiveNoDiscardLose(tokens[1], tokens[2]);
			} else if(tokens[0].equals(AppVariables.COM_CANNOT_WIN_LOSE)) {
				//groupId, playerId
				panel_.receiveCannotWinLose(tokens[1], tokens[2]);
			} else {
				System.out.println("Client error occurs at: " + message);
				return false;
			}
		} catch (Exception e) {
			System.out.println("Client error occurs at: " + message);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	void sendDeal(String groupId, String userId, Card[] cards) {
		// Builds the layout that the parser above reads: command, group, user, then one token per
		// card.
		String[] commands = new String[3 + cards.length];
		commands[0] = AppVariables.COM_DEAL;
		commands[1] = groupId;
		commands[2] = userId;
		for(int i = 0; i < cards.length; i++) {
			commands[i + 3] = cards[i].toString();
		}
		send(Utilities.join(commands));
	}
	
	void sendDiscard(String groupId, String userId, Card[] cards) {
		String[] commands = new String[3 + cards.length];
		commands[0] = AppVariables.COM_DISCARD;
		commands[1] = groupId;
		commands[2] = userId;
		for(int i = 0; i < cards.length; i++) {
			commands[i + 3] = cards[i].toString();
			if(cards[i].fake != null) {
				// The fake card goes after ':' so that the receiver's split on ':' restores it.
				commands[i + 3] += ":" + cards[i].fake.toString();
			}
		}
		send(Utilities.join(commands));
	}

	void sendPass(String groupId) {
		// Pass and no-discard-loss notices name this client's own member as the user.
		send(Utilities.join(new String[]{AppVariables.COM_PASS, groupId, getMember().getUserId(), }));
	}

	void sendNoDiscardLose(String groupId) {
		send(Utilities.join(new String[]{AppVariables.COM_NO_DISCARD_LOSE, groupId, getMember().getUserId(), }));
	}
}
