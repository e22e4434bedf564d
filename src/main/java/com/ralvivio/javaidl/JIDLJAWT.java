package com.ralvivio.javaidl;

import java.awt.Canvas;

/**
 * this class is in charge of getting the drawing surface and window handle from a java canvas
 */
class JIDLJAWT {
	// NEVER PUBLIC !

	protected static boolean g_bAWTInitialized = false; // protected to access

	// very important: hold a reference on the canvas
	private java.awt.Canvas m_canvas;
	/**
	 * A value of zero means unlocked, and isLocked relies on this.
	 */
	private long m_drawingSurface;

	static {
		// Runs once at class load, so native AWT must be usable before first use.
		initAWT();
	}

	protected JIDLJAWT(Canvas c) {
		m_canvas = c;
	}

	private static native long native_initAWT();

	private static void initAWT() {
		// Only a positive native result counts as initialized.
		if(0 < native_initAWT()){
			g_bAWTInitialized = true;
		}else{
			g_bAWTInitialized = false;
		}
	}

	private native long native_lock(Canvas c);

	private native void native_unlock(long l);

	private native long native_getWindowHandle(long l);

	private native void native_printDSInfo(long l);

	protected long lock() {
		m_drawingSurface = native_lock(m_canvas);
		return m_drawingSurface;
	}

	protected void unlock() {
		native_unlock(m_drawingSurface);
		// The handle is reset so isLocked reports false after unlocking.
		m_drawingSurface = 0;
	}
	
	protected boolean isLocked() {
		return (m_drawingSurface > 0);
	}

	protected long getWindowHandle() {
		long handle = 0;
		// Locks only when not already locked and restores the prior state, so callers holding a
		// lock keep it.
		boolean locked = isLocked();
		if (!locked) {
			lock();
		}
		handle = native_getWindowHandle(m_drawingSurface);
		if (!locked) {
			unlock();
		}
		return handle;
	}

	protected void printDSInfo() {
		boolean locked = isLocked();
		if (!locked) {
			lock();
		}
		native_printDSInfo(m_drawingSurface);
		if (!locked) {
			unlock();
		}
	}

	public String toString() {
		return "" + this.getClass().getName()+"[canvas=" + m_canvas
				+ " drawingSurface=" + m_drawingSurface+"]";
	}
	

}
