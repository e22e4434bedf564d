/*
 * Holds one mutable int and converts it to each Java primitive through the JIDLNumber accessors.
 * Copying from another JIDLNumber takes that number's intValue, and the narrowing getters keep
 * only the low bits.
 */
package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * JIDLInteger is a JIDLNumber wrapper around Java "int" type
 */
public class JIDLInteger implements JIDLNumber, Serializable {

	private static final long serialVersionUID = 1L;

	private int m_value;

	/**
	 * constructor
	 * @param value
	 */
	public JIDLInteger(int value) {
		m_value = value;
	}

	/**
	 * constructor
	 * @param value
	 */
	public JIDLInteger(JIDLNumber value) {
		setValue(value);
	}

	/**
	 * set the contained value
	 * @param value
	 */
	public void setValue(int value) {
		m_value = value;
	}

	public void setValue(JIDLNumber value) {
		// Uses the source's intValue, so a JIDLDouble holding 3.9 stores 3.
		setValue(value.intValue());
	}

	public boolean booleanValue() {
		return (m_value != 0);
	}

	public byte byteValue() {
		// Keeps only the low 8 bits: 300 becomes 44 and 200 becomes -56.
		return (byte) m_value;
	}

	public char charValue() {
		return (char) m_value;
	}

	public double doubleValue() {
		return m_value;
	}

	public float floatValue() {
		// Implicit widening to float rounds values past 2^24, so 16777217 becomes 16777216.0.
		return m_value;
	}

	public int intValue() {
		return m_value;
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
