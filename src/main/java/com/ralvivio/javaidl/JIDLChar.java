package com.ralvivio.javaidl;

import java.io.Serializable;

/**
This class is used to represent IDL Char data types.
*/

public class JIDLChar implements JIDLNumber, java.io.Serializable {

    /** value type */
    private char m_value;

    /**
     * Changing this makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** constructor given a value
    @param v value to pass
    */
    public JIDLChar (char v) {
	m_value = v;
    }

    /** constructor given a value
    	@param v value to pass
    	*/
    public JIDLChar(JIDLNumber v) {
    	// Takes the same conversion path as setValue(JIDLNumber), so a null argument throws
    	// NullPointerException.
    	setValue(v);
    }

    /** Set the value of this object from the given char
    */
    public void setValue (char v) {
         m_value = v;
    }

    /** Set the value of this object from the given JIDLNumber
    */
    public void setValue(JIDLNumber v) {
         // The value comes from the argument's own charValue(); a null argument throws
         // NullPointerException.
         setValue(v.charValue());
    }

    /** cast equivalent
    @return true if the value is not zero, See JIDLNumber.
    */
    public boolean booleanValue() { return (m_value != 0); }

    /** cast equivalent
    @return byte type equivalent of cur instance, See JIDLNumber.
    */
    public byte byteValue() { return (byte) m_value; }

    /** Raw retrieval-value stored
    @return char type equivalent of cur instance, See JIDLNumber.
    */
    public char charValue() { return m_value; }

    /** cast equivalent
    @return double type equivalent of cur instance, See JIDLNumber.
    */
    public double doubleValue() { return m_value; }

    /** cast equivalent
    @return float type equivalent of cur instance, See JIDLNumber.
    */
    public float floatValue() { return m_value; }

    /** cast equivalent
    @return int type equivalent of cur instance, See JIDLNumber.
    */
    public int intValue() { return m_value; }

    /** cast equivalent
    @return long type equivalent of cur instance, See JIDLNumber.
    */
    public long longValue() { return m_value; }

    /** cast equivalent
    @return short type equivalent of cur instance, See JIDLNumber.
    */
    public short shortValue() { return (short) m_value; }


    /** print equivalent. Display class name and value.
    @return String print equivalent of cur instance.
    */
    public String toString() {
	// Prints the character itself, not its code. For example 'A' gives
	// "com.ralvivio.javaidl.JIDLChar[A]", or the subclass name when subclassed.
	String v = "" + getClass().getName() + "[" + m_value + "]";
	return v;
    }

}
