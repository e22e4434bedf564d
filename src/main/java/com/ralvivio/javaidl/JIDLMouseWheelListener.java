package com.ralvivio.javaidl;

import java.awt.event.MouseWheelEvent;

/**
 * interface for mouse wheel events management
 */
public interface JIDLMouseWheelListener {

	/**
	 * signaling a mouse wheel moved event from the IDL page
	 * @param source
	 * @param ev
	 */
	public void IDLmouseWheelMoved(JIDLObjectI source, MouseWheelEvent ev);

}
