package com.ralvivio.javaidl;

import java.awt.event.KeyEvent;

/**
 * interface for keyboard events management
 */
public interface JIDLKeyListener {
	
	/**
	 * signaling a key pressed event from the IDL page
	 * @param source
	 * @param ev
	 * @param wP
	 * @param lP
	 */
	public void IDLkeyPressed(JIDLObjectI source, KeyEvent ev, int wP, int lP);
	
	/**
	 * signaling a key released event from the IDL page
	 * @param source
	 * @param ev
	 * @param wP
	 * @param lP
	 */
	public void IDLkeyReleased(JIDLObjectI source, KeyEvent ev, int wP, int lP);

}
