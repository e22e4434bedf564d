/*
 * Drives JIDLObject subclasses against the engine and checks the answers. It covers creating and
 * destroying objects in-process and in a named process, and how JIDLPAL counts and lists them. It
 * also covers variables, commands, procedure and function calls with flag arrays, properties, and
 * notifications. Further tests check which thread output listeners run on, aborting a running
 * command, calling into a busy process, and shadow objects attached through another object's
 * cookie.
 */
package com.ralvivio.javaidl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A program's own JIDLObject subclass driving the engine stand-in. */
class JIDLObjectTest {

	static class Wrapper extends JIDLObject {
		Wrapper(String processName) {
			super("IDL_TEST", processName);
		}
	}

	final List<String> output = Collections.synchronizedList(new ArrayList<>());

	/**
	 * The listener is added after createObject, so it sees only output from later calls.
	 */
	Wrapper created(String processName) {
		Wrapper w = new Wrapper(processName);
		w.createObject();
		w.addIDLOutputListener((source, text) -> output.add(text));
		return w;
	}

	@Test
	void lifecycle() {
		// The count is read first because other tests may leave tracked objects, so only the
		// change is checked.
		int tracked = JIDLPAL.getTrackedObjectsCount();
		Wrapper inProcess = created("");
		Wrapper named = created("Worker_1");
		assertTrue(inProcess.isObjectCreated());
		assertNotEquals(inProcess.getCookie(), named.getCookie());
		assertEquals("Worker_1", named.getProcessName());
		assertEquals("IDL_TEST", named.getIDLObjectClassName());
		assertTrue(named.toString().endsWith("process=Worker_1]"), named.toString());
		assertEquals(tracked + 2, JIDLPAL.getTrackedObjectsCount());
		assertTrue(List.of(JIDLPAL.getAllTrackedObjects()).contains(named));
		// dumpMemoryMap prints to System.out, which is swapped for a buffer and restored in
		// finally so later tests print normally.
		PrintStream stdout = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		System.setOut(new PrintStream(dump, true));
		try {
			JIDLPAL.dumpMemoryMap();
		} finally {
			System.setOut(stdout);
		}
		assertTrue(dump.toString().contains("cookie=" + named.getCookie() + " class=IDL_TEST process='Worker_1'"), dump.toString());

		// each process has its own variables
		inProcess.setIDLVariable("shared", "in process");
		JIDLException e = assertThrows(JIDLException.class, () -> named.getIDLVariable("shared"));
		// The named process has no variable set by the in-process object; the name comes back
		// upper-cased.
		assertEquals("Variable is undefined: SHARED", e.getMessage());

		named.destroyObject();
		assertFalse(named.isObjectCreated());
		assertEquals(tracked + 1, JIDLPAL.getTrackedObjectsCount());
		// A destroyed wrapper cannot be created again.
		e = assertThrows(JIDLException.class, named::createObject);
		assertEquals(JIDLConst.WRAPPER_DESTROYED_MESSAGE, e.getMessage());
		inProcess.destroyObject();
	}

	@Test
	void badProcessNameIsRefused() {
		// A process name with a space is refused at createObject, not at construction.
		Wrapper w = new Wrapper("no spaces");
		JIDLException e = assertThrows(JIDLException.class, w::createObject);
		assertEquals("Invalid OPS server name", e.getMessage());
		assertFalse(w.isObjectCreated());
	}

	@Test
	void variablesAndCommands() {
		Wrapper w = created("");
		JIDLDouble value = new JIDLDouble(2.5);
		w.setIDLVariable("x", value);
		// "X" reads what "x" set, and the same instance comes back.
		assertSame(value, w.getIDLVariable("X"));

		w.executeString("print, 'hello, world', 12");
		// PRINT joins its arguments with one space.
		assertEquals(List.of("hello, world 12"), output);
		JIDLException e = assertThrows(JIDLException.class, () -> w.executeString("NO_SUCH, 1"));
		assertEquals("Attempt to call undefined procedure: NO_SUCH", e.getMessage());

		// an engine error does not leave the object unusable
		w.executeString("PRINT, again");
		assertEquals("again", output.get(1));
	}

