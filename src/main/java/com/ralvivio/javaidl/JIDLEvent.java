/*
 * Carries one native window message (handle, message code and two parameters). Static helpers turn
 * Windows mouse and key message codes into AWT MouseEvent and KeyEvent objects for a given
 * component. isMouseEvent, isMouseMotionEvent and isKeyEvent sort a code toward createMouseEvent
 * or createKeyEvent, and both factories return null for codes they do not translate. The print
 * helpers write modifier bits to standard output for debugging.
 */
package com.ralvivio.javaidl;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

public class JIDLEvent {

	/**
	 * Kept as a long so a 64-bit native handle fits without truncation.
	 */
	private long m_hwnd;
	private int m_msg;
	/**
	 * Raw message parameters; toString prints them and m_lp in hex.
	 */
	private int m_wp;
	private int m_lp;

	public JIDLEvent(long hwnd, int msg, int wp, int lp) {
		m_hwnd = hwnd;
		m_msg = msg;
		m_wp = wp;
		m_lp = lp;
	}

	// Getters

	public long getHwnd() {
		return m_hwnd;
	}

	public int getMsg() {
		return m_msg;
	}

	public int getWp() {
		return m_wp;
	}

	public int getLp() {
		return m_lp;
	}

	//
	// Windows-specific codes for various messages
	//

	// mouse events

	protected static final int WM_MOUSEMOVE = 0x200;
	protected static final int WM_LBUTTONDOWN = 0x201;
	protected static final int WM_LBUTTONUP = 0x202;
	protected static final int WM_LBUTTONDBLCLK = 0x203;
	protected static final int WM_RBUTTONDOWN = 0x204;
	protected static final int WM_RBUTTONUP = 0x205;
	protected static final int WM_RBUTTONDBLCLK = 0x206;
	protected static final int WM_MBUTTONDOWN = 0x207;
	protected static final int WM_MBUTTONUP = 0x208;
	protected static final int WM_MBUTTONDBLCLK = 0x209;

	protected static final int WM_NCMOUSEMOVE = 0x000A0;

	// others

	protected static final int WM_GETMINMAXINFO = 0x00024;
	protected static final int WM_SIZE = 0x00005;
	protected static final int WM_ACTIVATE = 0x00006;
	protected static final int WM_QUERYNEWPALETTE = 0x0030F;
	protected static final int WM_PALETTECHANGED = 0x00311;

	protected static final int WM_COMMAND = 0x00111;
	protected static final int WM_KEYDOWN = 0x00100;
	protected static final int WM_KEYUP = 0x00101;
	protected static final int WM_CHAR = 0x00102;
	protected static final int WM_SETCURSOR = 0x00020;

	protected static final int WM_DESTROY = 0x00002;
	protected static final int WM_ERASEBKGND = 0x00014;
	protected static final int WM_WINDOWPOSCHANGED = 0x00047;

	//
	// Windows-specific masks for mouse buttons
	//

	protected static final int MK_LBUTTON = 0x0001;
	protected static final int MK_RBUTTON = 0x0002;
	protected static final int MK_SHIFT = 0x0004;
	protected static final int MK_CONTROL = 0x0008;
	protected static final int MK_MBUTTON = 0x0010;
	protected static final int MK_XBUTTON1 = 0x0020;
	protected static final int MK_XBUTTON2 = 0x0040;

	//
	// static methods
	//

	// translation functions

	protected static boolean isMouseMotionEvent(int msg) {
		boolean res = false;
		// Non-client moves count as motion here, yet createMouseEvent has no case for
		// WM_NCMOUSEMOVE and returns null for it.
		if (msg == WM_MOUSEMOVE || msg == WM_NCMOUSEMOVE) {
			res = true;
		}
		return res;
	}

	protected static boolean isKeyEvent(int msg) {
		boolean res = false;
		if (msg == WM_KEYDOWN || msg == WM_KEYUP) {
			res = true;
		}
		return res;
	}

