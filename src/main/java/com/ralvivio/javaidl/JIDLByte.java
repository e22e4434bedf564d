/*
 * Wraps one mutable signed byte and widens it for the other numeric accessors; setting from
 * another JIDLNumber copies that number's byteValue, so the source decides how larger values are
 * narrowed.
 */
package com.ralvivio.javaidl;

import java.io.Serializable;

/**<code>JIDLByte</code> is an encapsulation for the Java primitive byte type.
**/
public class JIDLByte implements JIDLNumber, Serializable
{
  private static final long serialVersionUID = 1;

  private byte m_value;

  /*
   * Constructor. A JIDLByte is created with a Java primitive byte.
  **/
  public JIDLByte(byte byteValue)
  {
    m_value = byteValue;
  }

  public JIDLByte(JIDLNumber value)
  {
    setValue(value);
  }

  public void setValue(byte value)
  {
    m_value = value;
  }

  public void setValue(JIDLNumber number)
  {
    setValue(number.byteValue());
  }

  public boolean booleanValue()
  {
    // Any nonzero value, negatives such as -1 included, reads as true.
    return (m_value != 0);
  }

  public byte byteValue()
  {
    return m_value;
  }

  public char charValue()
  {
    // The cast sign-extends, so a stored -1 becomes char 0xFFFF (65535), not 255.
    return (char)m_value;
  }

  public double doubleValue()
  {
    return m_value;
  }

  public float floatValue()
  {
    return m_value;
  }

  public int intValue()
  {
    return m_value;
  }

  public long longValue()
  {
    return m_value;
  }

  public short shortValue()
  {
    return m_value;
  }

  public String toString()
  {
    return getClass().getName() + "[" + m_value + "]";
  }

}
