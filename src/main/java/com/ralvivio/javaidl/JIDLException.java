package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * this class holds a IDL error code and message string 
 */
public class JIDLException extends Error implements Serializable{
	
	/**
	 * Extends Error, so callers are not forced to catch it.
	 */
	private static final long serialVersionUID = 1L;

	// field
    private long m_iErrCode;

    /**
     * 
     * @return the IDL error code
     */
    public long getErrorCode() {
        return m_iErrCode;
    }

    /**
     * constructor
     * @param iErrCode
     * @param sMsg
     */
    protected JIDLException(long iErrCode,String sMsg){
        // The message is passed to Error so getMessage returns it.
        super(sMsg);
        m_iErrCode=iErrCode;
    }
    
    public String toString() {
    	return ""+this.getClass().getName()+"[iErr="+m_iErrCode+" sMsg="+getMessage()+"]";
    }

}
