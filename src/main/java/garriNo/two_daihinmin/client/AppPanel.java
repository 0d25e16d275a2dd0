/*
 * Lobby panel for this two-player card game: it builds the Swing layout of room list, member list
 * and chat, creates the Client, and routes game messages from that Client to the GameFrame open
 * for their group. main reads the arguments and shows the panel in a JFrame whose closing goes
 * through appStop. init restores the auto-pass and slow-mode settings from cookies when not run as
 * an application, and appStop writes them back. The background is tiled with three card images
 * loaded on the first paint.
 */
package garriNo.two_daihinmin.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import jp.ne.sk_mine.util.AlphaFilter;
import jp.ne.sk_mine.util.I18N;
import jp.ne.sk_mine.util.ImageFuncs;
import jp.ne.sk_mine.util.ImageLoader;
import jp.ne.sk_mine.util.SoundPlayer;
import jp.ne.sk_mine.util.WindowFuncs;

import garriNo.common.Groups;
import garriNo.common.Utilities;
import garriNo.common.client.ClientUtilities;
import garriNo.common.client.ClientVariables;
import garriNo.common.client.CommonClient;
import garriNo.common.client.LogViewer;
import garriNo.common.client.ui.ChatUi;
import garriNo.common.client.ui.MemberListLabel;
import garriNo.common.client.ui.RoomUi;
import garriNo.common.client.ui.TwoPlayerGameFrame;
import garriNo.common.client.ui.TwoPlayerGamePanel;
import garriNo.two_daihinmin.AppVariables;
import garriNo.two_daihinmin.Card;

public final class AppPanel extends TwoPlayerGamePanel {
	/**
	 * Layout sizes in pixels; chat and bottom panel widths are derived from LIST_WIDTH plus
	 * MEMBER_LIST_WIDTH.
	 */
	private static final int MEMBER_LIST_WIDTH = 200;
	private static final int NORTH_PANEL_HEIGHT = 40;
	private static final int MESSAGE_PANEL_HEIGHT = 115;
	private static final int SOUTH_PANEL_HEIGHT = 220;
	private static final int MEMBER_LIST_HEIGHT = 280;
	private static final int LIST_WIDTH = 580;
	private static final int LIST_HEIGHT = 280;
	private static final int COMPONENT_MARGIN = 4;
	
	private static final Color BACK_COLOR = new Color(0, 200, 0);
	private static final Color EDITOR_BACK_COLOR = new Color(240, 255, 200);
	
	/**
	 * Static, so one setting is shared by every panel and reached through the static accessors;
	 * these defaults hold until init reads cookies.
	 */
	private static boolean isAutoPass__ = true;
	private static boolean isSlowMode__ = false;
	
	private Client client_;
	/**
	 * Card images for the tiled background, loaded and filtered on the first paint and released in
	 * finalize.
	 */
	private Image cardS2Image_;
	private Image cardD3Image_;
	private Image cardBackImage_;

	/**
	 * Starts the lobby in a window: the user id, the name, and optionally the server as
	 * host:port (else the settings garriNo.server.host and garriNo.server.port, or this machine).
	 * The window is built on Swing's thread, since the client hands it messages from the start.
	 */
	public static void main(String[] args) throws Exception {
		ClientUtilities.setUserId(args[0]);
		ClientUtilities.setUserName(args[1]);
		// A third argument is split on ':'; without a port part only the host property is set, and
		// a fourth argument is ignored.
		if(2 < args.length) {
			String[] server = args[2].split(":");
			System.setProperty(CommonClient.HOST_PROPERTY, server[0]);
			if(server.length == 2) {
				System.setProperty(CommonClient.PORT_PROPERTY, server[1]);
			}
		}
		// _initialize later adds the sound resources to this shared player.
		ClientUtilities.setSoundPlayer(new SoundPlayer(new JApplet()));
		SwingUtilities.invokeAndWait(AppPanel::openLobby);
	}
	
