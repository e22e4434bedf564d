package com.ralvivio.javaidl;

import java.util.Hashtable;

/**
 * One lock object per process name, the same for every caller of that name. A null or "" name
 * stands for the in-process session.
 */
class JIDLProcessLock {

	private static Hashtable g_locks = new Hashtable();

	private JIDLProcessLock() {
	}

	/**
	 * Synchronized so two threads asking for a new name at once get one lock, not two.
	 */
	public static synchronized JIDLProcessLock Instance(String processName) {
		// null and "" share the key "", so both give the same lock; locks are never removed.
		String key = (processName == null) ? "" : processName;
		JIDLProcessLock lock = (JIDLProcessLock) g_locks.get(key);
		if (lock == null) {
			lock = new JIDLProcessLock();
			g_locks.put(key, lock);
		}
		return lock;
	}

}
