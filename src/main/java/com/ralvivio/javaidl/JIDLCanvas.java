package com.ralvivio.javaidl;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * This class will display the output of IDL graphics commands
 * and execute IDL commands that are redirected to the Canvas.
 * The <i>createObject()</i> method must be called to establish
 * the IDL environment before IDL commands can be executed.
*/

abstract public class JIDLCanvas extends Canvas 
			   implements JIDLObjectI, ComponentListener,
				      KeyListener, MouseListener,
				      MouseMotionListener, MouseWheelListener,
				      JIDLMouseListener, JIDLMouseMotionListener,
				      JIDLMouseWheelListener, JIDLKeyListener,
				      JIDLComponentListener, JIDLCursorSupport {

    // Types of Renderers
    public static final int OPENGL_RENDERER = 0, 
    IDL_SOFTWARE_RENDERER = 1;

    private JIDLPAL m_interface;
    private String m_sClass;
    private JIDLJAWT m_jawt;
    private long m_hwnd;
    private boolean m_bObjCreated;
    private boolean m_isDestroyed;   
    protected String m_keywords;

    private Vector m_IDLComponentListeners;
    private Vector m_IDLMouseListeners;
    private Vector m_IDLMouseWheelListeners;
    private Vector m_IDLMouseMotionListeners;
    private Vector m_IDLKeyListeners;
    private int m_lastX, m_lastY;


    /**
     * Static because it is called inside the super(...) argument, before the instance exists. It
     * returns null when the chooser yields no data or no configuration matches; Canvas accepts
     * null and then uses the default configuration.
     */
    private static GraphicsConfiguration chooseGC(int renderer, String remoteServer) {
	GraphicsConfiguration gc = null;

	// try to find a GraphicsConfiguration from GC Chooser
	JIDLPAL gcChooser = new JIDLPAL (null, "IDL$GCCHOOSER");
	// Every search below is skipped when the chooser produces no data, so the result stays null.
	if (gcChooser.computeGCData()) {
	    long pixelSize, visualID;
	    // Only OPENGL_RENDERER reads entries 1 and 3. Any other renderer value, including an
	    // unrecognized one, reads entries 2 and 4 like the software renderer.
	    if (renderer == OPENGL_RENDERER) {
		pixelSize = gcChooser.getGCData (1L);
		visualID = gcChooser.getGCData (3L);
	    } else {
		pixelSize = gcChooser.getGCData(2L);
		visualID = gcChooser.getGCData(4L);
	    }

	    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    // Only the configurations of the default screen device are searched; other screens are
	    // never considered.
	    GraphicsDevice gs = env.getDefaultScreenDevice();
	    GraphicsConfiguration[] gc_array = gs.getConfigurations();

	    /*
	      We obtained visualID for the GC that GC chooser preferred.
	      See if AWT has a GraphicsConfiguration whose native visualID matches
	    */
	    for (int i = 0; i < gc_array.length; i++) {
		GraphicsConfiguration gc_candidate = gc_array[i];
		// The first configuration whose native visual ID equals the chooser's wins, in the order
		// AWT lists them.
		long candidateVisualID = JIDLX11SunJDKReflection.
		    graphicsConfigurationGetVisualID(gc_candidate);
		if (candidateVisualID == visualID) {
		    gc = gc_candidate;
		    break;
		}
	    }

	    // As a fallback, the first configuration with the same pixel depth is taken, which need
	    // not be the chooser's own visual. The int pixel size is widened to long for the
	    // comparison.
	    if (gc == null) {
		/*
		  Alas, there was no match by visualID. Now let's try finding a
		  GC that has the same pixel size as GC Chooser gave us.
		*/

		for (int i = 0; i < gc_array.length; i++) {
		    GraphicsConfiguration gc_candidate =  gc_array[i];
		    int candidatePixelSize = gc_candidate.
			getColorModel().getPixelSize();
		    if (candidatePixelSize == pixelSize) {
			gc = gc_candidate;
			break;
		    }			
		}
	    }	
	}

	// Null when no match was found on either pass.
	return gc;
    }


    /** This constructor will create a JIDLCanvas object.    
	The <i>createObject()</i> method must be called in order to
	call IDL commands.
	@param sClass IDL Class with an associated Javaidl file
	which the object created from.  For example, IDL_ARRAY.
	@param svrname specifies if the wrapper passes its output to a separate IDL process for rendering.
	@param renderer specifies the renderer type to be used either OPENGL_RENDERER or IDL_SOFTWARE_RENDERER.
	A separate IDL process always uses the IDL_SOFTWARE_RENDERER.
    */
    public JIDLCanvas(String sClass, String svrname, int renderer) {
	// Only an exact "" counts as in-process. A null svrname is treated as a separate process and
	// forces the software renderer here too. This runs before the platform checks below, so the
	// chooser is consulted even when the constructor then throws.
	super(chooseGC("".equals(svrname) ? renderer : IDL_SOFTWARE_RENDERER, svrname));

	// The else below binds to the inner if. Its branch runs only for a non-empty server name on a
	// platform that supports out-of-process graphics.
	if (!JIDLPlatform.platformSupportsGraphics())
	    throw new JIDLException(-1, "JIDLCanvas is not supported on this platform.");
	else if (!"".equals(svrname))
	    if (!JIDLPlatform.platformSupportsOutOfProcessGraphics()) 
		throw new JIDLException(-1, "JIDLCanvas is not supported on this platform.");
	    else {
		// Keeps m_keywords consistent with the configuration chosen in super(...). For example, a
		// remote server with OPENGL_RENDERER (0) still yields "RENDERER=1".
		renderer = JIDLCanvas.IDL_SOFTWARE_RENDERER;
	    }

	m_sClass = sClass;
	m_jawt = null;
	m_hwnd = 0;
	m_bObjCreated = false;
	m_isDestroyed = false;

	m_IDLKeyListeners = null;
	m_IDLMouseListeners = null;
	m_IDLMouseWheelListeners = null;
	m_IDLMouseMotionListeners = null;

	m_lastX = 0;
	m_lastY = 0;

	// For example, "RENDERER=0" for in-process OpenGL. The string is handed to the interface on
	// every createObject call.
	m_keywords = "RENDERER=" + Integer.toString(renderer).trim();
	m_interface = new JIDLPAL (this, svrname);

	// Turn off the fancy popup Window delegation
	JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    }

    /** This constructor will create a JIDLCanvas object using
	the IDL_SOFTWARE_RENDERER.
	@param sClass IDL Class with an associated Javaidl file
	which the object created from.  For example, IDL_ARRAY.
	@param remoteServer specifies if the wrapper passes its output to a separate IDL process for rendering.
    */
    public JIDLCanvas (String sClass, String remoteServer) {

	this(sClass, remoteServer, IDL_SOFTWARE_RENDERER);	
    }

    /**
       Alternative constructor; the renderer argument is ignored.
    */

    public JIDLCanvas (String sClass, int renderer, String remoteServer) {
	this (sClass, remoteServer);
    }


    /**
       This method makes the connection to the IDL Interface
       using default arguments.
    */
    public void createObject() {	
	createObject (0, null, null, null);
    }

    /** This method makes the connection to the IDL Interface.
     This method must be called before any IDL commands are called. */
    public void createObject(JIDLProcessInitializer inproc_initializer) {
	createObject(0, null, null, inproc_initializer);
    }

    /** This method makes the connection to the IDL Interface.
     This method must be called before any IDL commands are called.
     @param flags specifies different values in the lower dword of the flags parameter
            to specify the control type, and determine the method of passing data.<br>
     @param parms parameter passed.
     @param parmflags parameter flags.*/
    public void createObject(int flags, Object[] parms, int[] parmflags) {
	createObject(flags, parms, parmflags, null);
    }

    /**
       This method makes the connection to the IDL Interface.
       This method must be called before any IDL commands are called.
       This version is the most complete one and all other versions of this methods
       are implemented in terms of it.
       @param flags     specifies different values in the lower dword of the flags parameter
       to specify the control type, and determine the method of passing data.
       @param parms         parameter passed.
       @param parmflags     parameter flags
       @param inproc_initializer  in-proc initialization.
    */


    public synchronized void createObject(int flags, Object[] parms, int[] parmflags, JIDLProcessInitializer inproc_initializer) {
 	if (m_isDestroyed) {
	    throw new JIDLException(-1, JIDLConst.WRAPPER_DESTROYED_MESSAGE);
 	}

	if (m_interface != null ) {

	    m_jawt = new JIDLJAWT(this);
	    if(m_jawt != null ) 
		m_hwnd = m_jawt.getWindowHandle();

	    if(m_hwnd > 0) {

		try {
		    m_interface.createObject(m_sClass, flags, parms,
					     parmflags, inproc_initializer, m_hwnd, m_keywords);

		    // listeners are registered only after the IDL object
		    // has been created
		    initListeners();

		    // The AWT listeners are attached only after the IDL listener lists are filled, so the
		    // first forwarded event already has targets.
		    addKeyListener(this);
		    addMouseListener(this);
		    addMouseWheelListener(this);
		    addMouseMotionListener(this);
		    addComponentListener(this);

		    // repaint() only queues a paint. draw() is synchronized on this object, so it runs
		    // after this method returns and sees the final m_bObjCreated.
		    repaint();
		} catch (JIDLException je) {
		    // clean knowledge of m_hwnd and m_jawt as
		    // connection failed. If user calls directly
		    // JIDLCanvas.destroyObject later on, destroyObject()
		    // will work as it would have before the failed connection attempt
		    m_hwnd  = 0;
		    // Dropping the handle makes draw() and the expose path skip their native calls until a
		    // later createObject succeeds.
		    m_jawt = null;
		    m_bObjCreated = false;
		    throw je;
		} 
		
		// Set only after every step above succeeded. A failure leaves it false.
		m_bObjCreated = true;

	    } else {
		// Clean up
		m_hwnd = 0;
		// A handle of 0 or less means no native display area. The object stays uncreated and
		// createObject may be called again.
		m_jawt = null;
		throw new JIDLException(-1, "Unable to acquire native display area for use by JIDLCanvas");
	    }

	}

    }
    
    /**
       Initializes the IDL*Listeners that can be implemented by subclasses to handle events emitted by
       this class or its subclasses.
       This method should not be called, it is to be overriden, if required.
    */
    public void initListeners() {
	// Registers this canvas in all five IDL lists. An override that skips this leaves the mouse,
	// wheel, motion and key lists null, and those AWT events are then dropped. Component events
	// still fall back to this canvas while their list is null.
	addIDLComponentListener(this);

	addIDLKeyListener(this);

	addIDLMouseWheelListener(this);

	addIDLMouseListener(this);

	addIDLMouseMotionListener(this);
    }
    
    /** This method breaks the connection to the IDL Interface.  
	Once destroyed, the wrapper cannot be created again. */
    public synchronized void destroyObject() {
	// The handle is cleared first, so draw() and IDLcomponentExposedOnInterface() bail out during
	// teardown. All three methods share this object's lock, so teardown never interleaves with an
	// expose.
	m_jawt = null;
	m_hwnd = 0;

	// The native object is destroyed only if creation succeeded. A second call skips it.
	if ( m_bObjCreated && m_interface != null )
	    m_interface.destroyObject();	
	
	// Releases the native peer. The canvas no longer has a native window after this.
	removeNotify();

        // From here every delegating method becomes a no-op or returns its empty value, and
        // createObject throws.
        m_interface = null;
        m_isDestroyed = true;
	m_bObjCreated = false;
    }

    /**
	This method retrieves information whether the current object been created.
	@return true if the current object has been created, else false.
    */
    public boolean isObjectCreated() {
	return m_bObjCreated;
    }
    
    /**
       Since a JIDLCanvas is a component which is displayable
       by itself, this method always returns true.
       @return always returns true.
    */
    public boolean isObjectDisplayable() {
	return true;
    }

    /**
       This method simply calls isObjectCreated.
    */
    public boolean isObjCreated() {
	return isObjectCreated();
    }
    
    
    /**
     * No-op once the wrapper is destroyed.
     */
    public void abort() {
	if (m_interface != null ) 
	    m_interface.abort();
    }
    

    public long getCookie() {
	// -1 means there is no interface, which happens after destroyObject().
	long cookie = -1;

	if (m_interface != null ) 
	    cookie = m_interface.getCookie();

	return cookie;
    }

    
    /** This method returns the name of the IDL Process. */
    public String getProcessName () {
	// Empty string after destroyObject().
	if (m_interface != null ) 
	    return m_interface.getProcessName();
	else
	    return "";
    }
    

    /** This method sets the name of the IDL Process. */
    public void setProcessName(String processName)  {
	if (m_interface != null) 
	    m_interface.setProcessName(processName);
    }

    /** This method returns the name of the IDL class that was passed
	to the constructor to create an instance of the IDL
	class Interface object. */
     public  String getIDLObjectClassName() {
	 return m_sClass;
     }

    /** Same as getIDLObjectClassName.
     * This method returns the name of the IDL class that was passed
	to the constructor to create an instance of the IDL
	class Interface object. */
    public String getClassName() {
        return getIDLObjectClassName();
    }
    
    /** Call an IDL procedure without arguments. 
     * @param sPro IDL procedure name to be called.
     * 
     */
    public  void callProcedure(String sPro) {
	if ( m_interface != null ) 
	    m_interface.callProcedure(sPro, 0, null, null);
    }
    

    /** Call an IDL procedure with optional IDL Object arguments. 
        @param sPro IDL procedure name to be called.
	@param flags
	@param  parms parameter passed.
	@param  parmflags parameter flags.
     */
    public  void  callProcedure(String sPro, int flags, Object[] parms, int[] parmflags) {
	if ( m_interface != null ) 
	    m_interface.callProcedure(sPro, flags, parms, parmflags);
    }

    /** Calls an IDL function without arguments and returns an
     * IDL Object based on the IDL value returned.
     * @param sFunc IDL function name to be called.
     * @param nRetType parameter return type.
     * @return the return data type is based on the IDL return type. 
     * This method will internally call the other callFunction(...) method 
     * with defaults.
     * 
    */
    public Object callFunction(String sFunc, int nRetType) {
	return callFunction(sFunc, 0, null, null, nRetType);
    }

    /** Calls an IDL function with optional IDL Object arguments and returns an
     * IDL Object based on the IDL value returned. 
     @param  sFunc IDL function name to be called.
     @param  flags control flags passed with the call.
     @param  parms parameter passed.
     @param  parmflags parameter flags.
     @param  nRetType parameter return type.
     @return the return data type is based on the IDL return type,
     or null if the wrapper has been destroyed.
    */
    public  Object  callFunction(String sFunc, int flags, Object[] parms, int[] parmflags, int nRetType) {
	Object result  = null;

	// Null after destroyObject(). Callers cannot tell this apart from a null result.
	if ( m_interface != null ) {
	    result  = m_interface.callFunction(sFunc, flags, parms, parmflags, nRetType);
	}

	return result;

    }

    /** Retrieves the value of a given IDL property.
    	@param  sAttr the name of the property
    	@param  nRetType parameter return type.
    	@return the return data type is based on the IDL return type,
    	or null if the wrapper has been destroyed.
    */
    public  Object  getProperty(String sAttr, int nRetType) {
	Object result  = null;

	if ( m_interface != null )
	    result  = m_interface.getProperty (sAttr, nRetType);

	return result;

    }

    /**
       This method sets the value of a given IDL property.
       @param property The name of the property.
       @param value The value to be assigned to the property.
       @param flags flags passed with the call.
    */
    public void setProperty (String property, Object value, int flags) {
	if (m_interface != null) {
	    m_interface.setProperty (property, value, flags);
	}
    }

   /** This is a helper method to retrieve the IDL Object Variable Name. */
    public String getObjVariableName() {
        return getIDLObjectVariableName();
    }


    /** Returns the variable name used to represent the object in IDL. */
    public  String getIDLObjectVariableName() {
	String name = "";

	if(m_interface != null)
	    name = m_interface.getIDLObjectVariableName();
	
	return name;
    }

    /**
       Retrieves an IDL variable with the specified name.
       @param sVar IDL variable name to be retrieved.
       @return an IDL Object based on the IDL variable passed.
    */

    public Object getIDLVariable(String sVar) {

	Object result  = null;

	if ( m_interface != null ) 
	    result  = m_interface.getIDLVariable(sVar);

	return result;

    }

    /**
       Creates a variable in IDL based on the object passed.
       @param sVar Name of the IDL variable that you want to create.
       @param jO Object to be passed to IDL.
    */

    public void  setIDLVariable(String sVar, Object jO) {

	if ( m_interface != null )
	    m_interface.setIDLVariable(sVar, jO);

    }

    /**
       Executes an IDL command string.
    */
    public void executeString(String sCom) {
	if ( m_interface != null ) 
	    m_interface.executeString(sCom);
    }

    /**
       Need to re-implement this method since we implement key listener methods
       @return the value true.
    */
    public boolean isFocusTraversable() {
	// Lets the canvas receive keyboard focus, without which the key listeners get no events.
	return true;
    }

    /**
	This method notifies the component listeners that the canvas has been exposed
	so that its contents are redrawn.
   */

    public synchronized void draw() {
	// Nothing is drawn before a successful createObject or after destroyObject.
	if (m_bObjCreated && m_hwnd > 0 && m_jawt != null && m_interface != null)  {
	    // A list that exists but is empty, because every listener was removed, draws nothing. The
	    // fallback below applies only while the list was never created.
	    if (m_IDLComponentListeners != null) {
		for (int i = 0; i < m_IDLComponentListeners.size(); ++i) {
		    ((JIDLComponentListener) m_IDLComponentListeners.elementAt(i)).IDLcomponentExposed(this);
		}
	    } else {
		IDLcomponentExposed(this);
	    }
	}		
    }

    /**
       Overriden paint method, forwards all calls to draw.
       This method should not be called or modified.
       @param g the graphics context used to paint, unused.
    */
    public void paint(Graphics g) {
	// The Graphics context is unused; the IDL side draws into the native window.
	draw();
    }

    /**
       Overriden update method, forwards all calls to paint.
       This method should not be called or modified.
       @param g the graphics context used to paint, forwarded to paint.
       @see #paint.
    */
    public void update(Graphics g) {
	// Skips Canvas.update's background fill before paint, so the native drawing is not cleared
	// first.
	paint(g);
    }
    
    /**
    Method to handle the actions of component hidden events.
    *
    @param ce
    *
    */
    public void componentHidden(ComponentEvent ce) { }
    
    
    /**
    Method to handle the actions of component moved events.
    *
    @param ce
    *
    */
    public void componentMoved(ComponentEvent ce) {}
    
    
    /**
    Method to handle the actions of component shown events.
    *
    @param ce
    *
    */
    public void componentShown(ComponentEvent ce) { }
    
    /**
       Mouse clicked events are ignored; presses and releases
       are forwarded instead.
       @param me The MouseEvent that caused the mouse clicked callback.	
    */
    public void mouseClicked(MouseEvent me) {}
 
    /**
       "Key typed" events are ignored; presses and releases
       are forwarded instead.
       @param ke The KeyEvent that caused the key listener callback.	
    */
    public void keyTyped(KeyEvent ke) {}

    /**
       This method forwards ComponentEvents to IDLComponentListeners.
       This method should not be modified.
       @param ce the ComponentEvent that will be forwarded to IDLComponentListeners.
    */
    final public void componentResized(ComponentEvent ce) {
	// Same rule as draw(): a null list falls back to this canvas, while an empty list drops the
	// resize.
	if (m_IDLComponentListeners != null) {
	    for (int i = 0; i < m_IDLComponentListeners.size(); ++i) {
		((JIDLComponentListener) m_IDLComponentListeners.elementAt(i)).IDLcomponentResized(this, ce);
	    }
	} else {
	    IDLcomponentResized(this, ce);
	}    
    }

    /**
       This method forwards MouseEvents to IDLMouseListeners.
       This method should not be modified.
       @param me the MouseEvent that will be forwarded to IDLMouseListeners.
    */
    final public void mousePressed(MouseEvent me) {
	// Unlike component events there is no fallback, so with a null list mouse events are dropped.
	if (m_IDLMouseListeners != null) {
	    for (int i = 0; i < m_IDLMouseListeners.size(); ++i) {
		((JIDLMouseListener) m_IDLMouseListeners.elementAt(i)).IDLmousePressed(this, me);
	    }
	}
    }

    /**
       This method forwards MouseEvents to IDLMouseListeners.
       This method should not be modified.
       @param me the MouseEvent that will be forwarded to IDLMouseListeners.
    */
    final public void mouseReleased(MouseEvent me) {
	if (m_IDLMouseListeners != null) {
	    for (int i = 0; i < m_IDLMouseListeners.size(); ++i) {
		((JIDLMouseListener) m_IDLMouseListeners.elementAt(i)).IDLmouseReleased(this, me);
	    }
	}
    } 

    /**
       This method forwards MouseEvents to IDLMouseListeners.
       This method should not be modified.
       @param me the MouseEvent that will be forwarded to IDLMouseListeners.
    */
    final public void mouseEntered(MouseEvent me) {
	if (m_IDLMouseListeners != null) {
	    for (int i = 0; i < m_IDLMouseListeners.size(); ++i) {
		((JIDLMouseListener) m_IDLMouseListeners.elementAt(i)).IDLmouseEntered(this,me);
	    }
	}
	// Focus is requested whenever the key list exists, even if it is empty.
	if (m_IDLKeyListeners != null) {
	    // grab the focus so that key events reach the canvas
	    requestFocus();
	}
    } 

    /**
       This method forwards MouseEvents to IDLMouseListeners.
       This method should not be modified.
       @param me the MouseEvent that will be forwarded to IDLMouseListeners.
    */
    final public void mouseExited(MouseEvent me) {
	if (m_IDLMouseListeners != null) {
	    for (int i = 0; i < m_IDLMouseListeners.size(); ++i) {
		((JIDLMouseListener) m_IDLMouseListeners.elementAt(i)).IDLmouseExited(this,me);
	    }
	}
    }


    /**
       This method forwards MouseEvents to IDLMouseWheelListeners.
       This method should not be modified.
       @param mwe the MouseEvent that will be forwarded to IDLMouseWheelListeners.
    */
    public void mouseWheelMoved(MouseWheelEvent mwe) {
	// Recorded before forwarding. Key events use it as the pointer position, since a KeyEvent
	// carries no coordinates.
	m_lastX = mwe.getX();
	m_lastY = mwe.getY();

	if (m_IDLMouseWheelListeners != null) {
	    for (int i = 0; i < m_IDLMouseWheelListeners.size(); ++i) {
		((JIDLMouseWheelListener) m_IDLMouseWheelListeners.elementAt(i)).IDLmouseWheelMoved(this,mwe);
	    }
	}
    }

    /**
       This method forwards MouseEvents to IDLMouseMotionListeners.
       This method should not be modified.
       @param me the MouseEvent that will be forwarded to IDLMouseMotionListeners.
    */
    final public void mouseMoved(MouseEvent me) {
	m_lastX = me.getX();
	m_lastY = me.getY();

	if (m_IDLMouseMotionListeners != null) {
	    for (int i = 0; i < m_IDLMouseMotionListeners.size(); ++i) {
		((JIDLMouseMotionListener) m_IDLMouseMotionListeners.elementAt(i)).IDLmouseMoved(this, me);
	    }
	}
    }

    /**
       This method forwards MouseEvents to IDLMouseMotionListeners.
       This method should not be modified.
       @param me the MouseEvent that will be forwarded to IDLMouseMotionListeners.
    */
    final public void mouseDragged(MouseEvent me) {	
	m_lastX = me.getX();
	m_lastY = me.getY();

	if (m_IDLMouseMotionListeners != null) {
	    for (int i = 0; i < m_IDLMouseMotionListeners.size(); ++i) {
		((JIDLMouseMotionListener) m_IDLMouseMotionListeners.elementAt(i)).IDLmouseDragged(this,me);
	    }
	}
    }

    /**
       This method forwards KeyEvents to IDLKeyListeners.
       This method should not be modified.
       @param ke the KeyEvent that will be forwarded to IDLKeyListeners.
    */
    final public void keyPressed(KeyEvent ke) {
	if (m_IDLKeyListeners != null) {
	    // The position is the last one seen by a wheel, move or drag event, not by a press or
	    // release. It is 0,0 before any motion.
	    for (int i = 0; i < m_IDLKeyListeners.size(); ++i) {
		((JIDLKeyListener) m_IDLKeyListeners.elementAt(i)).IDLkeyPressed(this, ke, m_lastX, m_lastY);
	    }
	}
    }

    protected boolean isCapsLocked() {
	// Propagates the toolkit's exception, such as UnsupportedOperationException on platforms
	// without locking-key state.
	return getToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
    }


    /**
       This method forwards KeyEvents to IDLKeyListeners.
       This method should not be modified.
       @param ke the KeyEvent that will be forwarded to IDLKeyListeners.
    */
    final public void keyReleased(KeyEvent ke) {
	if (m_IDLKeyListeners != null) {
	    for (int i = 0; i < m_IDLKeyListeners.size(); ++i) {
		((JIDLKeyListener) m_IDLKeyListeners.elementAt(i)).IDLkeyReleased(this, ke, m_lastX, m_lastY);
	    }
	}
    }

    public void postIDLEventOnInterface(ComponentEvent e, JIDLEventExtra extra) {
	// Events are dropped once destroyed or when no event is given.
	if (m_interface != null && e != null) {
	    m_interface.OnEvent(e, extra);
	}
    }

    /**
     * Every IDL* forwarding method funnels through here, so subclasses can intercept all events at
     * one point.
     */
    protected void postIDLEvent(ComponentEvent ce, JIDLEventExtra data) {
	postIDLEventOnInterface(ce, data);
    }

    /**
       This method adds a component listener.
       This method should not be modified.
       @param jcl new component listener.
    */
    public void addIDLComponentListener(JIDLComponentListener jcl) {
	// A null listener is ignored and the list is created lazily. Duplicates by equals() are
	// skipped, so each listener is notified once, in insertion order.
	if (jcl != null) {
	    if (m_IDLComponentListeners == null) {
		m_IDLComponentListeners = new Vector(1);
	    }

	    if (!m_IDLComponentListeners.contains(jcl)) {
		m_IDLComponentListeners.add(jcl);
	    }
	}
    }

    /**
       This method removes a component listener.
       This method should not be modified.
       @param jcl component listener to remove.
       @see #addIDLComponentListener.
    */    
    public void removeIDLComponentListener(JIDLComponentListener jcl) {
	// Removing the last listener leaves an empty list rather than null, so the fallback to this
	// canvas in draw() and componentResized() does not return.
	if (m_IDLComponentListeners != null && jcl != null) {
	    m_IDLComponentListeners.remove(jcl);
	}    
    }

    /**
       This method forwards update requests to the IDL wrapper.
       The native drawing surface is locked through JAWT while
       the wrapper draws.
       @param jiObj JIDLObjectI generic parameter.
    */
    synchronized public void IDLcomponentExposed(JIDLObjectI jiObj) {	
	// Any registered component listener that draws reaches the native expose only through this
	// canvas.
	IDLcomponentExposedOnInterface(jiObj);
    }

    public synchronized void IDLcomponentExposedOnInterface(JIDLObjectI jiObj) {
	
	if (m_bObjCreated && m_hwnd > 0 && m_jawt != null && m_interface != null) {
	    // A zero return from lock() means the drawing surface could not be locked, and the draw is
	    // skipped. unlock() pairs only with a successful lock.
	    if (m_jawt.lock() != 0L) {
		m_interface.OnExpose(this);
		m_jawt.unlock();
	    }
	}

    }


    /**
       This method forwards component events to the IDL wrapper.
       @param jiObj JIDLObjectI generic parameter.
       @param ce ComponentEvent with the new size of the component.
    */

    synchronized public void IDLcomponentResized(JIDLObjectI jiObj,
 	 			 		 ComponentEvent ce) {

	// Resizes before creation or after destroyObject are dropped.
	if (m_bObjCreated){
	    postIDLEvent(ce, null);
	}
    }


    /**
       This method adds a key listener.
       This method should not be modified.
       @param jkl new key listener.
    */
    public void addIDLKeyListener(JIDLKeyListener jkl) {
	if (jkl != null) {
	    if (m_IDLKeyListeners == null) {
		m_IDLKeyListeners = new Vector(1);
	    }

	    if (!m_IDLKeyListeners.contains(jkl)) {
		m_IDLKeyListeners.add(jkl);
	    }
	}
    }

    /**
       This method removes a key listener.
       This method should not be modified.
       @param jkl key listener to remove.
       @see #addIDLKeyListener.
    */    
    public void removeIDLKeyListener(JIDLKeyListener jkl) {
	if (m_IDLKeyListeners != null && jkl != null) {
	    m_IDLKeyListeners.remove(jkl);
	}    
    }

    /**
       This method forwards key pressed events to the IDL wrapper
       together with the last known mouse position.
       @param jiObj JIDLObjectI generic parameter.
       @param ke KeyEvent.
    */
    public void IDLkeyPressed(JIDLObjectI jiObj, KeyEvent ke, int lastX, int lastY) {
	// The extra object supplies the pointer position that a KeyEvent lacks.
	postIDLEvent(ke, new JIDLKeyEventExtra(lastX, lastY));
    }

    /**
       This method forwards key released events to the IDL wrapper
       together with the last known mouse position.
       @param jiObj JIDLObjectI generic parameter.
       @param ke KeyEvent.
    */
    public void IDLkeyReleased(JIDLObjectI jiObj, KeyEvent ke, int lastX, int lastY) {    
	postIDLEvent(ke, new JIDLKeyEventExtra(lastX, lastY));
    }

    /**
       This method adds a mouse wheel listener.
       This method should not be modified.
       @param jmwl new mouse wheel listener.
    */
    public void addIDLMouseWheelListener(JIDLMouseWheelListener jmwl) {
	if (jmwl != null) {
	    if (m_IDLMouseWheelListeners == null) {
		m_IDLMouseWheelListeners = new Vector(1);
	    }
	    
	    if (!m_IDLMouseWheelListeners.contains(jmwl)) {
		m_IDLMouseWheelListeners.add(jmwl);
	    }
	}
    }

    /**
       Stops listening to mouse wheel events.
       This method should not be modified.
       @param jmwl mouse wheel listener to remove.
       @see #addIDLMouseWheelListener.
    */
    public void removeIDLMouseWheelListener(JIDLMouseWheelListener jmwl) {
	if (m_IDLMouseWheelListeners != null && jmwl != null) {
	    m_IDLMouseWheelListeners.remove(jmwl);
	}    
    }

    /**
       This method forwards the given MouseWheelEvent to the IDL wrapper.
       @param jiObj JIDLObjectI generic parameter.
       @param mwe MouseWheelEvent.
    */
    public void IDLmouseWheelMoved(JIDLObjectI jiObj, MouseWheelEvent mwe) {
       postIDLEvent(mwe, null);
    }

    /**
       This method adds a mouse listener.
       This method should not be modified.
       @param jml new mouse listener.
    */
    public void addIDLMouseListener(JIDLMouseListener jml) {
	if (jml != null) {
	    if (m_IDLMouseListeners == null) {
		m_IDLMouseListeners = new Vector(1);
	    }

	    if (!m_IDLMouseListeners.contains(jml)) {
		m_IDLMouseListeners.add(jml);
	    }
	}
    }

    /**
       This method removes a mouse listener.
       This method should not be modified.
       @param jml mouse listener to remove.
       @see #addIDLMouseListener.
    */    
    public void removeIDLMouseListener(JIDLMouseListener jml) {
	if (m_IDLMouseListeners != null && jml != null) {
	    m_IDLMouseListeners.remove(jml);
	}    
    }

    /**
       This method forwards the given MouseEvent to the IDL wrapper.
       @param jiObj JIDLObjectI generic parameter.
       @param me MouseEvent.
    */

    public void IDLmousePressed(JIDLObjectI jiObj, MouseEvent me) {
        postIDLEvent(me, null);
    }

    /**
       This method forwards the given MouseEvent to the IDL wrapper.
       @param jiObj JIDLObjectI generic parameter.
       @param me MouseEvent.
    */
    public void IDLmouseReleased(JIDLObjectI jiObj, MouseEvent me) {  
	postIDLEvent(me, null);
    }

    /**
       This method forwards the given MouseEvent to the IDL wrapper.
       @param jiObj JIDLObjectI generic parameter.
       @param me MouseEvent.
    */

    public void IDLmouseEntered(JIDLObjectI jiObj, MouseEvent me) {
	postIDLEvent(me, null);
    }

    /**
       This method forwards the given MouseEvent to the IDL wrapper.
       @param jiObj JIDLObjectI generic parameter.
       @param me MouseEvent.
    */

    public void IDLmouseExited(JIDLObjectI jiObj, MouseEvent me) {
	postIDLEvent(me, null);
    }

    /**
       Starts listening for mouse motion events.
       This method should not be modified.
       @param jmml new mouse motion listener.
    */
    public void addIDLMouseMotionListener(JIDLMouseMotionListener jmml) {
	if (jmml != null) {
	    if (m_IDLMouseMotionListeners == null) {
		m_IDLMouseMotionListeners = new Vector(1);
	    }
	    
	    if (!m_IDLMouseMotionListeners.contains(jmml)) {
		m_IDLMouseMotionListeners.add(jmml);
	    }
	}
    }

    /**
       Stops listening to mouse motion events.
       This method should not be modified.
       @param jmml mouse motion listener to remove.
       @see #addIDLMouseMotionListener.
    */
    public void removeIDLMouseMotionListener(JIDLMouseMotionListener jmml) {
	if (m_IDLMouseMotionListeners != null && jmml != null) {
	    m_IDLMouseMotionListeners.remove(jmml);
	}    
    }

   /**
       This method forwards mouse drag events to the IDL wrapper.
       This method should not be modified.
       @param jiObj JIDLObjectI generic parameter.
       @param me MouseEvent.
    */
    public void IDLmouseDragged(JIDLObjectI jiObj, MouseEvent me) {
	postIDLEvent(me, null);
    }

    /**
       This method forwards mouse motion events to the IDL wrapper.
       @param jiObj JIDLObjectI generic parameter.
       @param me MouseEvent.
    */
    public void IDLmouseMoved(JIDLObjectI jiObj, MouseEvent me) {
	postIDLEvent(me, null);
    }


    /**
     * Add an output listener object to receive output produced by the IDL engine.
     *
     * @param jol the new listener to add.
     */
    public void addIDLOutputListener(JIDLOutputListener jol) {
	// Ignored after destroyObject() or for a null listener. The same applies to the other output
	// and notify methods.
	if (m_interface != null && jol != null) {
	    m_interface.addIDLOutputListener(jol);
	}
    }
    
    /**
     * Remove the given output listener from the list of registered output
     * listeners.
     *
     * @param jol the listener to remove.
     */
    public void removeIDLOutputListener(JIDLOutputListener jol) {
	if (m_interface != null && jol != null) {
	    m_interface.removeIDLOutputListener(jol);
	}
    }
    
    /**
     * Add an notify listener object to receive notifications from the IDL engine.
     *
     * @param jnl the new listener to add.
     */
    public void addIDLNotifyListener(JIDLNotifyListener jnl) {
	if (m_interface != null && jnl != null) {
	    m_interface.addIDLNotifyListener(jnl);
	}
    }

    /**
     * Remove the given notify listener from the list of registered notify listeners.
     *
     * @param jnl the listener to remove.
     */
    public void removeIDLNotifyListener(JIDLNotifyListener jnl) {
	if (m_interface != null && jnl != null) {
	    m_interface.removeIDLNotifyListener(jnl);
	}
    }
    
    /**
     * Matching is exact and case-sensitive. Unknown names fall back to DEFAULT_CURSOR, and a null
     * name throws NullPointerException.
     */
    public int mapIDLCursorToJavaCursor(String idlCursor) {
	int cursor = Cursor.DEFAULT_CURSOR;

	// UP_ARROW has no separate AWT cursor and shares the default arrow. Likewise ICON shares the
	// text cursor and ORIGINAL the crosshair.
	if (idlCursor.equals("ARROW") || idlCursor.equals("UP_ARROW")) {
	    cursor = Cursor.DEFAULT_CURSOR;
	}  else if (idlCursor.equals("IBEAM") || idlCursor.equals("ICON")) {
	    cursor = Cursor.TEXT_CURSOR;
	} else if (idlCursor.equals("CROSSHAIR") || idlCursor.equals("ORIGINAL")) {
	    cursor = Cursor.CROSSHAIR_CURSOR;
	} else if (idlCursor.equals("HOURGLASS")) {
	    cursor = Cursor.WAIT_CURSOR;
	} else if (idlCursor.equals("MOVE")) {
	    cursor = Cursor.MOVE_CURSOR;
	} else if (idlCursor.equals("SIZE_NW")) {
	    cursor = Cursor.NW_RESIZE_CURSOR;
	} else if (idlCursor.equals("SIZE_SE")) {
	    cursor = Cursor.SE_RESIZE_CURSOR;
	} else if (idlCursor.equals("SIZE_NE")) {
	    cursor = Cursor.NE_RESIZE_CURSOR;
	} else if (idlCursor.equals("SIZE_SW")) {
	    cursor = Cursor.SW_RESIZE_CURSOR;
	} else if (idlCursor.equals("SIZE_EW")) {
	    // The two-way sizes map onto one AWT direction each: SIZE_EW becomes E_RESIZE and SIZE_NS
	    // becomes N_RESIZE.
	    cursor = Cursor.E_RESIZE_CURSOR;
	} else if (idlCursor.equals("SIZE_NS")) {
	    cursor = Cursor.N_RESIZE_CURSOR;
	}

	return cursor;


/*
   "ARROW" Arrow cursor. 
	"CROSSHAIR" Crosshair cursor. 
	"HOURGLASS" Hourglass cursor.
	"IBEAM" IBeam cursor. 
	"ICON" IBeam cursor (same as "IBEAM"). 
	"MOVE"  Move cursor.
	"ORIGINAL" Crosshair cursor.
	"SIZE_NE" Northeast size cursor. 
	"SIZE_NS" North-south size cursor. 
	"SIZE_NW" Northwest size cursor. 
	"SIZE_SE" Southeast size cursor. 
	"SIZE_SW" Southwest size cursor. 
	"SIZE_EW" East-west size cursor. 
	"UP_ARROW" Up-arrow (position) cursor. 
*/
    }

    /**
       Sets the cursor of this canvas to the Java cursor that
       corresponds to the given IDL cursor name.
       @param cursor the IDL cursor name.
       @see #mapIDLCursorToJavaCursor
    */
    public void setCursor(String cursor) { 
	// This is an overload taking an IDL name; setCursor(Cursor) is unaffected.
	super.setCursor(Cursor.getPredefinedCursor(mapIDLCursorToJavaCursor(cursor)));
    }

    /**
     * Returns a text descriptiion of the object: class, cookie, 
     * process, and handle of the wrapper
     *
     * @returns a text description of the object
          */
    public String toString() {
	String v = "";

	// The cookie is -1 after destroyObject(). Process and handle are shown only while the object
	// is created.
	if (isObjectCreated()) {
	    v += "" + getClass().getName() + "[class=" + m_sClass + ", cookie=" + getCookie() + ", process=" + getProcessName() + ", HWND=" + m_hwnd + "]";
	} else {
	    v += "" + getClass().getName() + "[class=" + m_sClass + ", cookie=" + getCookie() + ", Object not created." + "]";
	}
	return v;
    }


}
