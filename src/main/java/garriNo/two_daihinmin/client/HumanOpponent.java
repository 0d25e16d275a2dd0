/*
 * Stands in for a remote player: events aimed at it are forwarded through Client to its group, and
 * it takes no local action because the remote side moves on its own.
 */
package garriNo.two_daihinmin.client;

import garriNo.common.client.ClientUtilities;
import garriNo.two_daihinmin.Card;

/**
 * 1対1 大貧民 Onlineの対戦者のクラス
 */
public class HumanOpponent extends Opponent
{
	private Client client_;
	private String groupId_;
	
	HumanOpponent(Client client, String groupId, String userId, String name)
	{
		super(userId, name);
		client_ = client;
		groupId_ = groupId;
	}
	
	void reset()
	{
		super.reset();
	}
	
	public void receiveDeal(String userId, Card[] cards)
	{
		client_.sendDeal(groupId_, userId, cards);
	}
	
	public void receiveDiscard(Card[] cards)
	{
		// Sent under the local user's id, not this opponent's.
		client_.sendDiscard(groupId_, ClientUtilities.getUserId(), cards);		
	}
	
	public void receivePass()
	{
		client_.sendPass(groupId_);
	}
	
	public void receiveCut(boolean isMyDiscard)
	{
		// OnlineMode中なにもしない
	}

	public void action()
	{
		// なにもしない
	}
}
