package com.ralvivio.javaidl;

import java.io.Serializable;

/**<code>JIDLArray</code> is an encapsulation for a Java simple array (array of primitive values).
**/
public class JIDLArray implements Serializable
{
  private static final long serialVersionUID = 1;

  private Object m_value;

  /*
   * Constructor. An array is created with a Java simple array of primitives.
  **/
  public JIDLArray(Object simpleArray)
  {
    setValue(simpleArray);
  }

  public void setValue(JIDLArray jidlArray)
  {
    // Shares the other wrapper's object instead of copying it, so changes to the array show
    // through both.
    m_value = jidlArray.getValue();
  }

  public void setValue(Object simpleArray)
  {
    m_value = simpleArray;
  }

  public Object getValue()
  {
    return m_value;
  }

  public Object arrayValue()
  {
    return getValue();
  }

  public String getClassName()
  {
    // Throws NullPointerException when the wrapped value is null.
    return m_value.getClass().getName();
  }

  public String toString()
  {
    return getClass().getName() + "[obj="+m_value+"]";
  }
}
