/*
 * Holds one mutable long and converts it to each Java primitive through the JIDLNumber accessors.
 * Copying from another JIDLNumber takes that number's longValue, and the narrowing getters keep
 * only the low bits.
 */
package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * JIDLLong is a JIDLNumber wrapper around Java "long" type
 */
public class JIDLLong implements JIDLNumber, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private long m_value;

	/**
	 * constructor
	 * @param value
	 */
	public JIDLLong(long value) {
		m_value = value;
	}

	/**
	 * constructor
	 * @param value
	 */
	public JIDLLong(JIDLNumber value) {
		setValue(value);
	}

	/**
	 * set the contained value
	 * @param value
	 */
	public void setValue(long value) {
		m_value = value;
	}

	public void setValue(JIDLNumber value) {
		// Uses the source's longValue, so a JIDLDouble holding -2.7 stores -2.
		setValue(value.longValue());
	}

	public boolean booleanValue() {
		return (m_value != 0);
	}

	public byte byteValue() {
		return (byte) m_value;
	}

	public char charValue() {
		return (char) m_value;
	}

	public double doubleValue() {
		// Values beyond 2^53 can lose precision when widened to double.
		return m_value;
	}

	public float floatValue() {
		return m_value;
	}

	public int intValue() {
		// Keeps the low 32 bits, so 4294967297 (2^32 + 1) becomes 1.
		return (int) m_value;
	}

	public long longValue() {
		return m_value;
	}

	public short shortValue() {
		return (short) m_value;
	}

	public String toString() {
		return "" + this.getClass().getName() + "[" + m_value + "]";
	}

}
