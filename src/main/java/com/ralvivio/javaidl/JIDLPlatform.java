package com.ralvivio.javaidl;

import java.io.File;

/**
 * Platform queries and native library loading for JavaPAL.
 */
class JIDLPlatform {

	/** System property naming the folder of the JavaPAL library (javaidlb). */
	public static final String JAVAPAL_LOCATION_PROPERTY = "jidl.javapal.location";
	/** System property naming the folder of the BML library (idl_bml). */
	public static final String BML_LOCATION_PROPERTY = "jidl.bml.location";

	private static String osName() {
		// The "" default makes a missing os.name count as neither Windows nor Mac.
		return System.getProperty("os.name", "");
	}

	static boolean isWindows() {
		return osName().startsWith("Windows");
	}

	/**
	 * A native window the engine can draw into: Windows and X11 systems, not Mac OS X.
	 */
	static boolean platformSupportsGraphics() {
		// Anything that is neither Windows nor Mac, such as Linux, counts as X11.
		return isWindows() || !osName().startsWith("Mac");
	}

	static boolean platformSupportsOutOfProcessGraphics() {
		return isWindows();
	}

	/**
	 * The folder of the running JVM's own native libraries.
	 */
	static String getJavaLibraryLocation() {
		// With java.home at /opt/jdk on Linux this gives /opt/jdk/lib; Windows keeps these
		// libraries in bin.
		return System.getProperty("java.home") + File.separator + (isWindows() ? "bin" : "lib");
	}

	static String getJavaPALLibraryLocation() {
		// A set property wins; otherwise the folder comes from java.library.path.
		return EBUtilities.checkForLibraryLocation(JAVAPAL_LOCATION_PROPERTY, false);
	}

	static String getBMLLibraryLocation() {
		return EBUtilities.checkForLibraryLocation(BML_LOCATION_PROPERTY, false);
	}

	/**
	 * Loads the named library from the folder, or from java.library.path when the folder is null.
	 * Returns 0 when loaded, negative when not; never throws.
	 */
	static int loadNeededLibrary(String location, String name) {
		try {
			if (location == null) {
				System.loadLibrary(name);
			} else {
				// mapLibraryName adds the platform prefix and suffix, e.g. javaidlb becomes
				// libjavaidlb.so on Linux.
				System.load(new File(location, System.mapLibraryName(name)).getAbsolutePath());
			}
		} catch (Throwable e) {
			return -1;
		}
		return 0;
	}

}
