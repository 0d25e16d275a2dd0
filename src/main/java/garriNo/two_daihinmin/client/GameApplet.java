/*
 * Runs the game as a browser applet. init sets the shared client settings and sounds, reads the
 * default computer level from an applet parameter, builds the panel and a GameFrame, adds
 * Environment and Help menus to the frame's menu bar, and adopts the frame's root pane. The applet
 * listens to every menu item and to the info window's close button, and start and stop pass the
 * applet lifecycle on to the frame and panel.
 */
package garriNo.two_daihinmin.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import jp.ne.sk_mine.util.AppletFuncs;
import jp.ne.sk_mine.util.I18N;
import jp.ne.sk_mine.util.SoundPlayer;
import jp.ne.sk_mine.util.WindowFuncs;

import garriNo.common.client.ClientUtilities;
import garriNo.common.client.ClientVariables;
import garriNo.common.client.ComPlayerSetting;
import garriNo.two_daihinmin.AppVariables;

/**
 * Registers itself on the menu items and the close button, and tells them apart by identity in
 * actionPerformed.
 */
public class GameApplet extends JApplet implements ActionListener
{
	/**
	 * Static and set in init; the localized manual file name is appended to it when the manual
	 * item is chosen.
	 */
	private static String manualDir__;
	
	private AppPanel panel_;
	private GameFrame frame_;
    private JButton closeButton_;
    private JFrame infoFrame_;
        
    // メニュー
    private JMenuItem manualMenuItem_;
	private JMenuItem softwareInfoMenuItem_;
	private JCheckBoxMenuItem winLoseBgmCheck_;
	
	public void init()
	{
		// Built from the applet's code base, so manual pages are looked up next to where the
		// applet was loaded.
		manualDir__ = getCodeBase() + "manual_two_daihinmin_web/";
		
		ClientVariables.setPackageName(AppVariables.PACKAGE_NAME);
		ClientUtilities.setUserId("applet_ver");
		
    	ClientUtilities.setSoundPlayer(new SoundPlayer(new JApplet()));
    	ClientUtilities.getSoundPlayer().addSounds(ClientVariables.getSoundResourceDirectory());
		
		// GUIの調整
        ClientUtilities.setUiManagerSetting();
        
        // Compared without regard to case; a missing parameter or an unknown value leaves NORMAL.
        String levelString = AppletFuncs.getParamString(this, "default_computer_level", "normal");
        ComPlayerSetting.Level level = ComPlayerSetting.Level.NORMAL;
        if(levelString.equalsIgnoreCase("easy"))
        {
        	level = ComPlayerSetting.Level.EASY;
        }
        else if(levelString.equalsIgnoreCase("normal"))
        {
        	level = ComPlayerSetting.Level.NORMAL;
        }
        else if(levelString.equalsIgnoreCase("hard"))
        {
        	level = ComPlayerSetting.Level.HARD;
        }
        // Set on the shared setting before the frame is constructed.
        GameFrame.getComPlayerSetting().setLevel(level);
		
        panel_ = new AppPanel();
        panel_.initCommonSounds();
        frame_ = new GameFrame(panel_, true);
        
        // 環境メニュー
        addEnvMenu(frame_);
        // ヘルプメニュー
        addHelpMenu(frame_);
        
        // The applet shows the frame's root pane, so the menus added to the frame appear in the
        // applet.
        setRootPane(frame_.getRootPane());
	}
	 
	public void addEnvMenu(GameFrame gameFrame)
	{
		I18N i18nCommon
			= new I18N("garriNo/common/resource/message/message");
		I18N i18n
			= new I18N(ClientVariables.getMessageResource());
		
		winLoseBgmCheck_ = new JCheckBoxMenuItem(i18n.getMessage("win_lose_bgm"), true);
		winLoseBgmCheck_.addActionListener(this);
		
		JMenu envMenu = new JMenu(i18nCommon.getMessage("environment"));
		envMenu.add(winLoseBgmCheck_);
		
		// The frame's existing menu bar is extended; addEnvMenu runs before addHelpMenu, so
		// Environment comes before Help.
		JMenuBar menuBar = gameFrame.getJMenuBar();
		menuBar.add(envMenu);
		gameFrame.setJMenuBar(menuBar);
	}
	
