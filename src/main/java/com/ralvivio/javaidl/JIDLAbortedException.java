package com.ralvivio.javaidl;

import java.io.Serializable;

/**<code>JIDLAbortedException</code> class is the base class for exceptions related
 *  to JIDLAborted error objects returned by the IDL library.
**/
public class JIDLAbortedException extends JIDLException implements Serializable
{
  private static final long serialVersionUID = 1;

  /**
   *  This functions is disallow the user to create a JIDLAbortedException just they way they want to.
   */
  protected JIDLAbortedException(long offset, String errMsg)
  {
    // Protected, so only this package and subclasses can build one. The offset and message go to
    // JIDLException unchanged.
    super(offset, errMsg);
  }
}
