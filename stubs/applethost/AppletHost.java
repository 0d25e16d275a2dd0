/*
 * Stand-in for the applet host (a browser's applet viewer), which is not here: it does the
 * host's part and no more. It takes the applet class and its parameters, gives the applet a stub
 * and a context, calls init and start, shows it in a window, and calls stop when the window
 * closes.
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost implements AppletStub, AppletContext {
	/** Where the applet's code base points unless a codebase parameter says otherwise. */
	public static final String DEFAULT_CODE_BASE = "src/main/web/";
	
	private final Applet applet_;
	private final HashMap<String, String> parameters_;
	private final URL codeBase_;
	private final HashMap<String, InputStream> streams_ = new HashMap<String, InputStream>();
	private final JFrame frame_ = new JFrame();
	private boolean isActive_;
	
	/**
	 * usage: AppletHost APPLET_CLASS [name=value ...]; codebase=DIR sets the code base, and width
	 * and height the window's size.
	 */
	public static void main(String[] args) throws Exception {
		HashMap<String, String> parameters = new HashMap<String, String>();
		for(int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			parameters.put(pair[0], pair.length == 2 ? pair[1] : "");
		}
		final AppletHost host = new AppletHost((Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance(), parameters);
		host.frame_.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				host.open();
			}
		});
	}
	
	public AppletHost(Applet applet, HashMap<String, String> parameters) throws MalformedURLException {
		applet_ = applet;
		parameters_ = parameters;
		String codeBase = parameters.getOrDefault("codebase", DEFAULT_CODE_BASE);
		codeBase_ = new File(codeBase).getAbsoluteFile().toURI().toURL();
		frame_.setTitle(applet.getClass().getSimpleName());
		frame_.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				close();
			}
		});
	}
	
	/**
	 * Calls init and start, then shows the applet. Call it on Swing's thread.
	 */
	public void open() {
		applet_.setStub(this);
		applet_.init();
		applet_.start();
		isActive_ = true;
		frame_.getContentPane().add(applet_);
		if(parameters_.containsKey("width") && parameters_.containsKey("height")) {
			appletResize(Integer.parseInt(parameters_.get("width")), Integer.parseInt(parameters_.get("height")));
		} else {
			frame_.pack();
		}
		frame_.setLocationRelativeTo(null);
		frame_.setVisible(true);
	}
	
	/**
	 * Calls stop and closes the window.
	 */
	public void close() {
		if(isActive_) {
			isActive_ = false;
			applet_.stop();
		}
		frame_.dispose();
	}
	
	// AppletStub
	
	public boolean isActive() {
		return isActive_;
	}
	
	public URL getDocumentBase() {
		return codeBase_;
	}
	
	public URL getCodeBase() {
		return codeBase_;
	}
	
	public String getParameter(String name) {
		return parameters_.get(name);
	}
	
	public AppletContext getAppletContext() {
		return this;
	}
	
	public void appletResize(int width, int height) {
		applet_.setPreferredSize(new java.awt.Dimension(width, height));
		frame_.pack();
	}
	
	// AppletContext
	
	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}
	
	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}
	
	public Applet getApplet(String name) {
		return name.equals(parameters_.get("name")) ? applet_ : null;
	}
	
	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet_));
	}
	
	public void showDocument(URL url) {
		showDocument(url, "_self");
	}
	
	/**
	 * Hands the address to the desktop's browser where there is one, else prints it.
	 */
	public void showDocument(URL url, String target) {
		try {
			if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(url.toURI());
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("showDocument: " + url + " " + target);
	}
	
	public void showStatus(String status) {
		System.out.println("status: " + status);
	}
	
	public void setStream(String key, InputStream stream) {
		streams_.put(key, stream);
	}
	
	public InputStream getStream(String key) {
		return streams_.get(key);
	}
	
	public Iterator<String> getStreamKeys() {
		return streams_.keySet().iterator();
	}
}
