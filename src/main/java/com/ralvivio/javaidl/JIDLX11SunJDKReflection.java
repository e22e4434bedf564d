package com.ralvivio.javaidl;

import java.awt.GraphicsConfiguration;
import java.lang.reflect.Method;

/**
 * Reads the X11 visual id of an AWT configuration from the JDK's own configuration class, by
 * reflection (needs --add-exports java.desktop/sun.awt=ALL-UNNAMED).
 */
class JIDLX11SunJDKReflection {

	/**
	 * Returns -1 when the visual id can't be read.
	 */
	static long graphicsConfigurationGetVisualID(GraphicsConfiguration gc) {
		long visualID = -1;
		try {
			// Looked up by name on the runtime class, so there is no compile-time tie to sun.awt.
			Method getVisual = gc.getClass().getMethod("getVisual");
			// Casting to Number accepts either an int or a long return.
			visualID = ((Number) getVisual.invoke(gc)).longValue();
		} catch (Throwable e) {
			visualID = -1;
		}
		return visualID;
	}

}
