/*
 * Checks where JIDLPlatform finds the native libraries and how it loads them, and the platform
 * answers expected on the test system. Also checks that the shutdown hook's work leaves an earlier
 * object unknown to the engine.
 */
package com.ralvivio.javaidl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Locating and loading the engine's libraries, and shutting the engine down. */
class JIDLPlatformTest {

	@Test
	void librariesLocatedAndLoaded() throws Exception {
		// surefire sets java.library.path to the stand-in's folder, and no location property
		String folder = new File("target/native").getCanonicalPath();
		assertNull(System.getProperty(JIDLPlatform.JAVAPAL_LOCATION_PROPERTY));
		// With no property set, the location resolves to the folder on java.library.path.
		assertEquals(folder, new File(JIDLPlatform.getJavaPALLibraryLocation()).getCanonicalPath());

		// the system property comes first
		System.setProperty("jidl.test.location", "/some/folder");
		assertEquals("/some/folder", EBUtilities.checkForLibraryLocation("jidl.test.location", false));

		// Returns 0 when the library loads and a negative value when it is missing, whether a
		// folder is given or java.library.path is searched.
		assertEquals(0, JIDLPlatform.loadNeededLibrary(folder, "javaidlb"));
		assertTrue(JIDLPlatform.loadNeededLibrary(folder, "no_such_library") < 0);
		assertTrue(JIDLPlatform.loadNeededLibrary(null, "no_such_library") < 0);
		// jawt lives in the JVM's own library folder: lib here, bin on Windows.
		assertTrue(new File(JIDLPlatform.getJavaLibraryLocation(), System.mapLibraryName("jawt")).exists());
		assertTrue(JIDLPlatform.platformSupportsGraphics());
		assertFalse(JIDLPlatform.platformSupportsOutOfProcessGraphics());
	}

	@Test
	void shutdownEmptiesTheEngine() {
		JIDLObject w = new JIDLObject("IDL_TEST", "") {
		};
		w.createObject();
		// run is called directly, so shutdownJPAL runs now without the JVM exiting, and w's cookie
		// is then unknown.
		new JIDLShutdownThread().run();
		JIDLException e = assertThrows(JIDLException.class, () -> w.executeString("PRINT, 1"));
		assertEquals("Unknown object cookie: " + w.getCookie(), e.getMessage());
	}
}
