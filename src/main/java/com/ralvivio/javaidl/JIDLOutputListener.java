package com.ralvivio.javaidl;

/**
 * interface for output stream events management
 */
public interface JIDLOutputListener {

	/**
	 * called when a text is sent to the IDL Output stream
	 * @param source
	 * @param theText
	 */
	public void IDLoutput(JIDLObjectI source, String theText);
	
}
