package com.ralvivio.javaidl;

/**
 * What the IDL library returns from a function, property or variable read: a status code and
 * the value. The library constructs it.
 */
public class JIDLReturnObject {

	private long m_status;
	private Object m_object;

	/**
	 * Protected: built within the package or by a subclass, not by ordinary callers.
	 */
	protected JIDLReturnObject(long status, Object object) {
		m_status = status;
		m_object = object;
	}

	public long getStatus() {
		return m_status;
	}

	public Object getObject() {
		return m_object;
	}

}
