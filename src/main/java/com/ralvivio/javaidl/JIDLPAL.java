package com.ralvivio.javaidl;

import java.awt.EventQueue;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JIDLPAL {
	private static final String BML_LIB_NAME = "idl_bml";
	private static final String AWT_LIB_NAME = "awt";
	private static final String JAWT_LIB_NAME = "jawt";
	private static final String JAVA_EXPORT_LIB_NAME = "javaidlb";

	private static String g_JavaBinLocation;
	private static String g_JavapalBinLocation;
	private static String g_BMLBinLocation;
	static {
		// Set to 0 first so printDebug stays silent until the native level is read after
		// nativeInitJPAL.
		g_debugLevel = 0;
		g_JavaBinLocation = JIDLPlatform.getJavaLibraryLocation();
		g_JavapalBinLocation = JIDLPlatform.getJavaPALLibraryLocation();
		g_BMLBinLocation = JIDLPlatform.getBMLLibraryLocation();

		// Load failures are ignored here; a missing library shows up later as a failure in
		// nativeInitJPAL or in a native call.
		if (JIDLPlatform.isWindows()) {
			if (JIDLPlatform.loadNeededLibrary(g_BMLBinLocation, BML_LIB_NAME) < 0) {
				// do nothing
			}
		}

		if (JIDLPlatform.platformSupportsOutOfProcessGraphics()) {
			if (JIDLPlatform.loadNeededLibrary(g_JavaBinLocation, AWT_LIB_NAME) < 0) { /*
																						 * do
																						 * nothing
																						 */
			}
			if (JIDLPlatform.loadNeededLibrary(g_JavaBinLocation, JAWT_LIB_NAME) < 0) { /*
																						 * do
																						 * nothing
																						 */
			}
		}

		if (JIDLPlatform.loadNeededLibrary(g_JavapalBinLocation, JAVA_EXPORT_LIB_NAME) < 0) { /*
																							 * do
																							 * nothing
																							 */
		}

		// Native init must follow the library loads, since its implementation lives in the export
		// library loaded just above.
		nativeInitJPAL();
		g_debugLevel = nativeGetDebugLevel();
		g_cookieToPALMapping = new java.util.Hashtable(); // maps cookies to
															// PALs
		g_bIsListeningToIDL = false;

		// Shut down JavaPAL when the JVM exits
		Runtime.getRuntime().addShutdownHook(new JIDLShutdownThread());
	}

	private static native void nativeInitJPAL();

	private static native void nativeShutdownJPAL();

	private static native boolean nativeIsRetValBad(long cRetVal);

	public static native void dumpMemoryMap();

	private native void nativeThrowJIDLException(long cRetVal, String sMessage,
			String sOperation);

	private native String nativeGetLastBMLError(JIDLLong oExceptionCode);

	private native long nativeAbort(long cookie);

	private native long nativeBMLBeginTransaction(long cookie);

	private native void nativeBMLEndTransaction(long cookie);

	private native long nativeRegisterWrapper(String szClassName, int iOPSFlags,
			String szProcessName);

	private native long nativeReleaseWrapper(long cookie);

	private native long nativeCreateObject(long cookie, int argc, Object[] argv,
			int[] argvFlags, JIDLProcessInitializer oProcInitializer,
			long lHvidContainer, String szObjIdsVarName);

	private native long nativeDestroyObject(long cookie);

	private native long nativeCallProcedure(long cookie, String szProcName,
			int argc, Object[] argv, int[] argFlags);

	private native JIDLReturnObject nativeCallFunction(long cookie, String szFuncName,
			int argc, Object[] argv, int[] argFlags, int retValIDLFlags);

	private native long nativeSetProperty(long cookie, String szPropertyName, Object oVal,
			int flags);

	private native JIDLReturnObject nativeGetProperty(long cookie,
			String szPropertyName, int flags);

	private native long nativeOnEvent(long cookie, ComponentEvent oEvent,
			JIDLEventExtra oEventExtra);

	private native long nativeOnExpose(long cookie, JIDLCanvas oImageContainer);

	private static native int nativeGetDebugLevel();

	private static native void nativeRegisterOutputCallback();

	private native void nativeRegisterNotifyCallback(long cookie);

	private native void nativeUnregisterNotifyCallback(long cookie);

	public static void shutdownJPAL() {
		nativeShutdownJPAL();
	}

	private String m_sLastError;

	private long m_cookie; // identifier of the registered wrapper
	private JIDLObjectI m_object; // the object this PAL serves
	private boolean m_bInBMLTransaction;
	private boolean m_bObjCreated;

	private int m_iOPSFlags;
	private String m_sProcessName;
	private JIDLProcessLock m_lock;
	private String m_sClassName;

	private java.util.Vector m_IDLNotifyListeners; // vector<JIDLNotifyListener>
	private static java.util.Hashtable g_cookieToPALMapping; // dictionary
																// mapping from
																// cookies to
																// PALs
	private java.util.Vector m_IDLOutputListeners; // vector<JIDLOutputListener>
	private static boolean g_bIsListeningToIDL;

	private static int g_debugLevel;

	public static final int JAVAPAL_ERRCODE = -999;
	/**
	 * Mirrors ComponentEvent.COMPONENT_RESIZED, the numeric ID the native side expects.
	 */
	protected static final int AWTEVENT_RESIZED = 101; // equals
														// ComponentEvent.COMPONENT_RESIZED

	// AWTEVENT mask definitions
	protected static final int AWTEVENT_SHIFT_MASK = 1 << 0;
	protected static final int AWTEVENT_CTRL_MASK = 1 << 1;
	protected static final int AWTEVENT_META_MASK = 1 << 2;
	protected static final int AWTEVENT_ALT_MASK = 1 << 3;
	protected static final int AWTEVENT_ALT_GRAPH_MASK = 1 << 5;
	protected static final int AWTEVENT_BUTTON1_MASK = 1 << 4;
	/**
	 * Button 2 and 3 share the Alt and Meta bits, matching the AWT InputEvent convention, so a
	 * mask value alone cannot tell them apart.
	 */
	protected static final int AWTEVENT_BUTTON2_MASK = AWTEVENT_ALT_MASK;
	protected static final int AWTEVENT_BUTTON3_MASK = AWTEVENT_META_MASK;

	// Mouse event IDs
	protected static final int AWTEVENT_MOUSE_CLICKED = 500;
	protected static final int AWTEVENT_MOUSE_DRAGGED = 506;
	protected static final int AWTEVENT_MOUSE_ENTERED = 504;
	protected static final int AWTEVENT_MOUSE_EXITED = 505;
	protected static final int AWTEVENT_MOUSE_MOVED = 503; // MOUSE_FIRST +3
	protected static final int AWTEVENT_MOUSE_WHEEL_MOVED = 507; // MOUSE_FIRST
																	// +7
	protected static final int AWTEVENT_MOUSE_PRESSED = 501; // MOUSE_FIRST
																// +1
	protected static final int AWTEVENT_MOUSE_RELEASED = 502; // MOUSE_FIRST
																	// +2

	// Keyboard event IDs
	protected static final int AWTEVENT_KEY_RELEASED = 0x0192;
	protected static final int AWTEVENT_KEY_PRESSED = 0x0191;

	// Virtual key codes, same as defined in the KeyEvent class
	protected static final int AWTEVENT_VK_SHIFT = 16;
	protected static final int AWTEVENT_VK_CONTROL = 17;
	protected static final int AWTEVENT_VK_CAPS_LOCK = 20;
	protected static final int AWTEVENT_VK_META = 157;
	protected static final int AWTEVENT_VK_LEFT = 37;
	protected static final int AWTEVENT_VK_RIGHT = 39;
	protected static final int AWTEVENT_VK_UP = 38;
	protected static final int AWTEVENT_VK_DOWN = 40;
	protected static final int AWTEVENT_VK_PAGE_UP = 33;
	protected static final int AWTEVENT_VK_PAGE_DOWN = 34;
	protected static final int AWTEVENT_VK_HOME = 36;
	protected static final int AWTEVENT_VK_END = 35;
	protected static final int AWTEVENT_VK_DELETE = 127;

	protected static final int AWTEVENT_VK_ENTER = 10;

	public JIDLPAL(JIDLObjectI object, String processName) {
		super();
		printDebug("   =JIDLPAL::JIDLPAL()");
		m_cookie = 0;
		m_object = object;
		m_bInBMLTransaction = false;
		m_bObjCreated = false;
		m_sLastError = null;
		m_IDLNotifyListeners = null;
		m_IDLOutputListeners = null;
		setProcessMembers(processName);
		// The lock is looked up per process name, so every PAL sharing a process serializes its
		// native calls on one monitor; a later setProcessName does not swap the lock.
		m_lock = JIDLProcessLock.Instance(processName);
	}

	/**
	 * Process members are frozen once an object exists; later calls are silently ignored rather
	 * than rejected. A null or "" name selects BML (flags 0, name ""), any other name selects OPS
	 * (flags 1).
	 */
	private void setProcessMembers(String processName) {
		if (!isObjectCreated()) {
			// Note: the process members cannot be changed once and object has
			// been created
			if (processName == null || processName.equals("")) {
				// No OPS name, therefore set flags to BML
				m_iOPSFlags = 0;
				m_sProcessName = "";
			} else {
				// OPS name, set flags to OPS
				m_iOPSFlags = 1;
				m_sProcessName = processName;
			}
		}
	}

	public String getIDLObjectClassName() {
		return m_sClassName;
	}

	public synchronized String getProcessName() {
		return m_sProcessName;
	}

	public synchronized void setProcessName(String processName) {
		// Note: the process members cannot be changed once and object has been
		// created
		setProcessMembers(processName);
	}

	private boolean verifyOPSName(int flags, String processName) {
		// An OPS process name must be non empty and contain only letters,
		// digits, '_' or '$'
		boolean bOK = true;
		if (flags == 1) {
			if (processName == null || processName.equals("")) {
				bOK = false;
			} else {
				for (int i = 0; i < processName.length(); i++) {
					char c = processName.charAt(i);
					if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
						continue;
					} else {
						bOK = false;
						break;
					}
				}
			}
		}
		return bOK;
	}

	public void createObject(String szClassName) {

		// The short overloads take the same lock as the full one; Java monitors are reentrant, so
		// the nested acquisition does not deadlock.
		synchronized (m_lock) {
			createObject(szClassName, 0, null, null, null, 0, null);
		}
	}

	public void createObject(String szClassName, int argc, Object[] argv, int[] argvFlags,
			JIDLProcessInitializer oProcInitializer) {
		synchronized (m_lock) {
			createObject(szClassName, argc, argv, argvFlags, oProcInitializer, 0, null);
		}
	}

	public void createObject(String szClassName, int argc, Object[] argv, int[] argvFlags) {
		synchronized (m_lock) {
			createObject(szClassName, argc, argv, argvFlags, null, 0, null);
		}
	}

	public void createObject(String szClassName, int argc, Object[] argv, int[] argvFlags,
			JIDLProcessInitializer oProcInitializer, long lHvidCntr,
			String szObjIdsVarName) {
		synchronized (m_lock) {
			long cRetVal = 0;

			// Validate the OPS process name
			if (!verifyOPSName(m_iOPSFlags, m_sProcessName)) {
				setLastError("Invalid OPS server name");
				throwJIDLException(JAVAPAL_ERRCODE, "createObject", false);
			}

			// Register a wrapper
			m_cookie = nativeRegisterWrapper(szClassName, m_iOPSFlags,
					m_sProcessName);
			// If registration fails the exception is thrown before the cookie is mapped, so no
			// stale cookie stays in the global table.
			if (nativeIsRetValBad(m_cookie))
				throwJIDLException(m_cookie, "RegisterWrapper", false);
			addCookieToPALMapping(m_cookie, this);

			// Creating an object; a refused begin unmaps the cookie and releases the wrapper too
			try {
				beginTransaction(m_cookie);
			} catch (JIDLException e) {
				removeCookieToPALMapping(m_cookie);
				nativeReleaseWrapper(m_cookie);
				throw e;
			}
			cRetVal = nativeCreateObject(m_cookie, argc, argv, argvFlags,
					oProcInitializer, lHvidCntr, szObjIdsVarName);
			if (nativeIsRetValBad(cRetVal)) {
				// Fetch the last BML error
				setLastError(nativeGetLastBMLError(new JIDLLong(0)));
				// On a failed create the cookie is unmapped and its wrapper released before
				// throwing, so a later createObject on this PAL starts from a clean state;
				// m_bObjCreated stays false.
				removeCookieToPALMapping(m_cookie);

				nativeReleaseWrapper(m_cookie);
				throwJIDLException(cRetVal, "CreateObject", true);
			}
			endTransaction(m_cookie);
			m_sClassName = szClassName;
			m_bObjCreated = true;
		}
	}

	public synchronized boolean isObjectCreated() {
		return m_bObjCreated;
	}

	private void verifyObjectCreated() {
		if (!m_bObjCreated)
			throw new JIDLException(-1, "Object has not been created.");
	}

	public void destroyObject() {
		synchronized (m_lock) {
			verifyObjectCreated();

			// Destroying an object
			long cRetVal1 = 0;

			printDebug("   >JIDLPAL::destroyObject()");

			// The mapping is dropped before the native destroy, so IDL output, cursor and notify
			// callbacks arriving for this cookie during teardown find no PAL and are discarded.
			removeCookieToPALMapping(m_cookie);
			beginTransaction(m_cookie);

			// Destroy object
			cRetVal1 = nativeDestroyObject(m_cookie);
			// Cleared before the error checks, so the object counts as destroyed even if
			// DestroyObject or ReleaseWrapper then throws.
			m_bObjCreated = false;

			// release wrapper in any case...
			long cRetVal2 = nativeReleaseWrapper(m_cookie);

			// Handle 'error' conditions for DestroyObject
			if (nativeIsRetValBad(cRetVal1))
				throwJIDLException(cRetVal1, "DestroyObject", true);

			// Handle 'error' conditions for ReleaseWrapper
			if (nativeIsRetValBad(cRetVal2))
				throwJIDLException(cRetVal2, "ReleaseWrapper", true);

			endTransaction(m_cookie);

			printDebug("   <JIDLPAL::destroyObject()");
		}
	}

	public synchronized long getCookie() {
		return m_cookie;
	}

	public synchronized JIDLObjectI getObject() {
		return m_object;
	}

	public void callProcedure(String szProcName) {
		synchronized (m_lock) {
			callProcedure(szProcName, 0, null, null);
		}
	}

	public void callProcedure(String szProcName, int argc, Object[] argv,
			int[] argvFlags) {
		synchronized (m_lock) {
			// Set up a return value (long)

			long cRetVal = 0;

			printDebug("   >JIDLPAL::callProcedure(" + szProcName + ")");
			verifyObjectCreated(); // Throw an error, if the obj is not created

			// Print parameters
			printParams(argc, argv, argvFlags);

			// Calling a procedure
			beginTransaction(m_cookie);
			cRetVal = nativeCallProcedure(m_cookie, szProcName, argc, argv,
					argvFlags);

			// Handle failure condition
			if (nativeIsRetValBad(cRetVal))
				throwJIDLException(cRetVal, "CallProcedure", true);

			// Print parameters
			printParams(argc, argv, argvFlags);

			endTransaction(m_cookie);

			printDebug("   <JIDLPAL::callProcedure");
		}
	}

	public Object callFunction(String szFuncName) {

		synchronized (m_lock) {

			// PARMFLAG_CONVMAJORITY is the default flags value passed through to the native call;
			// getProperty uses the same default.
			return callFunction(szFuncName, 0, null, null, JIDLConst.PARMFLAG_CONVMAJORITY);
		}
	}

	public Object callFunction(String szFuncName, int argc, Object[] argv,
			int[] argvFlags) {
		synchronized (m_lock) {

			return callFunction(szFuncName, argc, argv, argvFlags, JIDLConst.PARMFLAG_CONVMAJORITY);
		}
	}

	public Object callFunction(String szFuncName, int argc, Object[] argv,
			int[] argvFlags, int flags) {
		synchronized (m_lock) {
			Object oResult = null;
			verifyObjectCreated(); // Throw an error, if the obj is not created

			printDebug("   >JIDLPAL::callFunction(" + szFuncName + ")");

			// Print parameters
			printParams(argc, argv, argvFlags);

			// Invoking a function within a BML transaction
			beginTransaction(m_cookie);
			JIDLReturnObject roRetVal = nativeCallFunction(m_cookie, szFuncName,
					argc, argv, argvFlags, flags);

			// Print parameters
			printParams(argc, argv, argvFlags);

			// Handle any errors
			long retCode = roRetVal.getStatus();

			// The status is checked before the result object is read, so a failed call never
			// returns a partial value; the exception path ends the transaction.
			if (nativeIsRetValBad(retCode))
				throwJIDLException(retCode, "CallFunction", true);

			oResult = roRetVal.getObject();

			endTransaction(m_cookie);

			printDebug("   <JIDLPAL::callFunction oResult=" + oResult);

			return oResult;
		}
	}

	private native int nativeComputeGCData(String szProcessName);

	public boolean computeGCData() {
		long cRetVal = nativeComputeGCData(m_sProcessName);
		if (nativeIsRetValBad(cRetVal))
			return false;
		else
			return true;
	}

	private native long nativeGetGCData(long propid);

	public long getGCData(long propid) {
		return nativeGetGCData(propid);
	}

	private native int nativeAttachObject(long cookie, long prevCookie,
			String processName);

	public int attachObject(long prevCookie, String szProcessName) {
		synchronized (m_lock) {
			int lResult = 0;
			lResult = nativeAttachObject(m_cookie, prevCookie, szProcessName);
			return lResult;
		}
	}

	public native long nativeObjRefCookie2HVID(long cookie, long prevCookie);

	public long objRefCookie2HVID(long prevCookie) {
		synchronized (m_lock) {
			long lHVID = 0;
			lHVID = nativeObjRefCookie2HVID(m_cookie, prevCookie);
			return lHVID;
		}
	}

	private boolean OKtoProcessEvent() {
		// Events and exposes are dropped, returning -1, until the object exists and holds a
		// positive cookie, so a canvas painting early never reaches native code.
		if (isObjectCreated() && m_cookie > 0)
			return true;
		return false;
	}

	public long OnExpose(JIDLCanvas oImageContainer) {
		synchronized (m_lock) {
			long cRetVal = -1;
			// Only dispatch when the object has been created
			if (OKtoProcessEvent()) {
				beginTransaction(m_cookie);
				cRetVal = nativeOnExpose(m_cookie, oImageContainer);
				endTransaction(m_cookie);
			}
			return cRetVal;
		}
	}

	public long OnEvent(ComponentEvent oEvent, JIDLEventExtra oEventExtra) {
		synchronized (m_lock) {
			long cRetVal = -1;

			// Only dispatch when the object has been created
			if (OKtoProcessEvent()) {
				beginTransaction(m_cookie);
				cRetVal = nativeOnEvent(m_cookie, oEvent, oEventExtra);
				endTransaction(m_cookie);
			}
			return cRetVal;
		}
	}

	public Object getProperty(String szPropertyName) {
		synchronized (m_lock) {
			return getProperty(szPropertyName, JIDLConst.PARMFLAG_CONVMAJORITY);
		}
	}

	// GetProperty
	public Object getProperty(String szPropertyName, int flags) {
		synchronized (m_lock) {
			Object oResult = null;

			verifyObjectCreated(); // Throw an error, if the obj is not created

			printDebug("   >JIDLPAL::getProperty(" + szPropertyName + ")");

			// Get the property
			beginTransaction(m_cookie);
			JIDLReturnObject roRetVal = nativeGetProperty(m_cookie,
					szPropertyName, flags);

			// Handle any errors
			long retCode = roRetVal.getStatus();

			if (nativeIsRetValBad(retCode)) {
				// Handle 'error' condition
				throwJIDLException(retCode, "GetProperty", true);
			}

			oResult = roRetVal.getObject();

			endTransaction(m_cookie);

			printDebug("   <JIDLPAL::getProperty()");

			return oResult;
		}
	}

	// SetProperty
	public void setProperty(String szPropertyName, Object oVal, int iModelFlags) {
		synchronized (m_lock) {
			verifyObjectCreated(); // Throw an error, if the obj is not created
			long cRetVal = 0;

			printDebug("   >JIDLPAL::setProperty(" + szPropertyName + ")");

			// Setting a property
			beginTransaction(m_cookie);
			cRetVal = nativeSetProperty(m_cookie, szPropertyName, oVal,
					iModelFlags);

			// Handle any errors
			if (nativeIsRetValBad(cRetVal)) {
				// Handle 'error' condition
				throwJIDLException(cRetVal, "SetProperty", true);
			}

			endTransaction(m_cookie);
			printDebug("   <JIDLPAL::callProperty");
		}
	}

	// GetIDLObjectVariableName
	private native String nativeGetObjVariableName(long cookie);

	public String getIDLObjectVariableName() {
		synchronized (m_lock) {
			String sVar = "";

			verifyObjectCreated(); // Throw an error, if the obj is not created

			printDebug("   >JIDLPAL::getIDLObjectVariableName() cookie="
					+ m_cookie);

			// Start transaction
			beginTransaction(m_cookie);
			// Get the variable
			sVar = nativeGetObjVariableName(m_cookie);
			// End transaction
			endTransaction(m_cookie);

			// Print result
			printDebug("   <JIDLPAL::getIDLObjectVariableName() sVar=" + sVar);
			return sVar;
		}
	}

	// GetIDLVariable: Returns the value of an IDL variable.
	private native JIDLReturnObject nativeGetIDLVariable(long cookie,
			String szVarName);

	public Object getIDLVariable(String szVarName) {
		synchronized (m_lock) {
			Object oVar = null;

			// Throw an error, if the obj is not created
			verifyObjectCreated();

			printDebug("   >JIDLPAL::getIDLVariable(" + szVarName + ") cookie="
					+ m_cookie);

			// Start transaction
			beginTransaction(m_cookie);

			// Yield variable instance.
			JIDLReturnObject roRetVal = nativeGetIDLVariable(m_cookie, szVarName);

			// Handle errors
			long retCode = roRetVal.getStatus();

			if (nativeIsRetValBad(retCode)) {
				// Handle 'error' condition
				throwJIDLException(retCode, "GetIDLVariable", true);
			}
			oVar = roRetVal.getObject();

			endTransaction(m_cookie);

			// Print result
			printDebug("   <JIDLPAL::getIDLVariable() oVar=" + oVar);

			return oVar;
		}
	}

	// SetIDLVariable: Sets the value of an IDL variable.
	private native int nativeSetIDLVariable(long cookie, String szVarName,
			Object pVar);

	public void setIDLVariable(String szVarName, Object pVar) {
		synchronized (m_lock) {
			long cRetVal = 0L;

			printDebug("   >JIDLPAL::setIDLVariable(" + szVarName + ") cookie="
					+ m_cookie);

			verifyObjectCreated(); // Throw an error, if the obj is not created

			// Start transaction
			beginTransaction(m_cookie);

			// Do action
			cRetVal = nativeSetIDLVariable(m_cookie, szVarName, pVar);

			// Handle errors
			if (nativeIsRetValBad(cRetVal)) {
				// Handle 'error' condition
				throwJIDLException(cRetVal, "SetIDLVariable", true);
			}

			endTransaction(m_cookie);

			printDebug("   <JIDLPAL::setIDLVariable");
		}
	}

	// ExecuteString: Executes the supplied IDL command string.
	private native int nativeExecuteString(long cookie, String szCommand);

	public void executeString(String szCommand) {
		synchronized (m_lock) {
			long cRetVal = 0L;

			printDebug("   >JIDLPAL::executeString(" + szCommand + ") cookie="
					+ m_cookie);

			verifyObjectCreated(); // Throw an error, if the obj is not created

			// Start transaction
			beginTransaction(m_cookie);

			// Do action
			cRetVal = nativeExecuteString(m_cookie, szCommand);

			// Handle errors
			if (nativeIsRetValBad(cRetVal)) {
				// Handle 'error' condition
				throwJIDLException(cRetVal, "ExecuteString", true);
			}

			endTransaction(m_cookie);

			printDebug("   <JIDLPAL::executeString");
		}
	}

	public synchronized void addIDLOutputListener(JIDLOutputListener l) {
		if (l != null) {
			if (m_IDLOutputListeners == null) {

				m_IDLOutputListeners = new java.util.Vector(1);
			}
			if (!m_IDLOutputListeners.contains(l)) {
				m_IDLOutputListeners.add(l);
				// The output callback is process-wide: it is registered at most once for all PALs
				// and never unregistered, even when every listener is removed.
				if (!g_bIsListeningToIDL) {
					// The output callback is registered only once
					nativeRegisterOutputCallback();
					g_bIsListeningToIDL = true;
				}
			}
		}
	}

	public synchronized void removeIDLOutputListener(JIDLOutputListener l) {
		if (m_IDLOutputListeners != null) {
			if (l != null) {
				m_IDLOutputListeners.remove(l);
			}
		}
	}

	public void broadcastIDLOutput(String szOut) {
		if (m_IDLOutputListeners != null && !m_IDLOutputListeners.isEmpty()) {

			for (int i = 0; i < m_IDLOutputListeners.size(); i++) {
				((JIDLOutputListener) m_IDLOutputListeners.elementAt(i))
						.IDLoutput(m_object, szOut);
			}
		}
	}

	/**
	 * Routes IDL output to the listeners of the PAL owning the given cookie,
	 * on the event dispatch thread if needed.
	 */
	protected static void routeIDLOutputToObject(long cookie, final String eventSummary) {

		// Called from native code with a cookie; an unknown or already removed cookie yields null
		// and the output is discarded.
		final JIDLPAL pal = getPALFromCookie(cookie);
		final String routeString = eventSummary;

		if (pal != null) {
			try {
				// Displayable objects receive output only on the event dispatch thread; otherwise
				// delivery is posted with invokeLater and happens after this method returns.
				if (pal.canRouteInThisThread())
					pal.broadcastIDLOutput(routeString);
				else {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							try {
								pal.broadcastIDLOutput(routeString);
							} catch (Throwable e) {
							}
						}
					});
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Sets the cursor of the object if it supports cursors.
	 */
	private void broadcastCursorChange(String szCursor) {
		// broadcast the cursor change to the object
		if (JIDLCursorSupport.class.isAssignableFrom(m_object.getClass()))
			((JIDLCursorSupport) m_object).setCursor(szCursor);
	}

	/**
	 * Routes a cursor change to the object of the PAL owning the given cookie,
	 * on the event dispatch thread if needed.
	 */
	protected static void routeCursorChangeToObject(long cookie, String eventSummary) {

		final JIDLPAL pal = getPALFromCookie(cookie);
		final String routeString = eventSummary;

		if (pal != null) {
			try {
				if (pal.canRouteInThisThread())
					pal.broadcastCursorChange(routeString);
				else {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							try {
								pal.broadcastCursorChange(routeString);
							} catch (Throwable e) {
							}
						}
					});
				}
			} catch (Throwable e) {
			}
		}
	}

	public synchronized void addIDLNotifyListener(JIDLNotifyListener l) {
		if (l != null) {
			if (m_IDLNotifyListeners == null) {
				m_IDLNotifyListeners = new java.util.Vector(1);
			}
			if (!m_IDLNotifyListeners.contains(l)) {
				m_IDLNotifyListeners.add(l);
				// Registration is repeated for each new listener added; duplicate listeners are
				// skipped and do not register again.
				nativeRegisterNotifyCallback(m_cookie);
			}
		}
	}

	public synchronized void removeIDLNotifyListener(JIDLNotifyListener l) {
		if (m_IDLNotifyListeners != null) {
			if (l != null)
				m_IDLNotifyListeners.remove(l);
		}
		// Unsubscribe if there are no more registered listeners
		if ((m_IDLNotifyListeners == null) || (m_IDLNotifyListeners.size() == 0))
			nativeUnregisterNotifyCallback(m_cookie);
	}

	private void broadcastNotify(String szMessage, String szParams) {
		if (m_IDLNotifyListeners != null && !m_IDLNotifyListeners.isEmpty()) {
			for (int i = 0; i < m_IDLNotifyListeners.size(); i++)
				((JIDLNotifyListener) m_IDLNotifyListeners.elementAt(i))
						.OnIDLNotify(m_object, szMessage, szParams);
		}
	}

	// Call from IDL to broadcast event to each registered component
	protected static void routeNotifyToObject(long cookie, final String szMessage,
			final String szParams) {
		final JIDLPAL pal = getPALFromCookie(cookie);

		if (pal != null) {
			try {
				if (pal.canRouteInThisThread())
					pal.broadcastNotify(szMessage, szParams);
				else {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							try {
								pal.broadcastNotify(szMessage, szParams);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	// Abort
	public void abort() {
		// This method takes no lock, so it can run while another thread holds m_lock inside a
		// native call; that is what lets it interrupt running IDL activity.
		long cRetVal = 0L;

		verifyObjectCreated(); // Throw an error, if the obj is not created

		cRetVal = nativeAbort(m_cookie);

		// Handle 'error' condition
		if (cRetVal == JIDLConst.IDL_ABORT_NOT_OWNER) {
			throwSpecificException(cRetVal, JIDLConst.IDL_ABORT_NOT_OWNER_MESSAGE,
					false, "abort");
		} else if (cRetVal == JIDLConst.IDL_NOTHING_TO_ABORT) {
			throwSpecificException(cRetVal, JIDLConst.IDL_NOTHING_TO_ABORT_MESSAGE,
					false, "abort");
		}

		if (nativeIsRetValBad(cRetVal))
			throwJIDLException(cRetVal, "abort", false);

	}

	public void beginTransaction(long cookie) {
		synchronized (m_lock) {
			long cRetVal = 0;
			cRetVal = nativeBMLBeginTransaction(cookie);
			if (nativeIsRetValBad(cRetVal))
				throwJIDLException(cRetVal, "beginTransaction", false);
			// Set only after a successful begin; endTransaction skips the native end when it is
			// false, so ending twice or ending without a begin is harmless.
			m_bInBMLTransaction = true;
		}
	}

	public void endTransaction(long cookie) {
		synchronized (m_lock) {
			if (m_bInBMLTransaction)
				nativeBMLEndTransaction(cookie);
			m_bInBMLTransaction = false;
		}
	}

	/*
	 * Throws a JIDLException through native code. A zero code with no tracked
	 * objects indicates that BML/IDL failed to initialize; a diagnostic is
	 * printed in that case.
	 */
	public void throwSpecificException(long cRetVal, String szMessage, boolean bEndTx,
			String szOperation) {
		// Only this PAL's monitor, not the process lock: abort() reports its refusal at once while
		// another object's call holds that lock; endTransaction takes the process lock itself.
		synchronized (this) {
			// bEndTx is true for failures inside a transaction, so the BML transaction is closed
			// before the exception leaves; failures from begin or registration pass false.
			if (bEndTx)
				endTransaction(m_cookie);

			// A zero code while no objects are tracked is treated as BML/IDL never initializing,
			// and a library diagnostic is printed before the throw.
			if (cRetVal == 0 && getTrackedObjectsCount() == 0) {
				System.err.println("Fatal error: The BML/IDL have failed initialization");
				System.err.println("Often this due to a library mismatch or missing library");
				System.err
						.println("Check for existence of and BML compatability with the following libraries:");
				System.err.println("  libidl.so (Unix)           / idl.dll (Windows)");
				System.err.println("  libidl_ops.so (Unix)       / idl_ops.dll (Windows)");
				System.err.println("  libidl_ipcclient.so (Unix) / idl_ipcclient.dll (Windows)");
			}

			nativeThrowJIDLException(cRetVal, szMessage, szOperation);
		}
	}

	public void throwJIDLException(long cRetVal, String szOperation, boolean bEndTx) {
		synchronized (m_lock) {
			String szMessage = null;
			JIDLLong oExceptionCode = null;
			long cExceptionCode = 0;

			// Handling POD exceptions
			szMessage = getLastError(); // getLastError() sets lastError to
										// 'null'
			if (szMessage != null) {
				// Throw POD failure
				cExceptionCode = JAVAPAL_ERRCODE;
			} else {
				// Retrieve the BML error code by reference
				oExceptionCode = new JIDLLong(0);
				szMessage = nativeGetLastBMLError(oExceptionCode);
				cExceptionCode = oExceptionCode.longValue();
			}

			// Handling unknown state
			if (szMessage == null) {
				cExceptionCode = JAVAPAL_ERRCODE;
				szMessage = "Unknown JavaPAL error occurred";
			}

			// Throw the exception
			throwSpecificException(cExceptionCode, szMessage, bEndTx, szOperation);
		}
	}

	public static int getTrackedObjectsCount() {
		return g_cookieToPALMapping.size();
	}

	public static JIDLObjectI[] getAllTrackedObjects() {
		// Returns null, not an empty array, when nothing is tracked; the order follows the
		// Hashtable enumeration and is unspecified.
		JIDLObjectI[] oArray = null;
		// One atomic copy of the table, so a concurrent add or remove can't make the count and the
		// contents disagree.
		Object[] oPALs = g_cookieToPALMapping.values().toArray();
		int oArraySize = oPALs.length;

		// return nothing if the hashtable is empty
		if (oArraySize == 0)
			return null;

		// read out all the objects
		oArray = new JIDLObjectI[oArraySize];
		JIDLObjectI oObject = null;
		JIDLPAL oPAL = null;
		int i = 0;

		while (i < oArraySize) {

			oPAL = (JIDLPAL) oPALs[i];
			oObject = oPAL.getObject();

			oArray[i++] = oObject;
		}

		// return the list
		return oArray;
	}

	private static JIDLPAL getPALFromCookie(long cookie) {
		JIDLPAL oPAL = null;
		// Keys are boxed Long values; Long.equals compares values, so a new box finds an entry
		// stored under another box.
		oPAL = (JIDLPAL) g_cookieToPALMapping.get(new Long(cookie));
		return oPAL;
	}

	private static void addCookieToPALMapping(long cookie, Object o) {
		g_cookieToPALMapping.put(new Long(cookie), o);
	}

	/**
	 * Guarded on null so a removal during JVM shutdown or before static init finishes does not
	 * fail; a cookie that is not mapped is ignored.
	 */
	private static void removeCookieToPALMapping(long cookie) {
		if (g_cookieToPALMapping != null)
			g_cookieToPALMapping.remove(new Long(cookie));
	}

	// Set the last error of the PAL owning the cookie
	protected static void setLastError(long m_cookie, String szMessage) {
		JIDLPAL oPAL = getPALFromCookie(m_cookie);
		if (oPAL != null)
			oPAL.setLastError(szMessage);
	}

	public synchronized void setLastError(String szMessage) {
		m_sLastError = szMessage;
	}

	public synchronized String getLastError() {
		String szLastError = m_sLastError;
		m_sLastError = null;
		return szLastError;
	}

	/**
	 * Non-displayable objects are routed on the calling thread; displayable ones only when already
	 * on the event dispatch thread.
	 */
	private boolean canRouteInThisThread() {
		// Route directly if the object is not displayable or we are already
		// on the event dispatch thread
		boolean bRouteIt = false;

		// if object is not displayable
		if (!m_object.isObjectDisplayable())
			bRouteIt = true;
		else {
			// if object is displayable, check if it is in dispatch thread
			if (EventQueue.isDispatchThread())
				bRouteIt = true;
		}

		return bRouteIt;
	}

	private static void printDebug(String szMessage) {
		// Debug output is on only when the native debug level, read once in the static
		// initializer, is above zero.
		if (g_debugLevel > 0)
			System.out.println(szMessage);
	}

	private void printParams(int argc, Object[] argv, int[] argvFlags) {
		printDebug("      argc=" + argc);
		if (argc > 0) {
			for (int i = 0; i < argc; i++) {
				// argvFlags is indexed with the same i as argv, so both arrays must hold at least
				// argc entries when debug output is on.
				if (argv[i] != null)
					printDebug("      arg[" + i + "]: " + " hash:" + argv[i].hashCode()
							+ " class:" + argv[i].getClass().toString() + " flags:0x0"
							+ Integer.toHexString(argvFlags[i]));
				else
					printDebug("      arg[" + i + "]: null");
			}
		}
	}

	public String toString() {
		return "" + getClass().getName() + "[" + "cookie=" + m_cookie + " bObjCreated="
				+ m_bObjCreated + "]";
	}

	public static final int GC_GLDEPTH = 1;
	public static final int GC_MESADEPTH = 2;
	public static final int GC_GLID = 3;
	public static final int GC_MESAID = 4;

}
