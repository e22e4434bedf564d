package com.ralvivio.javaidl;

/**
 * interface for IDL notify events management
 */
public interface JIDLNotifyListener {
	
	/**
	 * called when IDL sends a notification
	 * @param source
	 * @param theNotifyString1
	 * @param theNotifyString2
	 */
	public void OnIDLNotify(JIDLObjectI source, String theNotifyString1, String theNotifyString2);

}
