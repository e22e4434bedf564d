/*
 * Holds one mutable boolean and reports it through the numeric accessors, with true read as 1 and
 * false as 0 in each numeric type; setting from another JIDLNumber copies only that number's
 * booleanValue.
 */
package com.ralvivio.javaidl;

import java.io.Serializable;

/**<code>JIDLBoolean</code> is an encapsulation for the Java primitive boolean type.
**/
public class JIDLBoolean implements JIDLNumber, Serializable
{
  private static final long serialVersionUID = 1;

  private boolean m_value;

  /*
   * Constructor. A JIDLBoolean is created with a Java primitive boolean.
  **/
  public JIDLBoolean(boolean boolValue)
  {
    m_value = boolValue;
  }

  public JIDLBoolean(JIDLNumber value)
  {
    setValue(value);
  }

  public void setValue(boolean value)
  {
    m_value = value;
  }

  public void setValue(JIDLNumber number)
  {
    // Conversion is left to the source, so its own booleanValue rule decides the result; for
    // example a JIDLByte holding 5 yields true.
    setValue(number.booleanValue());
  }

  public boolean booleanValue()
  {
    return m_value;
  }

  public byte byteValue()
  {
    return (m_value ? (byte)1 : (byte)0);
  }

  public char charValue()
  {
    return (m_value ? (char)1 : (char)0);
  }

  public double doubleValue()
  {
    return (m_value ? 1 : 0);
  }

  public float floatValue()
  {
    return (m_value ? 1 : 0);
  }

  public int intValue()
  {
    return (m_value ? 1 : 0);
  }

  public long longValue()
  {
    return (m_value ? 1 : 0);
  }

  public short shortValue()
  {
    return (m_value ? (short)1 : (short)0);
  }

  public String toString()
  {
    return getClass().getName() + "[" + m_value + "]";
  }
}
