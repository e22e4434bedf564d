package com.ralvivio.javaidl;

/**
Constant definitions for Java IDL.
*/

public class JIDLConst {

    /** Control type of an "in process" connection.
     */
    public  static final int CONTROL_INPROC = 0;

    /** Control type of an "out of process" connection.
     */
    public  static final int CONTROL_OUTPROC = 1;

    /** <blockquote><pre>
        This flag is used for array objects to convert between Java's
        row-major memory layout and IDL's column-major layout.
        </pre></blockquote><p>
     */
    public  final  static int PARMFLAG_CONVMAJORITY = 0x4000;

    /** <blockquote><pre>
        This flag is used for array objects whose data should be passed
        without converting the majority.
        </pre></blockquote><p>
     */
    public  final  static int PARMFLAG_NO_CONVMAJORITY = 0x0000;

    /** <blockquote><pre>
        This flag is used to masked flags so that other settings can still
        be explicitly set if needed
        </pre></blockquote><p>
     */
    private final  static int PARMFLAG_MASK = 0x000FFFF;

    /**
    This flag is used to automatically destroy exported
    IDL arrays on termination.
    */
    private final static int PARMFLAG_IDL_ARRAY_FREE = 0x0010000;

    /** <blockquote><pre>
        Marks the return value of a function call.
        </pre></blockquote><p>
     */
    protected final  static int PARMFLAG_RETVAL = (1 << 2);


    /** Flags defined for calling IDL functions & procedures:

	<blockquote><pre>
	        Value: IN: Argument is read only. Value: OUT: Not allowed.
		</pre></blockquote><p>
	*/

    public static final int PARMFLAG_CONST = (1 << 0);

    /** <blockquote><pre>
	Value: IN: Arg value is read (Default). Value: OUT: Valid.
		</pre></blockquote><p>
	*/

    public static final int PARMFLAG_IN_OUT = (1 << 1);


    /** Error codes for IDL activity.
     */
    public static final int IDL_BUSY = -2001;
    /**
     * The activity error codes run consecutively from -2001 to -2004.
     */
    public static final int IDL_ABORTED = -2002;
    public static final int IDL_ABORT_NOT_OWNER = -2003;
    public static final int IDL_NOTHING_TO_ABORT = -2004;

    /**
       Messages associated with the above error codes
    */
    public static final String IDL_ABORT_NOT_OWNER_MESSAGE = "Current object not allowed to abort another object's IDL activity.";
    /**
     * Each message pairs with the error code of the same name above.
     */
    public static final String IDL_NOTHING_TO_ABORT_MESSAGE = "There is no IDL activity to abort.";
    /**
     * Thrown by createObject of JIDLObject and JIDLCanvas once destroyObject has run.
     */
    public static final String WRAPPER_DESTROYED_MESSAGE = "Wrapper has been destroyed.";


    /** Notice codes for abnormal exit of IDL.
     */

    // abnormal IDL session termination
    private static final int OPS_NOTICE_PROCESS_ABORTED = 0xFFFFF05F; // -4001

    /* active control modes */
    private static final int ACM_READY = 0;
    /**
     * The active control modes run consecutively from ACM_READY = 0 to ACM_ABORTED = 4.
     */
    private static final int ACM_EXECUTING =1;
    private static final int ACM_COMPLETED = 2;
    private static final int ACM_TERMINATEDWITHERROR = 3;
    private static final int ACM_ABORTED = 4;

    /* IDL message subscription flags */
    private static final int IMS_NULL = 0;
    /**
     * The subscription flags are distinct bits, so they can be ORed together.
     */
    private static final int IMS_OPS_EXIT = 1;
    private static final int IMS_CURSOR_CHANGE = 2;

    /**
     * 0xFFFFFFFF is -1 as an int. Every bit is set, so it includes every flag above.
     */
    private static final int IMS_SUBSCRIBE_ALL = 0xFFFFFFFF;

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private JIDLConst() { }


}
