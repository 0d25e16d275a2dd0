package garriNo.common.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import garriNo.common.Member;
import garriNo.common.Utilities;
import garriNo.common.client.ui.TwoPlayerGamePanel;

/**
 * The connection to the game's server: one line a message, tokens joined by Utilities.join.
 * Each line read is handed to _analyzeMessage on Swing's thread.
 */
public abstract class CommonClient {
	public static final String HOST_PROPERTY = "garriNo.server.host";
	public static final String PORT_PROPERTY = "garriNo.server.port";
	public static final int DEFAULT_PORT = 10091;
	
	private final TwoPlayerGamePanel panel_;
	private final Member mine_;
	private Socket socket_;
	private PrintWriter writer_;
	
	protected CommonClient(TwoPlayerGamePanel panel, Member mine) {
		panel_ = panel;
		mine_ = mine;
	}
	
	public Member getMember() {
		return mine_;
	}
	
	protected TwoPlayerGamePanel getPanel() {
		return panel_;
	}
	
	/**
	 * Connects to the server the settings name (default this machine) and logs in.
	 */
	public void connect() throws IOException {
		socket_ = new Socket(System.getProperty(HOST_PROPERTY, "localhost"),
			Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
		writer_ = new PrintWriter(socket_.getOutputStream(), true, StandardCharsets.UTF_8);
		final BufferedReader reader = new BufferedReader(
			new InputStreamReader(socket_.getInputStream(), StandardCharsets.UTF_8));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				receive(reader);
			}
		}, "client-reader");
		thread.setDaemon(true);
		thread.start();
		send(Utilities.join(new String[] { "Login", mine_.getUserId(), mine_.getName() }));
	}
	
	private void receive(BufferedReader reader) {
		try {
			String line;
			while((line = reader.readLine()) != null) {
				final String message = line;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						_analyzeMessage(message);
					}
				});
			}
		} catch(IOException e) {
			// The connection is lost; the session ends below.
		}
		if(!socket_.isClosed()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					panel_.appStop(true);
				}
			});
		}
	}
	
	public synchronized void send(String message) {
		if(writer_ != null) {
			writer_.println(message);
		}
	}
	
	public void disconnect() {
		try {
			if(socket_ != null) {
				socket_.close();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles one message from the server.
	 * 
	 * @return true when the message was handled
	 */
	protected abstract boolean _analyzeMessage(String message);
}