	protected static boolean isMouseEvent(int msg) {
		boolean res = false;
		// The range 0x201..0x209 covers press, release and double-click codes for all three
		// buttons, but createMouseEvent only translates press and release, so double-click codes
		// yield null; WM_MOUSEMOVE (0x200) lies outside the range.
		if (msg >= WM_LBUTTONDOWN && msg <= WM_MBUTTONDBLCLK) {
			res = true;
		}
		return res;
	}

	protected static MouseEvent createMouseEvent(Component component, int msg,
			int wP, int lP) {
		MouseEvent ev = null;
		// Coordinates come from wP, not lP: the low 16 bits are x and the high 16 bits are y, so
		// wP 0x00320064 gives x=100, y=50.
		int x = wP & 0xFFFF;
		// The unsigned shift keeps y in 0..65535, so a negative packed coordinate is not
		// sign-extended.
		int y = (wP & (~0xFFFF)) >>> 16;
		int clickCount = 1; // we supply one click at a time
		boolean isPopupTrigger = false;
		int modifiers = 0;
		int id = 0;
		// Timestamp is the Java wall clock at translation time, not the time of the native
		// message.
		long when = (new Date()).getTime();

		// lP carries the MK_ key-state bits, which are mapped onto AWT's modifier masks.
		if ((lP & MK_CONTROL) == MK_CONTROL) {
			modifiers |= InputEvent.CTRL_MASK;
		}
		if ((lP & MK_SHIFT) == MK_SHIFT) {
			modifiers |= InputEvent.SHIFT_MASK;
		}
		// Records whether any button is held, which turns a plain move into a drag.
		int buttonHeld = 0;
		if ((lP & MK_LBUTTON) == MK_LBUTTON) {
			modifiers |= InputEvent.BUTTON1_MASK;
			buttonHeld = 1;
		}
		if ((lP & MK_MBUTTON) == MK_MBUTTON) {
			modifiers |= InputEvent.BUTTON2_MASK;
			buttonHeld = 1;
		}
		if ((lP & MK_RBUTTON) == MK_RBUTTON) {
			modifiers |= InputEvent.BUTTON3_MASK;
			buttonHeld = 1;
		}

		// Each case adds its button's mask again, so a release event still names its button even
		// when lP no longer shows it held.
		switch (msg) {
		case WM_LBUTTONDOWN:
			modifiers |= InputEvent.BUTTON1_MASK;
			id = MouseEvent.MOUSE_PRESSED;
			break;
		case WM_LBUTTONUP:
			modifiers |= InputEvent.BUTTON1_MASK;
			id = MouseEvent.MOUSE_RELEASED;
			break;
		case WM_MBUTTONDOWN:
			modifiers |= InputEvent.BUTTON2_MASK;
			id = MouseEvent.MOUSE_PRESSED;
			break;
		case WM_MBUTTONUP:
			modifiers |= InputEvent.BUTTON2_MASK;
			id = MouseEvent.MOUSE_RELEASED;
			break;
		case WM_RBUTTONDOWN:
			modifiers |= InputEvent.BUTTON3_MASK;
			id = MouseEvent.MOUSE_PRESSED;
			break;
		case WM_RBUTTONUP:
			modifiers |= InputEvent.BUTTON3_MASK;
			id = MouseEvent.MOUSE_RELEASED;
			break;
		case WM_MOUSEMOVE:
			if (buttonHeld != 0) {
				id = MouseEvent.MOUSE_DRAGGED;
			} else {
				id = MouseEvent.MOUSE_MOVED;
			}
			break;
		// Double clicks, non-client moves and any other code leave id at 0; the message is printed
		// and null is returned.
		default:
			System.out.println("ERR* event not recognized");
			break;
		}
		if (id != 0) {
			ev = new MouseEvent(component, id, when, modifiers, x, y,
					clickCount, isPopupTrigger);
		}
		return ev;
	}

