package com.ralvivio.javaidl;

/**
 * Carries the pointer position (x, y) with a key event; the IDL library reads it.
 */
public class JIDLKeyEventExtra extends JIDLEventExtra {

	private int m_x;
	private int m_y;

	/**
	 * Stored as given; with no getter here, only the library reads them.
	 */
	public JIDLKeyEventExtra(int x, int y) {
		m_x = x;
		m_y = y;
	}

}
