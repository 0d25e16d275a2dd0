/*
 * Stand-in for the game's server, which is not here and is not rebuilt: a plain server that lets
 * the lobby and the online games run. It keeps the connected members, the groups they are in,
 * each group's chat log and the scores; it answers the lobby's requests and passes every other
 * message of a group to all the members of that group, the sender too.
 */
package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import garriNo.common.Utilities;
import garriNo.common.client.CommonClient;

public class GameServer {
	private static final String LOBBY = Utilities.getDefaultInitialGroupId();
	
	private final ServerSocket serverSocket_;
	/** userId → its connection, in the order they logged in. */
	private final LinkedHashMap<String, Connection> members_ = new LinkedHashMap<String, Connection>();
	/** groupId → its members' user ids, in the order they entered. */
	private final LinkedHashMap<String, LinkedHashSet<String>> groups_ = new LinkedHashMap<String, LinkedHashSet<String>>();
	/** groupId → its chat lines, each the tokens of a Chat message. */
	private final LinkedHashMap<String, ArrayList<String>> logs_ = new LinkedHashMap<String, ArrayList<String>>();
	/** userId → name, wins, losses. */
	private final LinkedHashMap<String, String[]> scores_ = new LinkedHashMap<String, String[]>();
	
	/**
	 * Listens where the settings garriNo.server.host and garriNo.server.port say: this machine
	 * and the default port unless set.
	 */
	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(System.getProperty(CommonClient.HOST_PROPERTY, "localhost"),
			Integer.getInteger(CommonClient.PORT_PROPERTY, CommonClient.DEFAULT_PORT));
		System.out.println("GameServer listening on " + server.getPort());
		server.run();
	}
	
	public GameServer(String host, int port) throws IOException {
		serverSocket_ = new ServerSocket(port, 50, InetAddress.getByName(host));
	}
	
	public int getPort() {
		return serverSocket_.getLocalPort();
	}
	
	/**
	 * Accepts connections until close.
	 */
	public void run() {
		try {
			while(true) {
				final Connection connection = new Connection(serverSocket_.accept());
				Thread thread = new Thread(connection::serve, "server-connection");
				thread.setDaemon(true);
				thread.start();
			}
		} catch(IOException e) {
			// Closed.
		}
	}
	
	public void close() throws IOException {
		serverSocket_.close();
	}
	
	private final class Connection {
		private final Socket socket_;
		private final PrintWriter writer_;
		private String userId_;
		private String name_;
		
		Connection(Socket socket) throws IOException {
			socket_ = socket;
			writer_ = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		}
		
		void send(String... tokens) {
			writer_.println(Utilities.join(tokens));
		}
		
		void serve() {
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(socket_.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while((line = reader.readLine()) != null) {
					handle(this, Utilities.split(line), line);
				}
			} catch(IOException e) {
				// The member is gone.
			}
			logout(this);
		}
	}
	
	private synchronized void handle(Connection from, String[] tokens, String line) {
		switch(tokens[0]) {
		case "Login":
			from.userId_ = tokens[1];
			from.name_ = tokens[2];
			members_.put(from.userId_, from);
			sendAccessNum();
			break;
		case "Enter":
			enter(from.userId_, tokens[1]);
			break;
		case "Leave":
			leave(from.userId_, tokens[1]);
			sendWaitList(null);
			break;
		case "MemberInfo":
			from.send(memberInfo(tokens[1]));
			break;
		case "MessageLog":
			for(String chat : logs_.getOrDefault(tokens[1], new ArrayList<String>())) {
				from.writer_.println(chat);
			}
			break;
		case "WaitList":
			sendWaitList(from);
			break;
		case "Chat":
			// groupId, toUserId, text → groupId, userId, name, text
			String chat = Utilities.join(new String[] { "Chat", tokens[1], from.userId_, from.name_, tokens[3] });
			if(tokens[2].length() == 0) {
				logs_.computeIfAbsent(tokens[1], k -> new ArrayList<String>()).add(chat);
				sendToGroup(tokens[1], chat);
			} else {
				from.writer_.println(chat);
				Connection to = members_.get(tokens[2]);
				if(to != null && to != from) {
					to.writer_.println(chat);
				}
			}
			break;
		case "WinnerAndLoser":
			if(!Boolean.parseBoolean(tokens[3])) {
				score(tokens[1], 1);
				score(tokens[2], 2);
			}
			break;
		case "ScoreList":
			ArrayList<String> list = new ArrayList<String>();
			list.add("ScoreList");
			for(Map.Entry<String, String[]> entry : scores_.entrySet()) {
				list.add(entry.getKey());
				for(String s : entry.getValue()) {
					list.add(s);
				}
			}
			from.send(list.toArray(new String[list.size()]));
			break;
		default:
			// A game's message: command, groupId, ...
			sendToGroup(tokens[1], line);
			break;
		}
	}
	
	/**
	 * Into the lobby, or into one room (out of any other). The second member in a room starts
	 * the match there: the one who waited first is the base.
	 */
	private void enter(String userId, String groupId) {
		if(!groupId.equals(LOBBY)) {
			for(String other : groups_.keySet().toArray(new String[0])) {
				if(!other.equals(LOBBY) && !other.equals(groupId)) {
					leave(userId, other);
				}
			}
		}
		LinkedHashSet<String> group = groups_.computeIfAbsent(groupId, k -> new LinkedHashSet<String>());
		if(group.add(userId)) {
			sendToGroup(groupId, memberInfo(groupId));
			if(!groupId.equals(LOBBY) && group.size() == 2) {
				String[] ids = group.toArray(new String[2]);
				sendToGroup(groupId, Utilities.join(new String[] { "Start", groupId, ids[0], ids[1] }));
			}
		}
		sendWaitList(null);
	}
	
	private void leave(String userId, String groupId) {
		LinkedHashSet<String> group = groups_.get(groupId);
		if(group != null && group.remove(userId)) {
			if(group.isEmpty()) {
				groups_.remove(groupId);
				if(!groupId.equals(LOBBY)) {
					logs_.remove(groupId);
				}
			} else {
				sendToGroup(groupId, memberInfo(groupId));
			}
		}
	}
	
	private synchronized void logout(Connection connection) {
		if(connection.userId_ == null || members_.get(connection.userId_) != connection) {
			return;
		}
		for(String groupId : groups_.keySet().toArray(new String[0])) {
			leave(connection.userId_, groupId);
		}
		members_.remove(connection.userId_);
		sendAccessNum();
		sendWaitList(null);
	}
	
	private String memberInfo(String groupId) {
		ArrayList<String> list = new ArrayList<String>();
		list.add("MemberInfo");
		list.add(groupId);
		for(String userId : groups_.getOrDefault(groupId, new LinkedHashSet<String>())) {
			list.add(userId);
			list.add(members_.get(userId).name_);
		}
		return Utilities.join(list.toArray(new String[list.size()]));
	}
	
	/**
	 * Who waits in each room, to one member, or to everyone when to is null.
	 */
	private void sendWaitList(Connection to) {
		ArrayList<String> list = new ArrayList<String>();
		list.add("WaitList");
		for(Map.Entry<String, LinkedHashSet<String>> group : groups_.entrySet()) {
			if(!group.getKey().equals(LOBBY)) {
				for(String userId : group.getValue()) {
					list.add(group.getKey());
					list.add(userId);
					list.add(members_.get(userId).name_);
				}
			}
		}
		String message = Utilities.join(list.toArray(new String[list.size()]));
		for(Connection connection : to == null ? members_.values() : java.util.List.of(to)) {
			connection.writer_.println(message);
		}
	}
	
	private void sendAccessNum() {
		for(Connection connection : members_.values()) {
			connection.send("AccessNum", Integer.toString(members_.size()));
		}
	}
	
	private void sendToGroup(String groupId, String message) {
		for(String userId : groups_.getOrDefault(groupId, new LinkedHashSet<String>())) {
			members_.get(userId).writer_.println(message);
		}
	}
	
	/**
	 * Adds one to the user's wins (index 1) or losses (index 2).
	 */
	private void score(String userId, int index) {
		Connection member = members_.get(userId);
		String[] score = scores_.computeIfAbsent(userId, k -> new String[] { member == null ? userId : member.name_, "0", "0" });
		score[index] = Integer.toString(Integer.parseInt(score[index]) + 1);
	}
}
