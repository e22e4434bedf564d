/*
 * Declares the operations for driving an IDL object: create and destroy it, call its procedures
 * and functions, read and write its properties and IDL variables, run command strings, and
 * register notify and output listeners. In JIDLObject each call goes through a bridge that
 * destroyObject clears, after which most calls do nothing or return defaults.
 */
package com.ralvivio.javaidl;

/**
 * this interface defines the public methods that should be implemented
 * to handle IDLObjects : see JIDLObject class for the IDL implementation
 */

public interface JIDLObjectI {

	// Interfaces method

	public abstract void createObject(int flags, Object[] parametervalues,
			int[] parameterindexes, JIDLProcessInitializer procinit);

	/**
	 * JIDLObject calls this right after createObject succeeds, and its own version is empty.
	 */
	public abstract void initListeners();

	public abstract void destroyObject();

	public abstract boolean isObjectCreated();

	/**
	 * JIDLObject always returns false here.
	 */
	public abstract boolean isObjectDisplayable();

	public abstract void callProcedure(String sMethodName, int flags,
			Object[] parametervalues, int[] parameterindexes);

	public abstract Object callFunction(String sMethodName, int flags,
			Object[] parametervalues, int[] parameterindexes, int returnType);

	public abstract Object getProperty(String sPropertyName, int flags);

	public abstract void setProperty(String sPropertyName, Object parametervalue,
			int flags);

	/**
	 * JIDLObject returns -1 when it has no bridge, for example after destroyObject.
	 */
	public abstract long getCookie();

	public abstract String getProcessName();

	public abstract void setProcessName(String sProcessName);

	public abstract String getIDLObjectClassName();

	public abstract String getIDLObjectVariableName();

	public abstract void abort();
	
	public abstract void addIDLNotifyListener(JIDLNotifyListener n);

	public abstract void removeIDLNotifyListener(JIDLNotifyListener n);

	public abstract void addIDLOutputListener(JIDLOutputListener o);

	public abstract void removeIDLOutputListener(JIDLOutputListener o);

	public abstract Object getIDLVariable(String sVariableName);

	public abstract void setIDLVariable(String sVariableName, Object paramvalue);

	public abstract void executeString(String cmd);

}
