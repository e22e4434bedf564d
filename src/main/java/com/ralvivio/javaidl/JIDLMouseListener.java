package com.ralvivio.javaidl;

import java.awt.event.MouseEvent;

/**
 * interface for mouse events management
 */
public interface JIDLMouseListener {

	/**
	 * signaling a mouse entered event from the IDL page
	 * @param source
	 * @param ev
	 */
	public void IDLmouseEntered(JIDLObjectI source, MouseEvent ev);

	/**
	 * signaling a mouse exited event from the IDL page
	 * @param source
	 * @param ev
	 */
	public void IDLmouseExited(JIDLObjectI source, MouseEvent ev);

	/**
	 * signaling a mouse pressed event from the IDL page
	 * @param source
	 * @param ev
	 */
	public void IDLmousePressed(JIDLObjectI source, MouseEvent ev);

	/**
	 * signaling a mouse released event from the IDL page
	 * @param source
	 * @param ev
	 */
	public void IDLmouseReleased(JIDLObjectI source, MouseEvent ev);

}
