package com.ralvivio.javaidl;

/**
 * Shutdown hook registered by JIDLPAL: shuts JavaPAL down when the JVM exits.
 */
class JIDLShutdownThread extends Thread {

	public void run() {
		// Afterwards every existing wrapper's cookie is unknown and its calls throw.
		JIDLPAL.shutdownJPAL();
	}

}
