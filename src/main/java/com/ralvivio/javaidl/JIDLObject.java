package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * this class represents a IDL object methods 
 */
public class JIDLObject implements JIDLObjectI, Serializable {
	
	/**
	 * A Java wrapper that forwards calls to an IDL object through a JIDLPAL bridge.
	 */
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * The bridge is transient, so a deserialized wrapper has a null bridge and every forwarding
	 * call becomes a no-op.
	 */
	private transient JIDLPAL m_interface=null;
	private String m_sClass=null;
	/**
	 * Kept across serialization, so a destroyed wrapper cannot be recreated after deserialization
	 * either.
	 */
	private boolean m_isDestroyed; // not transient
	
	
    /**
     * @param sClass
     * @param sProcessName
     */
    protected JIDLObject(String sClass, String sProcessName) {
        m_sClass = sClass;
        // The bridge is built here, but the IDL object exists only after createObject.
        m_interface = new JIDLPAL(this,sProcessName);
        m_isDestroyed=false;
    }
    
    /**
     * Constructor
     * @param sClass
     * @param iDestroyOnClose -- unused
     * @param sProcessName
     */
    protected JIDLObject(String sClass, int iDestroyOnClose, String sProcessName) {
        this(sClass,sProcessName);
    }
    
    /**
     * creates the IDL object in the current process
     */
    public void createObject() {
        createObject(0,null,null,null);
    }
    
    /**
     * creates the IDL object using the specified process initializer
     * @param procinit
     */
    public void createObject(JIDLProcessInitializer procinit) {
        createObject(0,null,null,procinit);
    }
    
    /**
     * to be used with caution
     * @param flags
     * @param parametervalues
     * @param parameterindexes
     */
    public void createObject(int flags, Object[] parametervalues,
    		int[] parameterindexes) {
    	createObject(flags,parametervalues,parameterindexes,null);
    }
    
    /**
     * to be used with caution
     * @param flags
     * @param parametervalues
     * @param parameterindexes
     * @param procinit
     */
    public void createObject(int flags, Object[] parametervalues,
    		int[] parameterindexes, JIDLProcessInitializer procinit) {
    	// Once destroyed, a wrapper cannot create again; it throws error code -1.
    	if(m_isDestroyed==true){
    		throw(new JIDLException(-1,JIDLConst.WRAPPER_DESTROYED_MESSAGE));
    	}
    	if(m_interface!=null){
    		m_interface.createObject(m_sClass,flags,parametervalues,parameterindexes,procinit);
    		// Listeners are set up only after the IDL object is created through the bridge.
    		initListeners();
    	}
    }
    
    /**
     * you may redefine it to integrate some SWING events 
     */
    public void initListeners() {
    	// redefine it !
    }
    
    /**
     * window is destroyed, release IDL resources
     */
    public void destroyObject() {
        if(m_interface!=null){
            m_interface.destroyObject();
        }
        // The bridge is dropped, so all later calls do nothing and return defaults.
        m_interface=null;
        m_isDestroyed=true;
    }
    
    public boolean isObjectCreated() {
    	boolean res = false;
    	if(m_interface!=null){
    		res = m_interface.isObjectCreated();
    	}
    	return res;
    }
    
    public boolean isObjectDisplayable() {
    	return false;
    }
    
    /**
     * @return true if object is valid
     */
    public boolean isObjCreated(){
        return isObjectCreated();
    }
    
    /**
     * force the killing of the current IDL process 
     */
    public void abort() {
        if(m_interface!=null){
        	m_interface.abort();
        }
    }
    
    /**
     * returns the object cookie, or -1 if was not created
     */
    public long getCookie(){
        // Returns -1 when there is no bridge.
        long iCookie=-1;
        if(m_interface!=null){
            iCookie=m_interface.getCookie();
        }
        return iCookie;
    }
    
    public String getIDLObjectClassName() {
		return m_sClass;
	}
    
    /**
     * @return the object's class name
     */
    public String getClassName(){
        return this.getIDLObjectClassName();
    }
    
    public String getProcessName(){
        if(m_interface!=null){
            return m_interface.getProcessName();
        }
        // Returns an empty string, not null, when there is no bridge.
        return "";
    }
    
    public void setProcessName(String sProcessName){
        if(m_interface!=null){
            m_interface.setProcessName(sProcessName);
        }
    }

    /**
     * call an IDL method where there are no parameters
     * @param sMethodName
     */
    public void callProcedure(String sMethodName) {
        if(m_interface!=null){
            m_interface.callProcedure(sMethodName, 0, null,null );
        }
    }
    