	@Test
	void methodsAndProperties() {
		Wrapper w = created("");
		// new int[2] gives both arguments flag 0; the JIDLInteger is printed through its own
		// string form.
		w.callProcedure("PRINT", 2, new Object[] { "n =", new JIDLInteger(3) }, new int[2]);
		assertEquals("n = com.ralvivio.javaidl.JIDLInteger[3]", output.get(0));

		Object n = w.callFunction("N_ELEMENTS", 1, new Object[] { new JIDLArray(new float[7]) },
				new int[] { JIDLConst.PARMFLAG_CONST }, 0);
		assertEquals(7, ((JIDLInteger) n).intValue());
		// A plain string counts as one element.
		n = w.callFunction("N_ELEMENTS", 1, new Object[] { "scalar" }, new int[1], 0);
		assertEquals(1, ((JIDLInteger) n).intValue());
		assertThrows(JIDLException.class, () -> w.callFunction("NO_SUCH", 0));

		// more arguments asked for than given
		Wrapper bad = new Wrapper("");
		// Asking for 2 arguments from a one-element array fails with JAVAPAL_ERRCODE and leaves
		// the object uncreated.
		JIDLException e = assertThrows(JIDLException.class, () -> bad.createObject(2, new Object[] { "one" }, new int[2]));
		assertEquals(JIDLPAL.JAVAPAL_ERRCODE, e.getErrorCode());
		assertEquals("Argument count 2 exceeds the 1 arguments given.", e.getMessage());
		assertFalse(bad.isObjectCreated());

		w.setProperty("color", "red", 0);
		assertEquals("red", w.getProperty("COLOR", 0));
		e = assertThrows(JIDLException.class, () -> w.getProperty("size", 0));
		assertEquals("Property is undefined: SIZE", e.getMessage());
	}

	@Test
	void notifications() throws Exception {
		Wrapper w = created("");
		List<String> got = new ArrayList<>();
		JIDLNotifyListener listener = (source, a, b) -> got.add(source.getCookie() + ":" + a + "/" + b);
		w.addIDLNotifyListener(listener);
		w.executeString("IDLNOTIFY, 'done', 'ok'");
		assertEquals(List.of(w.getCookie() + ":done/ok"), got);
		w.removeIDLNotifyListener(listener);
		w.executeString("IDLNOTIFY, 'again', ''");
		// After removal the listener gets nothing, so the list keeps its single entry.
		assertEquals(1, got.size());

		// a displayable object gets its output on the event thread
		JIDLObject shown = new Wrapper("") {
			public boolean isObjectDisplayable() {
				return true;
			}
		};
		shown.createObject();
		List<Boolean> onEventThread = new ArrayList<>();
		shown.addIDLOutputListener((source, text) -> onEventThread.add(EventQueue.isDispatchThread()));
		shown.executeString("PRINT, shown");
		EventQueue.invokeAndWait(() -> { });
		assertEquals(List.of(true), onEventThread);
	}

	@Test
	void abortAndBusy() throws Exception {
		Wrapper w = created("");
		Wrapper other = created("");
		// With no command running, abort fails.
		JIDLException e = assertThrows(JIDLException.class, w::abort);
		assertEquals(JIDLConst.IDL_NOTHING_TO_ABORT_MESSAGE, e.getMessage());

		Throwable[] thrown = new Throwable[1];
		// WAIT runs on its own thread so the test thread can abort it; the 500 ms sleep lets it
		// start first.
		Thread waiting = new Thread(() -> {
			try {
				w.executeString("WAIT, 20");
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		long start = System.currentTimeMillis();
		waiting.start();
		Thread.sleep(500);
		// another object may not abort it, and is told so at once
		e = assertThrows(JIDLException.class, other::abort);
		assertEquals(JIDLConst.IDL_ABORT_NOT_OWNER_MESSAGE, e.getMessage());
		// The refusal must come well before the 20 the WAIT was given, so it did not wait for the
		// command.
		assertTrue(System.currentTimeMillis() - start < 10000);
		w.abort();
		waiting.join(10000);
		assertTrue(System.currentTimeMillis() - start < 10000);
		// The aborted command throws JIDLAbortedException carrying IDL_ABORTED.
		assertInstanceOf(JIDLAbortedException.class, thrown[0]);
		assertEquals(JIDLConst.IDL_ABORTED, ((JIDLException) thrown[0]).getErrorCode());

		// another object of the process called while one runs
		w.addIDLOutputListener((source, text) -> {
			try {
				other.executeString("PRINT, nested");
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		w.executeString("PRINT, outer");
		assertInstanceOf(JIDLBusyException.class, thrown[0]);
	}

	@Test
	void shadowObjects() {
		Wrapper w = created("");
		// A JIDLPAL built for a fresh wrapper creates its own engine object, which has its own
		// variable name until it is attached.
		JIDLPAL shadow = new JIDLPAL(new Wrapper(""), "");
		shadow.createObject("IDL_SHADOW");
		assertNotEquals(w.getIDLObjectVariableName(), shadow.getIDLObjectVariableName());

		// attachObject returns 0 on success and then shares w's variable name, so a property set
		// through w reads back through the shadow.
		assertEquals(0, shadow.attachObject(w.getCookie(), ""));
		assertEquals(w.getIDLObjectVariableName(), shadow.getIDLObjectVariableName());
		assertTrue(shadow.objRefCookie2HVID(w.getCookie()) > 0);
		w.setProperty("name", "shared", 0);
		assertEquals("shared", shadow.getProperty("NAME"));

		// An unknown cookie gives -1 from attachObject and 0 from objRefCookie2HVID.
		assertEquals(-1, shadow.attachObject(9999, ""));
		assertEquals(0, shadow.objRefCookie2HVID(9999));
	}
}
