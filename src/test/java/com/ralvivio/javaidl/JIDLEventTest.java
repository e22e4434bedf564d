/*
 * Turns Windows window messages into AWT events with JIDLEvent. Checks the event id, position, key
 * character, key code and modifiers, and which messages give no event.
 */
package com.ralvivio.javaidl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/** Native window messages translated into AWT events, as the engine's native side asks. */
class JIDLEventTest {

	Canvas canvas = new Canvas();

	@Test
	void mouseMessages() {
		// The third argument packs x in the low 16 bits and y in the high: 0x00640032 gives x =
		// 0x32 = 50 and y = 0x64 = 100.
		MouseEvent press = JIDLEvent.createMouseEvent(canvas, JIDLEvent.WM_LBUTTONDOWN, 0x00640032,
				JIDLEvent.MK_SHIFT);
		assertEquals(MouseEvent.MOUSE_PRESSED, press.getID());
		assertEquals(50, press.getX());
		assertEquals(100, press.getY());
		// The pressed button is added to the modifiers beside the key flags.
		assertEquals(InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK, press.getModifiers());

		MouseEvent up = JIDLEvent.createMouseEvent(canvas, JIDLEvent.WM_RBUTTONUP, 0, JIDLEvent.MK_CONTROL);
		assertEquals(MouseEvent.MOUSE_RELEASED, up.getID());
		assertEquals(InputEvent.BUTTON3_MASK | InputEvent.CTRL_MASK, up.getModifiers());

		// a move with a button held is a drag
		assertEquals(MouseEvent.MOUSE_DRAGGED,
				JIDLEvent.createMouseEvent(canvas, JIDLEvent.WM_MOUSEMOVE, 0, JIDLEvent.MK_MBUTTON).getID());
		assertEquals(MouseEvent.MOUSE_MOVED, JIDLEvent.createMouseEvent(canvas, JIDLEvent.WM_MOUSEMOVE, 0, 0).getID());
		// A double-click message gives null rather than an event.
		assertNull(JIDLEvent.createMouseEvent(canvas, JIDLEvent.WM_LBUTTONDBLCLK, 0, 0));
	}

	@Test
	void keyMessages() {
		// The four booleans are shift, control, alt and meta, as the expected masks show.
		KeyEvent down = JIDLEvent.createKeyEvent(canvas, JIDLEvent.WM_KEYDOWN, 0, 'a', true, true, false, false);
		assertEquals(KeyEvent.KEY_PRESSED, down.getID());
		// Shift turns the character 'a' into 'A', while the key code keeps the value passed.
		assertEquals('A', down.getKeyChar());
		assertEquals('a', down.getKeyCode());
		assertEquals(InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, down.getModifiers());

		KeyEvent up = JIDLEvent.createKeyEvent(canvas, JIDLEvent.WM_KEYUP, 0, 'Q', false, false, true, true);
		assertEquals(KeyEvent.KEY_RELEASED, up.getID());
		// Without shift, 'Q' becomes 'q'.
		assertEquals('q', up.getKeyChar());
		assertEquals(InputEvent.ALT_MASK | InputEvent.META_MASK, up.getModifiers());
		// Only key-down and key-up messages give events; WM_CHAR gives null.
		assertNull(JIDLEvent.createKeyEvent(canvas, JIDLEvent.WM_CHAR, 0, 'a', false, false, false, false));
	}
}
