package com.ralvivio.javaidl;

/**
 * The value views that every JIDL number wrapper gives of its value.
 */
public interface JIDLNumber {

	public boolean booleanValue();

	public byte byteValue();

	public char charValue();

	public double doubleValue();

	public float floatValue();

	/**
	 * Callers read engine results this way, as with an N_ELEMENTS count.
	 */
	public int intValue();

	public long longValue();

	public short shortValue();

}
