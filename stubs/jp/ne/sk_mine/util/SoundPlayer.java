/*
 * Stand-in for the outside utility library jp.ne.sk_mine.util, which is not served by any
 * registry: only the members this project calls, written from their callers.
 */
package jp.ne.sk_mine.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JApplet;

/**
 * Plays the sound files key + ".wav" found in the classpath folders given to addSounds, the
 * earliest folder first. A machine with no sound device plays nothing.
 */
public class SoundPlayer {
	private final ArrayList<String> directories_ = new ArrayList<String>();
	private final HashMap<String, Clip> clips_ = new HashMap<String, Clip>();
	private boolean isPlayBgm_ = true;
	private Clip bgm_;
	
	/**
	 * The applet has no stub of its own here, so it is not used to load anything.
	 */
	public SoundPlayer(JApplet applet) {
	}
	
	public synchronized void addSounds(String directory) {
		if(!directories_.contains(directory)) {
			directories_.add(directory);
		}
	}
	
	public void playSound(String key) {
		playSound(key, false);
	}
	
	public synchronized void playSound(String key, boolean isLoop) {
		Clip clip = getClip(key);
		if(clip == null) {
			return;
		}
		clip.stop();
		clip.setFramePosition(0);
		if(isLoop) {
			clip.loop(Clip.LOOP_CONTINUOUSLY);
		} else {
			clip.start();
		}
	}
	
	public synchronized void stopSound(String key) {
		Clip clip = clips_.get(key);
		if(clip != null) {
			clip.stop();
		}
	}
	
	/**
	 * Plays key as the background music in place of the last one, unless it is turned off.
	 */
	public synchronized void playBgm(String key, boolean isLoop) {
		if(!isPlayBgm_) {
			return;
		}
		if(bgm_ != null) {
			bgm_.stop();
		}
		playSound(key, isLoop);
		bgm_ = clips_.get(key);
	}
	
	public synchronized void setPlayBgm(boolean isPlayBgm) {
		isPlayBgm_ = isPlayBgm;
		if(!isPlayBgm && bgm_ != null) {
			bgm_.stop();
		}
	}
	
	private Clip getClip(String key) {
		if(clips_.containsKey(key)) {
			return clips_.get(key);
		}
		Clip clip = null;
		for(int i = 0; i < directories_.size() && clip == null; i++) {
			InputStream in = SoundPlayer.class.getClassLoader().getResourceAsStream(
				directories_.get(i) + key + ".wav");
			if(in == null) {
				continue;
			}
			try {
				clip = AudioSystem.getClip();
				clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(in)));
			} catch(Exception e) {
				// No sound device, or an unreadable file.
				System.err.println("SoundPlayer: " + key + ": " + e);
				clip = null;
				break;
			}
		}
		clips_.put(key, clip);
		return clip;
	}
}