	/*
	 * ヘルプを追加する
	 */
	public void addHelpMenu(GameFrame gameFrame)
	{
		I18N i18nCommon
			= new I18N("garriNo/common/resource/message/message");
		// ヘルプ
		manualMenuItem_ = new JMenuItem(i18nCommon.getMessage("manual"));
		manualMenuItem_.addActionListener(this);

		softwareInfoMenuItem_ = new JMenuItem(i18nCommon.getMessage("software_info"));
		softwareInfoMenuItem_.addActionListener(this);
		
		JMenu helpMenu = new JMenu(i18nCommon.getMessage("help"));
		helpMenu.add(manualMenuItem_);
		helpMenu.add(softwareInfoMenuItem_);
		
		JMenuBar menuBar = gameFrame.getJMenuBar();
		menuBar.add(helpMenu);
		gameFrame.setJMenuBar(menuBar);
	}
	/*
	 * メニュー選択のActionListener
	 */
	public void actionPerformed(ActionEvent ae)
	{
		Object source = ae.getSource();

		if(source == manualMenuItem_)
		{
			String manualFilename
				= new I18N("garriNo/common/resource/message/message")
				.getMessage("manual_filename");
			
			panel_.showHelp(manualDir__ + manualFilename);
		}
		else if(source == softwareInfoMenuItem_)
		{
			// Only one info window is kept: a previous one is disposed before a new one is built.
			if(infoFrame_ != null)
			{
				infoFrame_.dispose();
			}
			
			I18N i18nCommon
				= new I18N("garriNo/common/resource/message/message");
			I18N i18n
				= new I18N(ClientVariables.getMessageResource());

	        // 情報パネルを作る
			JEditorPane editorPane = new JEditorPane("text/html", "");
	        editorPane.setEditable(false);
	        // 文章を作る
	        editorPane.setText(
	        	"<b><center><font size=+2>"
				+ i18n.getMessage("title")
				+ "</font></center></b><br>"
				+ i18nCommon.getMessage("distributor")
				+ "<a href=\"http://www.distributor.example/\">"
				+ "http://www.distributor.example/</a>"
				+ "<br><br>"
	        	+ i18nCommon.getMessage("online_game_info")
	        	);
	        // Only ACTIVATED events open the link, in a new browser window through the applet
	        // context; any failure is printed and ignored.
	        editorPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener()
	        {
	            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent he)
	            {
	                javax.swing.event.HyperlinkEvent.EventType typeEvent
	                = he.getEventType();
	                
	                if(typeEvent !=
	                   javax.swing.event.HyperlinkEvent.EventType.ACTIVATED)
	                {
	                    return;
	                }
	
	                try
	                {
	                	getAppletContext().showDocument(he.getURL(), "_blank");
	                }
	                catch(Exception e)
	                {
	                    e.printStackTrace();
	                }
	            }
	        });
			
			// A new close button is made for each window and registered here, so actionPerformed
			// can match it by identity.
			closeButton_ = new JButton(i18nCommon.getMessage("close"));
	        closeButton_.addActionListener(this);
	        
			JPanel buttonPanel = new JPanel();
	        buttonPanel.setBackground(Color.WHITE);
	        buttonPanel.add(closeButton_);
	        
	        infoFrame_ = new JFrame(i18nCommon.getMessage("software_info"));
	        infoFrame_.getContentPane().setLayout(new BorderLayout());
	        infoFrame_.getContentPane().add(editorPane, BorderLayout.CENTER);
	        infoFrame_.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	        infoFrame_.pack();
	        WindowFuncs.centering(infoFrame_);
	        infoFrame_.setVisible(true);
		}
		// フレームを閉じるとき
		else if(source == closeButton_)
		{
			if(infoFrame_ != null)
			{
				infoFrame_.dispose();
			}
		}
		else if(source == winLoseBgmCheck_)
		{
			// The check box state turns the win/lose background music on or off.
			ClientUtilities.getSoundPlayer().setPlayBgm(winLoseBgmCheck_.isSelected());
		}
	}
	
	public void start()
	{
		frame_.start();
	}
	
	/**
	 * The panel is stopped before the frame.
	 */
	public void stop()
	{
		panel_.stop();
		frame_.stop();
	}
}