    /**
     * call an IDL method and specify the parameters
     * @param sMethodName
     * @param flags
     * @param parametervalues
     * @param parameterindexes
     */
    public void callProcedure(String sMethodName, int flags, Object[] parametervalues,
    		int[] parameterindexes) {
        if(m_interface!=null){
            m_interface.callProcedure(sMethodName, flags, parametervalues,parameterindexes);
        }
    }
    
    /**
     * call an IDL method which returns a value (the method doesn't accept parameters)
     * @param sMethodName
     * @param flags
     * @return
     */
    public Object callFunction(String sMethodName,int flags){
        // The flags argument goes to returnType, while the call flags are 0.
        return callFunction(sMethodName, 0, null,null,flags);
    }
    
    /**
     * call an IDL method which returns a value
     * @param sMethodName
     * @param flags
     * @param parametervalues
     * @param parameterindexes
     * @param returnType
     * @return
     */
    public Object callFunction(String sMethodName, int flags, Object[] parametervalues,
    		int[] parameterindexes, int returnType){
        // Returns null without a bridge, so null can mean either no bridge or an IDL null.
        Object res = null;
        if(m_interface!=null){
            res = m_interface.callFunction(sMethodName, flags, parametervalues, parameterindexes, returnType);
        }
        return res;
    }
    
    /**
     * get an object property
     * @param sPropertyName
     * @param flags
     * @return
     */
    public Object getProperty(String sPropertyName, int flags) {
        Object res = null;
        if(m_interface!=null){
            res = m_interface.getProperty(sPropertyName,flags);
        }
        return res;
    }
    
    /**
     * set an object's property value
     * @param sPropertyName
     * @param parametervalue
     * @param flags
     */
    public void setProperty(String sPropertyName, Object parametervalue, int flags) {
        if(m_interface!=null){
            m_interface.setProperty(sPropertyName,parametervalue,flags);
        }
    }
    
    /**
     * Get the name of the OBJREF that was received by shadow objects
     * @return null if was not used as a shadow object
     */
    public String getObjVariableName() {
		return getIDLObjectVariableName();
	}
    
	/**
	 * Get the name of the OBJREF that was received by shadow objects
	 * @return null if was not used as a shadow object
	 */
	public String getIDLObjectVariableName() {
		// Returns an empty string without a bridge.
		String sSymbolName = "";
		if(m_interface!=null) {
			sSymbolName = m_interface.getIDLObjectVariableName();
		}
		return sSymbolName;
	}
	
	/**
	 * get an IDL public variable
	 * @param sVariableName
	 * @return
	 */
	public Object getIDLVariable(String sVariableName){
        Object res = null;
        if(m_interface!=null){
			res = m_interface.getIDLVariable(sVariableName);
        }
		return res;
    }
	
	/**
	 * set an IDL public variable
	 * @param sVariableName
	 * @param paramvalue
	 */
	public void setIDLVariable(String sVariableName,Object paramvalue){
        if(m_interface!=null){
			m_interface.setIDLVariable(sVariableName,paramvalue);
        }
	}
	
	/**
	 * executes an IDL command. Warning, no check is made on the validity of the command
	 * @param cmd
	 */
	public void executeString(String cmd) {
		if(m_interface!=null){
			this.m_interface.executeString(cmd);
		}
	}
	
	// COMPONENT LINK FUNCTIONS

	/**
	 * add an output listener to the component instance
	 * @param o
	 */
	public void addIDLOutputListener(JIDLOutputListener o) {
		// Null listeners are ignored silently.
		if(m_interface!=null && o!=null){
			m_interface.addIDLOutputListener(o);
		}	
	}
	
	/**
	 * remove an output listener to the component instance
	 * @param o
	 */
	public void removeIDLOutputListener(JIDLOutputListener o) {
		if(m_interface!=null && o!=null){
			m_interface.removeIDLOutputListener(o);
		}	
	}
	
	/**
	 * add a notify listener to the component instance
	 * @param n
	 */
	public void addIDLNotifyListener(JIDLNotifyListener n) {
		if(m_interface!=null && n!=null){
			m_interface.addIDLNotifyListener(n);
		}	
	}
	
	/**
	 * remove a notify listener to the component instance
	 * @param n
	 */
	public void removeIDLNotifyListener(JIDLNotifyListener n) {
		if(m_interface!=null && n!=null){
			m_interface.removeIDLNotifyListener(n);
		}	
	}
	
	/**
	 * string representation of the object (only for debugging)
	 */
	public String toString(){
		// The cookie is still shown before creation, and it is -1 without a bridge.
		if(isObjectCreated()==false){
			return ""+this.getClass().getName()+"[class="+m_sClass+", cookie="+getCookie()+", Object not created"+"]";
		}
		return ""+this.getClass().getName()+"[class="+m_sClass+", cookie="+getCookie()+", process="+getProcessName()+"]";
	}
}
