/*
 * Holds one mutable double and converts it to each Java primitive through the JIDLNumber
 * accessors. Copying from another JIDLNumber reads that number's doubleValue once, and the
 * narrowing getters use plain Java casts.
 */
package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * JIDLDouble is a JIDLNumber wrapper around Java "double" type
 */
public class JIDLDouble implements JIDLNumber, Serializable {

	private static final long serialVersionUID = 1L;

	private double m_value;

	/**
	 * constructor
	 * @param value
	 */
	public JIDLDouble(double value) {
		m_value = value;
	}

	/**
	 * constructor
	 * @param value
	 */
	public JIDLDouble(JIDLNumber value) {
		setValue(value);
	}

	/**
	 * set the contained value
	 * @param value
	 */
	public void setValue(double value) {
		m_value = value;
	}

	public void setValue(JIDLNumber value) {
		setValue(value.doubleValue());
	}

	public boolean booleanValue() {
		// NaN compares unequal to 0.0, so a NaN value reads as true.
		return (m_value != 0.0);
	}

	public byte byteValue() {
		// Java narrows through int first, so 300.7 becomes 300 and then the byte 44.
		return (byte) m_value;
	}

	public char charValue() {
		return (char) m_value;
	}

	public double doubleValue() {
		return m_value;
	}

	public float floatValue() {
		return (float) m_value;
	}

	public int intValue() {
		return (int) m_value;
	}

	public long longValue() {
		return (long) m_value;
	}

	public short shortValue() {
		return (short) m_value;
	}

	public String toString() {
		return "" + this.getClass().getName() + "[" + m_value + "]";
	}

}
