package com.ralvivio.javaidl;

import java.io.Serializable;

/**<code>JIDLBusyException</code> class is the base class for exceptions related
 *  to JIDLBusy error objects returned by the IDL library.
**/
public class JIDLBusyException extends JIDLException implements Serializable
{
  private static final long serialVersionUID = 1;

  /**
   *  This functions is disallow the user to create a JIDLBusyException just they way they want to.
   */
  protected JIDLBusyException(long offset, String errMsg)
  {
    // Protected, so only this package and subclasses can build one. The offset and message go to
    // JIDLException unchanged.
    super(offset, errMsg);
  }
}
