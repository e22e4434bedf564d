package com.ralvivio.javaidl;

/**<code>EBUtilities</code> is a class containing utility functions.
**/

public class EBUtilities
{
  private static final String EBUTIL_LIB_NAME = "idl_ebutil";

  private static boolean g_ebLoaded = false;
  private static String g_ebLocation = null;

  // native function used by this class
  private static native String nativeQueryIDLLibraryLocation(String prop);

  //--------------------------------------------------------------------------
  private static String queryIDLLibraryLocation(String prop)
  {
    return nativeQueryIDLLibraryLocation(prop);
  }

  //--------------------------------------------------------------------------
  protected static void initialize(String location)
  {
    // Sets the path that loadEBLibrary passes on, so call this before the first load.
    g_ebLocation = location;
  }

  //--------------------------------------------------------------------------
  protected static boolean loadEBLibrary()
  {
    int ret;

    // load the EB library
    ret = (JIDLPlatform.loadNeededLibrary(g_ebLocation, EBUTIL_LIB_NAME));

    // A negative return from loadNeededLibrary counts as failure; zero or any positive value marks
    // the library as loaded.
    if (ret < 0)
      g_ebLoaded = false;
    else
      g_ebLoaded = true;

    return g_ebLoaded;
  }

  //--------------------------------------------------------------------------
  protected static String checkForLibraryLocation(String prop, boolean echo)
  {
    boolean bSystemProperty = false;
    String  loc = null;

    // The system property wins. The library is loaded and queried only when the property is unset,
    // and loc stays null if loading fails.
    loc = System.getProperty(prop);

    // if no system property for the needed library, then ask the EB library
    if (loc == null)
    {
      // if the JIDL EB library is not loaded, load it
      if (g_ebLoaded == false)
        loadEBLibrary();

      // if the JIDL EB library is loaded, query it for the location
      if (g_ebLoaded == true)
        loc = queryIDLLibraryLocation(prop);
    }
    else
      bSystemProperty = true;

    if (echo)
    {
      // Prints "null" as the location when neither source gives one.
      System.out.println(prop+" location : " + loc +
                         (bSystemProperty ? " (set via Java command line)" : ""));
    }

    return loc;
  }
}