	protected static KeyEvent createKeyEvent(Component component, int msg,
			int wP, int lP, boolean shiftPressed, boolean ctrlPressed,
			boolean altPressed, boolean metaPressed) {
		int modifiers = 0;
		int id = 0;
		KeyEvent ev = null;
		long when = (new Date()).getTime();

		// lP supplies both the key code and the character, and the cast keeps only its low 16
		// bits.
		char letter_lower = (char) lP;
		char letter_upper;
		int keyCode = lP;
		char keyChar = 0;

		switch (msg) {
		case WM_KEYDOWN:
			id = KeyEvent.KEY_PRESSED;
			break;
		case WM_KEYUP:
			id = KeyEvent.KEY_RELEASED;
			break;
		default:
			System.out.println("ERR* event not recognized");
			break;
		}

		// 1 - Modifiers

		if (shiftPressed) {
			// Shift comes from the caller's flag, not from lP: with shift the character is
			// upper-cased, otherwise lower-cased, so lP 0x41 without shift gives keyChar 'a'.
			modifiers |= InputEvent.SHIFT_MASK;
			letter_upper = Character.toUpperCase(letter_lower);
			keyChar = letter_upper;
		} else {
			keyChar = Character.toLowerCase(letter_lower);
		}

		if (ctrlPressed) {
			modifiers |= InputEvent.CTRL_MASK;
		}

		if (altPressed) {
			modifiers |= InputEvent.ALT_MASK;
		}

		if (metaPressed) {
			modifiers |= InputEvent.META_MASK;
		}

		// Codes other than key down and key up leave id at 0, so null is returned.
		if (id != 0) {
			ev = new KeyEvent(component, id, when, modifiers, keyCode,
					keyChar);
		}
		return ev;
	}

	protected static String getModifierDebugInfo(InputEvent ev) {
		int mods = ev.getModifiers();
		String hexString = Integer.toHexString(mods);
		// AWT gives BUTTON2_MASK the same bit as ALT_MASK and BUTTON3_MASK the same bit as
		// META_MASK, so one set bit can print two names; mods 0x3 prints "CTRL_MASK SHIFT_MASK".
		String res = "mods=0x" + hexString + " ("
				+ (((mods & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) ? "BUTTON1_MASK "
						: "")
				+ (((mods & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK) ? "BUTTON2_MASK "
						: "")
				+ (((mods & InputEvent.BUTTON3_MASK)) == InputEvent.BUTTON3_MASK ? "BUTTON3_MASK "
						: "")
				+ (((mods & InputEvent.ALT_GRAPH_MASK)) == InputEvent.ALT_GRAPH_MASK ? "ALT_GRAPH_MASK "
						: "")
				+ (((mods & InputEvent.ALT_MASK)) == InputEvent.ALT_MASK ? "ALT_MASK "
						: "")
				+ (((mods & InputEvent.CTRL_MASK)) == InputEvent.CTRL_MASK ? "CTRL_MASK "
						: "")
				+ (((mods & InputEvent.META_MASK)) == InputEvent.META_MASK ? "META_MASK "
						: "") + (((mods & InputEvent.SHIFT_MASK)) == InputEvent.SHIFT_MASK ? "SHIFT_MASK "
						: "") + ")";
		return res;
	}

	// debugging
	public String toString() {
		return "JIDLEvent [hwnd=" + getHwnd() + " msg=" + getMsg()
				+ " wparam=0x" + Integer.toHexString(getWp()) + " lparam=0x"
				+ Integer.toHexString(getLp()) + "]";
	}

	public static void printKeyInfo(String info, KeyEvent ev) {
		System.out.println("" + info + " KeyChar:" + ev.getKeyChar()
				+ " KeyCode:" + ev.getKeyCode() + " "
				+ getModifierDebugInfo(ev));
	}

	public static void printMouseInfo(String info, MouseEvent ev) {
		System.out.println("" + info + " (" + ev.getX() + "," + ev.getY() + ")"
				+ " " + getModifierDebugInfo(ev));
	}

}
