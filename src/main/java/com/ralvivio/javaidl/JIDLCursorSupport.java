package com.ralvivio.javaidl;

interface JIDLCursorSupport {

	// simultaneously sets cursor in IDL environment and java environment
	public void setCursor(String cursorName);

	/**
	 * Maps an IDL cursor name to a java.awt.Cursor type constant for the Java side of setCursor.
	 */
	public int mapIDLCursorToJavaCursor(String cursorName);
}
