package com.ralvivio.javaidl;

import java.awt.event.MouseEvent;

/**
 * interface for mouse motion events management
 */
public interface JIDLMouseMotionListener {

	/**
	 * signaling a mouse dragged event from the IDL page
	 * @param source
	 * @param ev
	 */
	public void IDLmouseDragged(JIDLObjectI source, MouseEvent ev);

	/**
	 * signaling a mouse moved event from the IDL page
	 * @param source
	 * @param ev
	 */
	public void IDLmouseMoved(JIDLObjectI source, MouseEvent ev);

}
