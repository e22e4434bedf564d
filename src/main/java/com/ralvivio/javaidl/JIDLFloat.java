/*
 * Holds one mutable float and converts it to each Java primitive through the JIDLNumber accessors.
 * Copying from another JIDLNumber reads that number's floatValue, and the narrowing getters use
 * plain Java casts.
 */
package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * JIDLFloat is a JIDLNumber wrapper around Java "float" type
 */
public class JIDLFloat implements JIDLNumber, Serializable {

	private static final long serialVersionUID = 1L;

	private float m_value;

	/**
	 * constructor
	 * @param value
	 */
	public JIDLFloat(float value) {
		m_value = value;
	}

	/**
	 * constructor
	 * @param value
	 */
	public JIDLFloat(JIDLNumber value) {
		setValue(value);
	}

	/**
	 * set the contained value
	 * @param value
	 */
	public void setValue(float value) {
		m_value = value;
	}

	public void setValue(JIDLNumber value) {
		// Taking floatValue can round the source: a long of 16777217 is stored as 16777216.
		setValue(value.floatValue());
	}

	public boolean booleanValue() {
		// Any nonzero value, NaN included, yields true.
		return (m_value != 0);
	}

	public byte byteValue() {
		return (byte) m_value;
	}

	public char charValue() {
		return (char) m_value;
	}

	public double doubleValue() {
		// Widening keeps the float's exact value, so 0.1f reads as 0.10000000149011612.
		return m_value;
	}

	public float floatValue() {
		return m_value;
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
