/*
 * Shows a JIDLCanvas subclass in a Frame, creates its engine object, and reads the engine's output
 * lines to check several things. Exposure, mouse, wheel, key and resize events must reach the
 * engine, and the engine must be able to set the canvas cursor. The GC chooser's visual must be
 * one the screen offers, and a canvas is refused when it cannot get a native window. Every test
 * shares one frame, which is disposed after each test.
 */
package com.ralvivio.javaidl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A program's JIDLCanvas subclass in a visible Frame, under X11 (Xvfb in CI). */
class JIDLCanvasTest {

	static class Plot extends JIDLCanvas {
		Plot(String processName) {
			super("IDL_PLOT", processName);
		}
	}

	/**
	 * Synchronized because output may be added from the engine's delivery while the test thread
	 * reads it.
	 */
	final List<String> lines = Collections.synchronizedList(new ArrayList<>());
	Frame frame = new Frame("JIDLCanvasTest");

	/**
	 * The frame is shown and flushed before createObject, because a canvas without a native window
	 * is refused, as refusedAndDestroyed shows.
	 */
	Plot created() throws Exception {
		Plot plot = new Plot("");
		plot.setSize(300, 200);
		frame.add(plot);
		frame.pack();
		frame.setVisible(true);
		flush();
		plot.addIDLOutputListener((source, text) -> lines.add(text));
		plot.createObject();
		flush();
		return plot;
	}

	/**
	 * invokeAndWait drains the events queued before it, and the sleep gives the engine time to
	 * answer.
	 */
	static void flush() throws Exception {
		EventQueue.invokeAndWait(() -> { });
		Thread.sleep(100);
	}

	/** Waits up to five seconds for the engine's line. */
	void assertLine(String line) throws Exception {
		// Each flush sleeps 100 ms, so 50 rounds give about five seconds.
		for (int i = 0; i < 50 && !lines.contains(line); i++)
			flush();
		assertTrue(lines.contains(line), line + " in " + lines);
	}

	static void dispatch(Plot plot, AWTEvent e) throws Exception {
		EventQueue.invokeAndWait(() -> plot.dispatchEvent(e));
	}

	@AfterEach
	void dispose() {
		frame.dispose();
	}

	@Test
	void createExposeAndEvents() throws Exception {
		Plot plot = created();
		assertTrue(plot.isObjectCreated());
		// The native window handle printed by toString must be a positive number with no leading
		// zero.
		assertTrue(plot.toString().matches(".*HWND=[1-9][0-9]*]"), plot.toString());
		assertLine("EXPOSE width=300 height=200");

		long now = System.currentTimeMillis();
		dispatch(plot, new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, now, 0, 10, 20, 1, false, MouseEvent.BUTTON1));
		dispatch(plot, new MouseEvent(plot, MouseEvent.MOUSE_DRAGGED, now, 0, 15, 25, 1, false, MouseEvent.BUTTON1));
		dispatch(plot, new MouseEvent(plot, MouseEvent.MOUSE_RELEASED, now, 0, 15, 25, 1, false, MouseEvent.BUTTON1));
		dispatch(plot, new MouseWheelEvent(plot, MouseEvent.MOUSE_WHEEL, now, 0, 30, 40, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
		// the key carries the last pointer position
		dispatch(plot, new KeyEvent(plot, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_A, 'a'));
		EventQueue.invokeAndWait(() -> plot.setSize(200, 100));
		// The numbers are AWT event ids: 501 pressed, 506 dragged, 502 released, 507 wheel, 401
		// key pressed and 101 resized.
		for (String line : new String[] { "EVENT 501 x=10 y=20", "EVENT 506 x=15 y=25", "EVENT 502 x=15 y=25",
				"EVENT 507 x=30 y=40 rotation=1", "EVENT 401 key=65 x=30 y=40", "EVENT 101 width=200 height=100" })
			assertLine(line);
	}

	@Test
	void cursorSetByTheEngine() throws Exception {
		Plot plot = created();
		plot.executeString("SETCURRENTCURSOR, 'CROSSHAIR'");
		flush();
		assertEquals(Cursor.CROSSHAIR_CURSOR, plot.getCursor().getType());
	}

	@Test
	void gcChooserFindsTheDisplaysVisual() {
		// A JIDLPAL with no wrapper, under the chooser's name, computes the GC data; its GC_MESAID
		// must equal the X11 visual of one of the default screen's configurations.
		JIDLPAL chooser = new JIDLPAL(null, "IDL$GCCHOOSER");
		assertTrue(chooser.computeGCData());
		long visualID = chooser.getGCData(JIDLPAL.GC_MESAID);
		boolean found = false;
		for (GraphicsConfiguration gc : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getConfigurations())
			found |= JIDLX11SunJDKReflection.graphicsConfigurationGetVisualID(gc) == visualID;
		assertTrue(found);
	}

	@Test
	void refusedAndDestroyed() throws Exception {
		// A named process is refused at construction, since this platform offers no out-of-process
		// graphics.
		JIDLException e = assertThrows(JIDLException.class, () -> new Plot("Worker"));
		assertEquals("JIDLCanvas is not supported on this platform.", e.getMessage());

		// This canvas is never added to a frame, so createObject finds no native window and the
		// object stays uncreated.
		Plot hidden = new Plot("");
		e = assertThrows(JIDLException.class, hidden::createObject);
		assertEquals("Unable to acquire native display area for use by JIDLCanvas", e.getMessage());
		assertFalse(hidden.isObjectCreated());

		Plot plot = created();
		plot.destroyObject();
		assertFalse(plot.isObjectCreated());
		e = assertThrows(JIDLException.class, plot::createObject);
		assertEquals(JIDLConst.WRAPPER_DESTROYED_MESSAGE, e.getMessage());
	}
}