	private static void openLobby() {
		// The panel sets the package that the title's message resource lies in.
		final AppPanel panel = new AppPanel();
		final JFrame frame = new JFrame(new I18N(ClientVariables.getMessageResource()).getMessage("title"));
		panel.initCommonSounds();
		// The maintainer disposes the frame, and appStop calls it last, so closing the window
		// stops the panel and saves settings before the frame goes away.
		panel.setMaintainer(new Maintainer() {
			public void resetMain(boolean isSessionInvalid) {
				frame.dispose();
			}
		});
		panel.init();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				panel.appStop(false);
			}
		});
		frame.getContentPane().add(panel);
		frame.pack();
		WindowFuncs.centering(frame);
		frame.setVisible(true);
	}
	
	public AppPanel() {
		// Twenty group ids made from the first group id of this game's area, each paired with a
		// default name.
		super(new Groups(Utilities.makeGroupIds(20, Utilities.getFirstGroupId(AppVariables.AREA_ID)), makeDefaultGroupNames(20)));
		
		setPackageInfo(AppVariables.PACKAGE_NAME);
	}
	
	@Override
	protected CommonClient getNewClient() {
		// The Client gets this panel and the member data from loadMember; it later calls back
		// receiveDeal and the other receive methods below.
		return new Client(this, loadMember());
	}

	@Override
	protected TwoPlayerGameFrame getNewGameFrame(String groupId, final LogViewer logViewer, String opponentUserId
			, boolean isBaseMine) {
		// Both kinds of frame are given client_, which is only set in _initialize, so frames must
		// be created after it has run.
		return new GameFrame(this, client_, groupId, getLogViewer(), opponentUserId, isBaseMine, false);
	}
	
	@Override
	protected TwoPlayerGameFrame getNewGameFrameForComputerMatch() {
		return new GameFrame(this, client_);
	}

	@Override
	protected void _initialize() {
		super._initialize();
		
		// The chat binding and the entry, member and log requests below all target this one
		// default group.
		final String initialGroupId = Utilities.getDefaultInitialGroupId();

		client_ = (Client)getClient();
		// The chat area leaves a margin on each side: 580 + 200 - 8 = 772 wide and 115 - 8 = 107
		// high.
		ChatUi chatUi = new ChatUi(
			this, this, client_
			, initialGroupId, getLogViewer()
			, EDITOR_BACK_COLOR, LIST_WIDTH + MEMBER_LIST_WIDTH - COMPONENT_MARGIN * 2, MESSAGE_PANEL_HEIGHT - COMPONENT_MARGIN * 2);
		setChatUi(chatUi);
		
		//メンバーリスト作成
		setMemberListLabel(new MemberListLabel(MEMBER_LIST_WIDTH, MEMBER_LIST_HEIGHT, BACK_COLOR, "access_members"));
		
		//SoundPlayer作成
		ClientUtilities.getSoundPlayer().addSounds(ClientVariables.getSoundResourceDirectory());
		
		//画面配置
		_setup(chatUi);
		
		//開始
		client_.setChatUi(initialGroupId, chatUi);
		// The chat UI is bound to the group before entering it; then members, a fresh message log
		// and the wait list are requested.
		client_.requestEnter(initialGroupId);
		client_.requestMemberInfo(initialGroupId);
		client_.clearMessageLog(initialGroupId);
		client_.requestMessageLog(initialGroupId);
		
		client_.requestWaitList();
	}
	
	@Override
	public void init() {
		super.init();
		
		// Cookies are used only when not run as a standalone application; a missing key is first
		// written with the current default, so the reads below find a value.
		if(!ClientVariables.isApplication()) {
			if(getCookie() != null) {
				String autoPassKey = getCookieKeyOfAutoPass();
				if(getCookie().get(autoPassKey) == null) {
					getCookie().set(autoPassKey, Boolean.toString(isAutoPass__));
				}
				String slowModeKey = getCookieKeyOfSlowMode();
				if(getCookie().get(slowModeKey) == null) {
					getCookie().set(slowModeKey, Boolean.toString(isSlowMode__));
				}
				
				isAutoPass__ = Boolean.parseBoolean(getCookie().get(autoPassKey).getValue());
				isSlowMode__ = Boolean.parseBoolean(getCookie().get(slowModeKey).getValue());
			}
		}
	}
	
	/**
	 * Keys carry the package name as a prefix, so each game package stores its settings under its
	 * own keys.
	 */
	private String getCookieKeyOfAutoPass() {
		return ClientVariables.getPackageName() + "_auto_pass";
	}

	private String getCookieKeyOfSlowMode() {
		return ClientVariables.getPackageName() + "_slow_mode";
	}
	
	public static boolean isAutoPass() {
		return isAutoPass__;
	}
	
	public static void setAutoPass(boolean f) {
		isAutoPass__ = f;
	}

	public static boolean isSlowMode() {
		return isSlowMode__;
	}
	
	public static void setSlowMode(boolean f) {
		isSlowMode__ = f;
	}
	
	private void _setup(ChatUi chatUi) {
		// The score and back buttons take the width of the vs-computer button and a height of 22.
		int leftButtonWidth = getVsComputerButton().getPreferredSize().width;
		getRequestScoreListButton().setPreferredSize(new Dimension(leftButtonWidth, 22));
		
		JPanel fightersPanel = new JPanel();
		fightersPanel.setOpaque(false);
		fightersPanel.setBackground(Color.WHITE);
		// One grid row per room UI, shown in a scroll pane 580 by 280 that scrolls only
		// vertically.
		final RoomUi[] roomUis = getRoomUis();
		fightersPanel.setLayout(new GridLayout(roomUis.length, 1));
		for(int i = 0; i < roomUis.length; i++) {
			fightersPanel.add(roomUis[i]);
		}
		
		JScrollPane fighterScroll = new JScrollPane(fightersPanel
				, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
				, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		fighterScroll.setOpaque(false);
		fighterScroll.getViewport().setOpaque(false);
		fighterScroll.setPreferredSize(new Dimension(LIST_WIDTH, LIST_HEIGHT));
		
		getBackButton().setPreferredSize(new Dimension(leftButtonWidth, 22));
		JPanel scorePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		scorePanel.setOpaque(false);
		scorePanel.add(getRequestScoreListButton());
		
		JPanel vsComputerButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		vsComputerButtonPanel.setOpaque(false);
		vsComputerButtonPanel.add(getVsComputerButton());
		
		JPanel optionPanel = new JPanel(new BorderLayout());
		optionPanel.setOpaque(false);
		optionPanel.add(chatUi.getOptionPanel(), BorderLayout.CENTER);
		optionPanel.add(vsComputerButtonPanel, BorderLayout.EAST);
		
		JComponent chatOptionButtonPanel = chatUi.getButtonPanelWithoutCancelMessageButton();
		
		JPanel backButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		backButtonPanel.setOpaque(false);
		backButtonPanel.add(getBackButton());

		// The message field itself serves as the container for the quick-message combo.
		JComponent opeNorthCenterPanel = chatUi.getMessageField();
		opeNorthCenterPanel.add(chatUi.getSimpleMessageCombo());
		JPanel opeNorthPanel = new JPanel(new BorderLayout());
		opeNorthPanel.setOpaque(false);
		opeNorthPanel.add(opeNorthCenterPanel, BorderLayout.CENTER);
		opeNorthPanel.add(scorePanel, BorderLayout.EAST);

		JPanel opeSouthPanel = new JPanel(new BorderLayout());
		opeSouthPanel.setOpaque(false);
		opeSouthPanel.add(chatOptionButtonPanel, BorderLayout.CENTER);
		opeSouthPanel.add(backButtonPanel, BorderLayout.EAST);
		
		JPanel opePanel = new JPanel(new BorderLayout());
		opePanel.setPreferredSize(new Dimension(LIST_WIDTH + MEMBER_LIST_WIDTH, 100));
		opePanel.setOpaque(false);
		opePanel.add(opeNorthPanel, BorderLayout.NORTH);
		opePanel.add(optionPanel, BorderLayout.CENTER);
		opePanel.add(opeSouthPanel, BorderLayout.SOUTH);
		
		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setPreferredSize(new Dimension(LIST_WIDTH + MEMBER_LIST_WIDTH, 217));
		southPanel.setOpaque(false);
		southPanel.add(chatUi.getMessageView(), BorderLayout.NORTH);
		southPanel.add(opePanel, BorderLayout.CENTER);
		
		JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		northPanel.setOpaque(false);
		northPanel.add(getAccessingNumberTotalLabel().getAccessNumberLabel());
		northPanel.add(getAccessingNumberTotalLabel().getOtherLabel());
		

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setOpaque(false);
		centerPanel.add(northPanel, BorderLayout.NORTH);
		centerPanel.add(fighterScroll, BorderLayout.CENTER);

		// Final layout: the access-count labels sit above the room list in the center, the member
		// list to the east, and the message view with its option rows to the south.
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		mainPanel.add(getMemberListLabel().getComponent(), BorderLayout.EAST);
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		
		add(mainPanel, BorderLayout.CENTER);
		
		repaint();
	}
	
	@Override
	protected void _paintMainBackground(Graphics g) {
		paintBackground(g, this);
	}
	
	public void paintBackground(Graphics g, Component component) {
		int width = component.getWidth();
		int height = component.getHeight();
		
		// A pale green base is filled first, then card images are tiled over the whole component.
		g.setColor(new Color(220, 250, 220));
		g.fillRect(0, 0, width, height);
		
		// Only cardS2Image_ is tested because all three images are set together in this block.
		if(cardS2Image_ == null) {
			Image tmpImage = null;
			
			ImageLoader loader = new ImageLoader(this);
			final AlphaFilter filter = new AlphaFilter(0xffffffff, 10);
			tmpImage = loader.loadImage(ClientVariables.getImageResourceDirectory() + "card/2_sp.gif");
			cardS2Image_ = ImageFuncs.getFilteredImage(tmpImage, filter, this);
			// Each unfiltered source image is flushed once its filtered copy exists.
			tmpImage.flush();
			tmpImage = loader.loadImage(ClientVariables.getImageResourceDirectory() + "card/3_di.gif");
			cardD3Image_ = ImageFuncs.getFilteredImage(tmpImage, filter, this);
			tmpImage.flush();
			tmpImage = loader.loadImage(ClientVariables.getImageResourceDirectory() + "card/tr_r2.gif");
			cardBackImage_ = ImageFuncs.getFilteredImage(tmpImage, filter, this);
			tmpImage.flush();
		}
		
		// Tile counts add one so partial tiles cover the right and bottom edges: a 500-pixel width
		// with 71-pixel cards gives 500 / 71 + 1 = 8 columns.
		int cardWidth = cardS2Image_.getWidth(this);
		int cardHeight = cardS2Image_.getHeight(this);
		int wNum = width / cardWidth + 1;
		int hNum = height / cardHeight + 1;
		
		for(int w = 0; w < wNum; w++) {
			for(int h = 0; h < hNum; h++) {
				Image image = null;
				// Cells whose column and row parity differ get the card back, giving a
				// checkerboard; the rest switch every two columns, so columns 0 and 1 show D3,
				// columns 2 and 3 show S2, column 4 D3 again.
				if((w & 1) != (h & 1)) {
					image = cardBackImage_;
				} else {
					if(((w / 2) & 1) == 0) {
						image = cardD3Image_;
					} else {
						image = cardS2Image_;
					}
				}
				g.drawImage(image, w * cardWidth, h * cardHeight, this);
			}
		}
	}

	@Override
	public void appStop(boolean isSessionInvalid) {
		// The base stop runs first, then the settings are saved to cookies, and last the
		// maintainer is called, which in the standalone window disposes the frame.
		super.appStop(isSessionInvalid);

		if(!ClientVariables.isApplication()) {
			if(getCookie() != null) {
				getCookie().set(getCookieKeyOfAutoPass(), Boolean.toString(isAutoPass__));
				getCookie().set(getCookieKeyOfSlowMode(), Boolean.toString(isSlowMode__));
			}
		}
		if(getMaintainer() != null) {
			getMaintainer().resetMain(isSessionInvalid);
		}
	}
	
	/**
	 * Each receive method looks up the frame for the group and drops the message when no frame is
	 * open there.
	 */
	void receiveDeal(String groupId, String userId, Card[] stockCards) {
		GameFrame frame = (GameFrame)getFrame(groupId);
		if(frame == null) return;

		frame.receiveDeal(userId, stockCards);
	}
	
	void receiveDiscard(String groupId, String userId, Card[] cards) {
		GameFrame frame = (GameFrame)getFrame(groupId);
		if(frame == null) return;

		frame.receiveDiscard(userId, cards);
	}
	
	void receivePass(String groupId, String userId) {
		GameFrame frame = (GameFrame)getFrame(groupId);
		if(frame == null) return;

		frame.receivePass(userId);
	}
	
	void receiveNoDiscardLose(String groupId, String userId) {
		// Loss notices naming the local user are dropped here; for discards and passes Client does
		// that filtering before calling in.
		if(userId.equals(ClientUtilities.getUserId())) return;
		
		GameFrame frame = (GameFrame)getFrame(groupId);
		if(frame == null) return;
		
		frame.receiveNoDiscardLose(userId);
	}

	void receiveCannotWinLose(String groupId, String userId) {
		if(userId.equals(ClientUtilities.getUserId())) return;
		
		GameFrame frame = (GameFrame)getFrame(groupId);
		if(frame == null) return;
		
		frame.receiveCannotWinLose(userId);
	}
	
	/**
	 * Releases the cached background images if they were ever loaded.
	 */
	@Override
	protected void finalize() {
		if(cardS2Image_ != null) {
			cardS2Image_.flush();
		}
		if(cardD3Image_ != null) {
			cardD3Image_.flush();
		}
		if(cardBackImage_ != null) {
			cardBackImage_.flush();
		}
	}
}
