/*
 * Answers reflection queries about a class's public methods and fields: whether they exist,
 * whether they are static, their return type or field type and JNI signature. It also measures how
 * deeply arrays nest. Every lookup takes an int of OR-ed flag bits that choose superclass walking,
 * case-insensitive name matching, type promotion and return-type checking. A lookup first resolves
 * the given name to exactly one real member name, then filters candidates by parameter count and
 * signature; signature parsing goes to ReflUtil and promotion rules to ReflPromotion. The
 * overloads that take a class name find the Class through ClassUtil.findClass and return null or
 * JB_DNE when it is not found.
 */
package com.cyroro.javab;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Holds no instance state; every member is static, and the only shared state is clsObject, set
 * once when the class loads.
 */
public class ReflObject
{
  /**
   * Flag bits are OR-ed together, and each zero-valued constant names the default state of its
   * bit. Flags 0 therefore means the given class only, case-insensitive names, no promotion and
   * return types checked; 0x05 adds superclasses and promotion.
   */
  public static final int CHECK_NOSUPERCLASSES = 0x00;  // look for method only in given class
  public static final int CHECK_SUPERCLASSES   = 0x01;  // also look for method in super classes
  
  public static final int METHODNAME_MATCH_LOOSE      = 0x00;  // does not need to be exact case
  public static final int METHODNAME_MATCH_EXACTCASE  = 0x02;  // must be exact case
  
  public static final int DATA_PROMOTION_MATCH    = 0x04;  // promote subclass dyn data object --> superclass, superinterface, Object
  public static final int DATA_NOPROMOTION_MATCH  = 0x00;  // new class* object will not match superclass, superinterface, Object method parm
  
  public static final int RETURNTYPE_CHECK        = 0x00;  // check method return type
  public static final int RETURNTYPE_NOCHECK      = 0x08;  // do not check method return type
  
  
  /**
   * Result codes for the does... queries. JB_EXISTS and JB_DYNAMIC_MEMBER share the value 1, so a
   * code is read by which method returned it; doesClassExist also returns 2 for a non-public
   * class.
   */
  public static final int JB_DNE = 0;
  public static final int JB_EXISTS = 1;
  public static final int JB_DYNAMIC_MEMBER = 1;
  public static final int JB_STATIC_MEMBER = 2;
  
  public static final int JB_PUBLIC_MEMBER = 1;
  public static final int JB_PROTECTED_MEMBER = 2;
  public static final int JB_PRIVATE_MEMBER = 3;
  
  /**
   * Class object for java.lang.Object, used by the array inspectors to tell Object[] and nested
   * arrays apart from arrays of other reference types.
   */
  public static Class clsObject;
    // -------------------------------------------------------------------------------  
  static
  {
    try
     {
       // Resolved by name at class load; the catch leaves clsObject null.
       clsObject = Class.forName("java.lang.Object");
     }
    catch (ClassNotFoundException e)
    {
      clsObject = null;
    }
  }
  
    // -------------------------------------------------------------------------------  
  // retrieve return type check flag
  // return true if we should check method return type when trying to match methods
  public static boolean  checkReturnType(int flags)
  {
    // Bit 0x08 set turns the check off; flags 0 or 0x07 both leave it on.
    if ((flags&RETURNTYPE_NOCHECK) == RETURNTYPE_NOCHECK)
      return false;
    else
      return true;
  }
    // -------------------------------------------------------------------------------  
  // retrieve superclass check flag
  public static boolean  isCheckSupers(int flags)
  {
    // Bit 0x01; for example flags 0x05 returns true.
    if ((flags&CHECK_SUPERCLASSES) == CHECK_SUPERCLASSES)
      return true;
    else
      return false;
  }
      // -------------------------------------------------------------------------------  
  // retrieve name match (case-insensitive) flag
  public static boolean  isLooseMatch(int flags)
  {
    // Case-insensitive matching is the default, and only bit 0x02 turns it off.
    if ((flags&METHODNAME_MATCH_EXACTCASE) == METHODNAME_MATCH_EXACTCASE)
      return false;
    else
      return true;
  }
      // -------------------------------------------------------------------------------  
  // retrieve class-superclass promotion match flag
  public static boolean  isDataPromotionMatch(int flags)
  {
    // Bit 0x04; when it is clear, parameter and field types must match exactly.
    if ((flags&DATA_PROMOTION_MATCH) == DATA_PROMOTION_MATCH)
      return true;
    else
      return false;
  }
  
    // ------------------------------------------------------------------  
  private static Method getMethodByNameAndSig(Class clsObj, String methName,  
                                                      String methSig, 
                                                      int flags) 
  {
    // Resolves methName to a single real name, then picks one public method of clsObj, or of its
    // superclasses if flagged, for methSig. Without promotion, the exact-signature lookup decides.
    // With promotion, the candidates are narrowed step by step, and null is returned whenever more
    // than one survives.
    String fullName = null;
    Class[] parmTypes;
    Method newMeth = null;
    
    // Null here means no match or an ambiguous case-insensitive match, so every later step works
    // with a name that exists.
    fullName = getMethodNameUniqueMatch(clsObj, methName, flags);
    
    if (fullName==null)
      return null;
    
    // A null array is read as zero parameters in the count passed below.
    parmTypes = ReflUtil.sigToClassArray(methSig);
    if (isDataPromotionMatch(flags)==false)
    {
      // must find an exact class match - no subclassing params
      Method oldMeth = getMatchingMethodExactSigAndReturnType(clsObj, fullName, methSig, flags);
      // On a miss, control falls to the final return with newMeth still null.
      if (oldMeth!= null)
        return oldMeth;
    }
    else
    {
      Method oldMeth;
      // Candidates have the resolved name and the same parameter count, and pass the promotion
      // check against methSig. With superclass walking, an override appears once per declaring
      // class, so one signature can yield several candidates.
      Vector possibleMethods = getMatchingMethodsNParmsPromotable(clsObj, fullName, (parmTypes == null ? 0 : parmTypes.length), methSig, flags);
      if (!possibleMethods.isEmpty())
      {
        // either nothing matches or what matches is ambiguous - CANNOT ADVANCE UNLESS ONLY ONE
        if (possibleMethods.size()==1)
        {
          // A single candidate is returned if it passes the promotion check; otherwise null is
          // returned at once.
          oldMeth = (Method)possibleMethods.elementAt(0);
          
          if (ReflPromotion.maySigBePromotedToMethod(methSig, oldMeth, flags))
            {
            newMeth = oldMeth;
            }
          return newMeth;
        }
        else
        {
          // check if any exact
          for (Enumeration e=possibleMethods.elements() ; e.hasMoreElements() ;) 
          {
            // check first to see if an exactly-match base method was found
            oldMeth = ((Method)e.nextElement());
            // An exact-signature method declared in clsObj itself wins over inherited copies and
            // overloads; for example, an override of toString in clsObj beats Object.toString.
            if (oldMeth.getDeclaringClass() == clsObj)
            {
              if (ReflPromotion.doesMethodHaveExactSig(oldMeth, methSig))
              {
                newMeth = oldMeth;
                break;
              }
            }
          }
          if (newMeth == null)
          {
            // narrow down the candidates; only a single remaining one may be used
            possibleMethods = ReflPromotion.eliminatePromotableMethods(possibleMethods);
            if (possibleMethods.size() == 1)
            {
              oldMeth = (Method)possibleMethods.elementAt(0);
              
              if (ReflPromotion.maySigBePromotedToMethod(methSig, oldMeth, flags))
                newMeth = oldMeth;
            }
          }
        }
      }
    }
    
    return newMeth;
  }
    // ------------------------------------------------------------------  
  static private Vector getMethodsByName(Class clsObj, int flags) 
  {
    // Collects the public methods declared by clsObj and, when bit 0x01 is set, by each superclass
    // up to Object, subclass first; interfaces are not visited. An overridden method therefore
    // appears once per class that declares it.
    Method[] methList;
    Vector methVect = new Vector();
    Method aMeth = null;
    Class testClass = clsObj;
    
    while (testClass != null)
    {
      methList = testClass.getDeclaredMethods();
      
      for (int mm=0;mm<methList.length; mm++) 
      {
        int modifiers = methList[mm].getModifiers();
        if (Modifier.isPublic(modifiers))
        {
          aMeth = methList[mm];
          methVect.add(aMeth);
        }
      }
      
      // Without superclass walking the loop runs once.
      if (isCheckSupers(flags))
     {
        testClass = testClass.getSuperclass();
      }
      else
      {
        testClass = null;
      }
    }
    return methVect;
  }
  
    // ------------------------------------------------------------------  
  // build vector of the public method objects of the named class
  static private Vector getMethodsByName(String className, int flags) 
  {
    // Returns null when the class name cannot be resolved, whereas the Class overload always
    // returns a vector.
    Class aClass = ClassUtil.findClass(className);
    if (aClass == null)
       return null;

    
    return (getMethodsByName(aClass, flags));
  }
  
    // ------------------------------------------------------------------  
  // Find MethodRT by classname
  private static Class getMethodRTByNameAndSig(String className, 
                                                     String methName,
                                                     String methSig, 
                                                     int flags) 
  {
    // Returns null when the class is not found, before any method lookup.
    Class aClass = ClassUtil.findClass(className);
    if (aClass == null)
       return null;
    
    return (getMethodRTByNameAndSig(aClass, methName, methSig, flags));
  }
    // ------------------------------------------------------------------  
  // returns return-type Class object representing return type based on method name & sig
  private static Class getMethodRTByNameAndSig(Class aClass, String methName,
                                                    String methSig, 
                                                    int flags) 
  {
    // Resolves the name, then scans aClass.getMethods(), which covers public methods of all
    // supertypes regardless of bit 0x01. It returns the return type of the first method in that
    // array whose parameters fit methSig. The JVM does not specify the array's order, so when
    // several overloads fit, the winner depends on that order.
    String fullName = null;
    int foundIndex = -1;
    Class[] parmTypes;
    Method[] allMeths;
    Method aMeth;
    int numParms;
    Class[] myParmList;
    Class rtType = null;

    fullName = getMethodNameUniqueMatch(aClass, methName, flags);
    
    if (fullName==null)
      return null; 
    
    try 
    {
      allMeths = aClass.getMethods();
      if (allMeths==null)
        return null;

      parmTypes = ReflUtil.sigToClassArray(methSig);
      
      for (int mm=0; mm<allMeths.length; mm++)
      {
        aMeth = allMeths[mm];
        if (fullName.equals(aMeth.getName()))
        {
          myParmList = aMeth.getParameterTypes();
          
          // A null parameter array matches only a no-argument method.
          if (parmTypes==null)
          {
            if (myParmList.length ==  0)
            {
              foundIndex = mm;
              break;
            }
          }
          
          else
          {
            // Methods with a different arity are skipped before any per-parameter test.
            if (myParmList.length != parmTypes.length)
              continue;
            
            int pp;
            for (pp=0; pp<myParmList.length; pp++)
            {
              // compare each parameter, promoting the given class if flags allow
              if (isDataPromotionMatch(flags)==true)
              {
                // With promotion, each given type must be accepted by
                // ReflPromotion.mayClassBePromoted against the declared type; a failure breaks out
                // early and leaves pp below the length.
                if (ReflPromotion.mayClassBePromoted(parmTypes[pp], myParmList[pp])==false)
                  break; 
              }
              else
              {
                // Without promotion, the Class.toString forms are compared, such as "int" or
                // "class java.lang.String".
                if (myParmList[pp].toString().equals(parmTypes[pp].toString())==false)
                  break;
              }
            }
            
            // all parameters matched
            if (pp==myParmList.length)
            {
              foundIndex = mm;
              break;
            }
          }
        }
      }
      if (foundIndex >= 0)
      {
        return allMeths[foundIndex].getReturnType();
      }
    }
    catch (Throwable e)
    {
      // Any exception thrown during the scan, including one from signature parsing, is printed and
      // ends the lookup with null.
      System.out.println("ERR getMethodRTByNameAndSig exc:" + e.toString());
      
      return null;
    }
    
    // Reached only when no method fit; rtType is still null here.
    return rtType;
  }
    
    // ------------------------------------------------------------------  
  // build vector of method objects whose name matches parm
  private static Vector getMatchingMethods(Class clsObj, String methName, int flags) 
  {
    // Filters the list from getMethodsByName by case-sensitive name equality, so methName must
    // already be the resolved real name. All overloads and every per-class copy of an override are
    // kept.
    Method aMeth;
    int mCount = 0;
    Vector matchingMethods = new Vector();
    Vector allClsMethods = ReflObject.getMethodsByName(clsObj, flags);
    
    for (Enumeration e = allClsMethods.elements() ; e.hasMoreElements() ;) 
    {
      aMeth = (Method)e.nextElement();
      if (methName.equals(aMeth.getName()))
      {
        matchingMethods.add(aMeth);
      }
    }
    
    return matchingMethods;
  }

    // ------------------------------------------------------------------  
  private static Vector getMatchingMethodsNParms(Class clsObj, String methName, int numParms, int flags) 
  {
    Method aMeth = null;
    Method oldMeth = null;
    Vector matchingMethods = getMatchingMethods(clsObj, methName, flags);
    int parmLength;
    
    // Walks backwards so that removing index mm does not shift the entries still to be visited.
    for (int mm=matchingMethods.size()-1; mm>=0; mm--)
    {
      aMeth = (Method)matchingMethods.elementAt(mm);
      parmLength = (aMeth.getParameterTypes()).length;
      if (numParms!=parmLength)
      {
        matchingMethods.remove(mm);
      }
    }
     
   return matchingMethods;
  }
    // ------------------------------------------------------------------  
  private static Vector getMatchingMethodsNParmsPromotable(Class clsObj, String methName, int numParms, String methSig, int flags) 
  {
    Method aMeth = null;
    Method oldMeth = null;
    // Keeps only the methods that ReflPromotion.maySigBePromotedToMethod accepts for methSig; an
    // empty vector means none fit.
    Vector matchingMethods = getMatchingMethodsNParms(clsObj, methName, numParms, flags);
    int parmLength;
    
    for (int mm=matchingMethods.size()-1; mm>=0; mm--)
    {
      aMeth = (Method)matchingMethods.elementAt(mm);
      parmLength = (aMeth.getParameterTypes()).length;
      if (ReflPromotion.maySigBePromotedToMethod(methSig, aMeth, flags)==false)
      {
        matchingMethods.remove(mm);
      }
    }
     
   return matchingMethods;
  }


    // ------------------------------------------------------------------  
  private static Method getMatchingMethodExactSigAndReturnType(Class clsObj, String methName, String methSig, int flags) 
  {
    Method newMeth = null;
    Class[] myParmList;

    // Class.getMethod finds a public method with exactly these parameter classes in clsObj or any
    // supertype, whatever the superclass flag says.
    myParmList = ReflUtil.sigToClassArray(methSig);
  
    try 
    {
      newMeth = clsObj.getMethod(methName, myParmList);
      if (newMeth != null)
      {
        Class checkRT = ReflUtil.sigToReturnType(methSig);
        // Unless RETURNTYPE_NOCHECK is set, the return type is compared by identity, so a covariant
        // or otherwise different return type is rejected.
        if (checkReturnType(flags) && newMeth.getReturnType() != checkRT)
        {
          newMeth = null;
        }
      }
    }
    catch (NoSuchMethodException nsmex) 
    {
    }
    catch (SecurityException sex) 
    {
      // A missing method leaves newMeth null without output; security and other failures are
      // printed.
      System.out.println("ERR getMatchingMethodExactSigAndReturnType exc:" + sex.toString());
    }
    catch (Throwable e)
    {
      System.out.println("ERR getMatchingMethodExactSigAndReturnType exc:" + e.toString());
    }

    return newMeth;
  }
  
    // ------------------------------------------------------------------  
  // build JNI-spec'd signature from either partial or full meth name & sig
  private static String getSignatureByNameAndSig(Class clsObj, String methName,  
                                                     String methSig, 
                                                     int flags) 
  {
    Method aMeth = null;
    String sig_JNI = null;
    
    // Returns null when the method cannot be resolved; otherwise ReflUtil.methodToJNISig builds
    // the signature string from the chosen Method.
    aMeth = getMethodByNameAndSig(clsObj, methName, methSig, flags);

    if (aMeth != null)
    {
      sig_JNI = ReflUtil.methodToJNISig(aMeth);
    }

    return sig_JNI;
  }
  
    // ------------------------------------------------------------------  
  // determine if java class exists & whether it is public
  public static int doesClassExist(String clsName) 
  {
    // Returns JB_EXISTS (1) for a public class, 2 for a class that exists but is not public, and
    // JB_DNE (0) when ClassUtil.findClass finds nothing.
    Class theClass = null;
    
    theClass = ClassUtil.findClass(clsName);
    if (theClass != null)
    {
      if (Modifier.isPublic(theClass.getModifiers()))
        return JB_EXISTS;
      else
        return 2;  // exists but is not public
    }
   
    return JB_DNE;
  }  // ----------------------------------------------

    // return method name string if there is unambig (1) match to incomplete or full given by user
    // return null if 0 or > 1 matches
  public static String getMethodNameUniqueMatch(String clsName, String incompleteName, int flags) 
  {
    Class clsObj = ClassUtil.findClass(clsName);
    if (clsObj == null)
      return null;
    
    return getMethodNameUniqueMatch(clsObj, incompleteName, flags);
  }
  
    public static String getMethodNameUniqueMatch(Class clsObj, String incompleteName, int flags) 
  {
    // Only whole names match, never prefixes. In exact mode, a case-sensitive equal name is
    // returned. In loose mode, an exact name wins at once; otherwise case-insensitive matches are
    // counted and accepted only if there is exactly one. Overloads count once because the set
    // holds distinct strings. Example: with getValue and getvalue present, input GETVALUE gives
    // two matches and null, while input getValue returns getValue.
    String foundMatch = null;
    int matches = 0;
    
    TreeSet mNamesSet = getMethodNamesByName(clsObj, flags);
    
    for (Iterator e = mNamesSet.iterator(); e.hasNext();)
    {
      String mName = (String)e.next();
      
      if (ReflObject.isLooseMatch(flags)==false)
      {
        if (incompleteName.equals(mName))
        {
          foundMatch = mName;
          matches = 1;
          break;
        }
      }
      else
      {
        if (incompleteName.equals(mName))
        {
          foundMatch = mName;
          matches = 1;
          break;
        }
        else
        {
          // An exact name found later in sorted order still wins, because that branch sets matches
          // back to 1 and breaks.
          if (incompleteName.compareToIgnoreCase(mName)==0)
          {
            foundMatch = mName;
            matches += 1;
          }
        }
      }
    }
    
    // Zero or several case-insensitive matches both yield null.
    if (matches == 1)
    {
    }
    else
    {
      foundMatch = null;
    }
      
    return foundMatch;
  }
  
  public static int doesClassHaveMethod(Class clsObj, String methName, int flags) 
  {
    // Reports JB_EXISTS only when the name resolves to exactly one method name; signatures are not
    // checked.
    String foundMatch = getMethodNameUniqueMatch(clsObj, methName, flags);
    
    if (foundMatch != null)
       return JB_EXISTS;
    else
       return JB_DNE;
  }
  
  public static int doesClassHaveMethod(String clsName, String methName, int flags) 
  {
    Class clsObj = ClassUtil.findClass(clsName);
    if (clsObj == null)
      return JB_DNE;
    
    return doesClassHaveMethod(clsObj, methName, flags);
  }
    // ------------------------------------------------------------------  
  public static int doesClassHaveMethodAndSig(Class clsObj, String methName,  
                                                     String methSig, 
                                                     int flags) 
  {
    // Returns JB_STATIC_MEMBER (2) for a static match and JB_DYNAMIC_MEMBER (1) for an instance
    // match. It returns JB_DNE (0) when getMethodByNameAndSig finds none or the choice stays
    // ambiguous.
    int methType = JB_DNE;
    Method aMeth = ReflObject.getMethodByNameAndSig(clsObj, methName, methSig, flags);
    
    if (aMeth != null)
       {
         if (Modifier.isStatic(aMeth.getModifiers())==true)
           methType = JB_STATIC_MEMBER;
         else
           methType = JB_DYNAMIC_MEMBER;
       }
    else
      methType = JB_DNE;
    return methType;
  } 

  // ---------------------------------------------------------------------------  
 // build set of the public method names of the class (and superclasses if flagged)
 public static TreeSet getMethodNamesByName(Class clsObj, int flags) 
 {
   // Same walk as the Method-vector builder, but the names go into a TreeSet, so they are distinct
   // and in natural String order; this set drives method name resolution.
   Method[] methList;
   TreeSet methNamesSet = new TreeSet();
   Method aMeth = null;
   
   Class testClass = clsObj;
   while (testClass != null)
   {
     methList = testClass.getDeclaredMethods();
     
     for (int mm=0;mm<methList.length; mm++) 
     {
       int modifiers = methList[mm].getModifiers();
       if (Modifier.isPublic(modifiers))
       {
         aMeth = methList[mm];
         methNamesSet.add((aMeth.getName()));
       }
     }
     
     if (isCheckSupers(flags))
       testClass = testClass.getSuperclass();
     else
       testClass = null;
   }

   return methNamesSet;
 }
 
   // ---------------------------------------------------------------------------  
 // build set of the public method names of the named class
 public static TreeSet getMethodNamesByName(String className, int flags) 
 {
   Class aClass = ClassUtil.findClass(className);
   if (aClass == null)
      return null;
   
   return (getMethodNamesByName(aClass, flags));
 }

   // ---------------------------------------------------------------------------  
 // return name of the method return type based on method name & sig
 public static String getMethodRTNameByNameAndSig(Class aClass, String methName, String methSig, int flags) 
 {
   Class theRTClass = null;
   String rtName = "";
   
   // ReflUtil.convertClassToString receives this Class, or null when no method fit.
   theRTClass = ReflObject.getMethodRTByNameAndSig(aClass, methName, methSig, flags);
   if (theRTClass != null)
   {
     rtName = theRTClass.getName();
   }
   return ReflUtil.convertClassToString(theRTClass);
 }
  // ------------------------------------------------------------------  
public static String getMethodRTNameByNameAndSig(String className, String methName, String methSig, int flags) 
{
  Class aClass = ClassUtil.findClass(className);
  if (aClass == null)
     return null;

  return (getMethodRTNameByNameAndSig(aClass, methName, methSig, flags));
}
  // ---------------------------------------------------------------------------  
 public static int doesClassHaveMethodAndSig(String className, String methName, String methSig, int flags) 
 {
   // A missing class maps to JB_DNE, the same code as a missing method.
   int rtVal = JB_DNE;
   Class aClass = ClassUtil.findClass(className);
   if (aClass == null)
      return rtVal;
   
   rtVal = doesClassHaveMethodAndSig(aClass, methName, methSig, flags);

   return rtVal;
 }
 
   // ------------------------------------------------------------------  
 // build set of the public field names of the class (and superclasses if flagged)
 private static TreeSet getFieldNamesByName(Class clsObj, int flags) 
 {
   // Covers public fields declared by clsObj and, with bit 0x01, by each superclass; a name
   // declared in both a subclass and its superclass appears once in the set.
   Field[] allFields;
   TreeSet flNamesSet = new TreeSet();
   Field aField = null;
   
   Class testClass = clsObj;
   while (testClass != null)
   {
     allFields = testClass.getDeclaredFields();
     
     for (int ff=0;ff<allFields.length; ff++) 
     {
       int modifiers = allFields[ff].getModifiers();
       if (Modifier.isPublic(modifiers))
       {
         aField = allFields[ff];
         flNamesSet.add(aField.getName());
       }
     }
     
     if (isCheckSupers(flags))
       testClass = testClass.getSuperclass();
     else
       testClass = null;
   }

   return flNamesSet;
 }
 
 private static TreeSet getFieldNamesByName(String clsName, int flags) 
 {
   Class clsObj = ClassUtil.findClass(clsName);
   if (clsObj==null)
     return null;
   return ReflObject.getFieldNamesByName(clsObj, flags);
 }
  
   // ------------------------------------------------------------------  
  // build vector of the public field objects of the class (and superclasses if flagged)
  static private Vector getFieldsByName(Class clsObj, int flags) 
  {
    // Unlike the name set, this vector keeps one entry per declaring class, subclass first, so a
    // field name declared in several classes occurs several times.
    Field[] allFields = null;
    Vector fVect = new Vector();
    Field aField = null;

    Class testClass = clsObj;
    while (testClass != null)
    {
      allFields = testClass.getDeclaredFields();

      for (int ff=0;ff<allFields.length; ff++) 
      {
        int modifiers = allFields[ff].getModifiers();
        if (Modifier.isPublic(modifiers))
        {
          aField = allFields[ff];
          fVect.add(aField);
        }
      }

      if (isCheckSupers(flags))
        testClass = testClass.getSuperclass();
      else
        testClass = null;
    }

    return fVect;
  }
  
    // ------------------------------------------------------------------  
  // build vector of the public field objects of the named class
  static private Vector getFieldsByName(String clsName, int flags) 
  {
    Class clsObj = ClassUtil.findClass(clsName);
    if (clsObj==null)
      return null;

    
    return (getFieldsByName(clsObj, flags));
  }
  
    // ------------------------------------------------------------------  
  private static Vector getMatchingFields(Class clsObj, String flName, int flags) 
  {
    // Case-sensitive name filter; with superclass walking it can return one field per class that
    // declares flName.
    Field aField;
    int mCount = 0;
    Vector matchingFields = new Vector();
    
    Vector allClsfields = ReflObject.getFieldsByName(clsObj, flags);
    
    for (Enumeration e = allClsfields.elements() ; e.hasMoreElements() ;) 
    {
      aField = (Field)e.nextElement();
      if (flName.equals(aField.getName()))
      {
        matchingFields.add(aField);
      }
    }
  
    return matchingFields;
  }
  
    // ------------------------------------------------------------------  
  private static Field getMatchingFieldExactType(Class clsObj, String flName, String flType)
  {
    // Class.getField searches the public fields of clsObj and its supertypes regardless of flags.
    // The field is kept only if ReflUtil.convertClassToString of its type equals flType as a
    // string.
    Field theField = null;
    
    try 
    {
      theField = clsObj.getField(flName);
      if (theField != null)
      {
        Class theClass = theField.getType();
        String theTypeStr =  ReflUtil.convertClassToString(theClass);
        
        if (theTypeStr.equals(flType)==false)
        {
          theField = null;
        }
      }
    }
    catch (NoSuchFieldException nsfex) 
    {
    }
    catch (SecurityException sex) 
    {
      System.out.println("ERR getMatchingFieldExactType exc:" + sex.toString());
    }
    catch (Throwable e)
    {
      System.out.println("ERR getMatchingFieldExactType exc:" + e.toString());
    }

    return theField;
  }
  
  public static Field getFieldUniqueMatch(String clsName, String incompleteName, int flags) 
  {
    Class clsObj = ClassUtil.findClass(clsName);
    if (clsObj == null)
      return null;
    
    return getFieldUniqueMatch(clsObj, incompleteName, flags);
  }
  
  public static Field getFieldUniqueMatch(Class clsObj, String incompleteName, int flags) 
  {
    // Works on the field vector, not the name set, so a name declared in both a class and its
    // superclass counts twice in the case-insensitive path. Example with superclass walking, where
    // both declare a public count: input COUNT gives two matches and null, while input count
    // matches exactly and returns the subclass field, which comes first.
    Field aField = null;
    String foundMatch = null;
    int matches = 0;
    String flName;
    Field foundField = null;
    Vector fieldsVector = ReflObject.getFieldsByName(clsObj, flags);
    
    // find field whose name matches, exactly or ignoring case
    for (Enumeration e = fieldsVector.elements() ; e.hasMoreElements() ;) 
    {
      aField = (Field)e.nextElement();
      flName = aField.getName();
      
      
      if (ReflObject.isLooseMatch(flags)==false)
      {
        // need to find exact field name match
        if (incompleteName.equals(flName))
        {
          foundField = aField;
          matches = 1;
          break;
        }
      }
      else
      {
        if (incompleteName.equals(flName))
        {
          foundField = aField;
          matches = 1;
          break;
        }
        else
        {
          if (incompleteName.compareToIgnoreCase(flName)==0)
          {
            foundField = aField;
            matches += 1;
          }
        }
      }
    }

    // Zero or several matches yield null.
    if (matches != 1)
    {
      foundField = null;
    }
    
    return foundField;
  }
  
      // ------------------------------------------------------------------  
  public static String getTypeByFieldNameAndType(Class clsObj, String flName,  
                                                     String flType, 
                                                     int flags) 
  {
    Field aField = null;
    String fieldType_JNI = null;
    
    // Null when no field fits both name and type; otherwise ReflUtil.fieldToJNIType builds the JNI
    // type string.
    aField = getFieldByNameAndType(clsObj, flName, flType, flags);

    if (aField != null)
    {
      fieldType_JNI = ReflUtil.fieldToJNIType(aField);
    }

    return fieldType_JNI;
  }
  
    public static String getTypeByFieldName(Class clsObj, String flName, int flags) 
  {
    Field aField = null;
    String fieldType_JNI = null;
    // Resolves by name only, with no type check, then builds the JNI type string.
    aField = getFieldUniqueMatch(clsObj, flName, flags);

    if (aField != null)
    {
      fieldType_JNI = ReflUtil.fieldToJNIType(aField);
    }

    return fieldType_JNI;
  }
  
    public static String getFieldNameUniqueMatch(String clsName, String incompleteName, int flags) 
  {
    Class clsObj = ClassUtil.findClass(clsName);
    if (clsObj == null)
      return null;
    
    return getFieldNameUniqueMatch(clsObj, incompleteName, flags);
  }
  
  
  public static String getFieldNameUniqueMatch(Class clsObj, String incompleteName, int flags) 
  {
    String foundMatch = null;
    int matches = 0;
    
    // Same rules as method name resolution, over the distinct names from getFieldNamesByName: an
    // exact name wins, otherwise exactly one case-insensitive match is required.
    TreeSet flNamesSet = getFieldNamesByName(clsObj, flags);
    
    for (Iterator e = flNamesSet.iterator(); e.hasNext();)
    {
      String flName = (String)e.next();
      
      
      if (ReflObject.isLooseMatch(flags)==false)
      {
        if (incompleteName.equals(flName))
        {
          foundMatch = flName;
          matches = 1;
          break;
        }
      }
      else
      {
        if (incompleteName.equals(flName))
        {
          foundMatch = flName;
          matches = 1;
          break;
        }
        else
        {
          if (incompleteName.compareToIgnoreCase(flName)==0)
          {
            foundMatch = flName;
            matches += 1;
          }
        }
      }
    }
    
    
    if (matches == 1)
    {
    }
    else
    {
      foundMatch = null;
    }
      
    return foundMatch;
  }
  

  public static int doesClassHaveField(Class clsObj, String methName, int flags) 
  {
    // Reports JB_EXISTS when the name resolves to exactly one field name, whatever its type.
    String foundMatch = getFieldNameUniqueMatch(clsObj, methName, flags);
    
    if (foundMatch != null)
       return JB_EXISTS;
    else
       return JB_DNE;
  }
    // ------------------------------------------------------------------  
  public static int doesClassHaveFieldWithType(Class clsObj, String flName,  
                                                     String flType, 
                                                     int flags) 
  {
    // Returns 2 for a static field, 1 for an instance field and 0 when no field fits the name and
    // type.
    int fieldKind = JB_DNE;
    Field aField = ReflObject.getFieldByNameAndType(clsObj, flName, flType, flags);
    
    if (aField != null)
       {
         if (Modifier.isStatic(aField.getModifiers())==true)
           fieldKind = JB_STATIC_MEMBER;
         else
           fieldKind = JB_DYNAMIC_MEMBER;
       }
    else
      fieldKind = JB_DNE;
    return fieldKind;
  } 
  
  public static int doesClassHaveFieldWithType(String clsName, String flName,  
                                               String flType, 
                                               int flags) 
  {
    Class clsObj = ClassUtil.findClass(clsName);
    if (clsObj == null)
       return JB_DNE;
    
    return doesClassHaveFieldWithType(clsObj, flName, flType, flags);
  }
  
    // ------------------------------------------------------------------  
  public static Field getFieldByNameAndType(String clsName, String flName,  
                                                     String flType, 
                                                     int flags) 
  {
    Class clsObj = ClassUtil.findClass(clsName);
    if (clsObj == null)
      return null;
    
    return getFieldByNameAndType(clsObj, flName, flType, flags);
  }

  
    public static Field getFieldByNameAndType(Class clsObj, String flName,  
                                                     String flType, 
                                                     int flags) 
  {
    Field newField = null;
    Vector possibleFields = null;
    
    // flName is replaced by the resolved real name; null means there was no match or an ambiguous
    // one.
    flName = getFieldNameUniqueMatch(clsObj, flName, flags);
    
    if (flName==null)
      return null;
    
    if (isDataPromotionMatch(flags)==false)
    {
      // must find an exact class match - no subclassing params
      Field oldField = getMatchingFieldExactType(clsObj, flName, flType);
      // A type mismatch falls through to the final return with newField null.
      if (oldField!= null)
      {
        return oldField;
      }
    }
    else
    {
      Field oldField;
      // Candidates are the public fields with the resolved name, one per declaring class in the
      // walk.
      possibleFields = getMatchingFields(clsObj, flName, flags);
      if (!possibleFields.isEmpty())
      {
        // either nothing matches or what matches is ambiguous - CANNOT ADVANCE UNLESS ONLY ONE
        if (possibleFields.size()==1)
        {
          oldField = (Field)possibleFields.elementAt(0);
          
          // With a single candidate, the result depends only on
          // ReflPromotion.mayTypeBePromotedToField; if it fails, null is returned.
          if (ReflPromotion.mayTypeBePromotedToField(flType, oldField, flags))
            {
              newField = oldField;
            }
          return newField;
        }
        else
        {
          // only a field declared directly in this class may be used
          for (Enumeration e=possibleFields.elements() ; e.hasMoreElements() ;) 
          {
            oldField = ((Field)e.nextElement());
            // Several candidates mean the name is declared more than once in the hierarchy. The
            // first one declared in clsObj itself that passes the promotion check is taken, so if
            // no copy sits in clsObj the result is null.
            if (oldField.getDeclaringClass() == clsObj)
            {
              if (ReflPromotion.mayTypeBePromotedToField(flType, oldField, flags))
              {
                newField = oldField;
                break;
              }
            }
          }
        }
      }
    }

    return newField;
}

    public static int isObjectAnArray(Object theObj)
    {
      Class oClass = null;
      int isAnArray = 0;
      
      // theObj must be non-null, as getClass on null throws NullPointerException. Returns 1 for
      // any array, primitive or not, and 0 otherwise.
      oClass = theObj.getClass();
  
      if (oClass != null)
      {
        if (oClass.isArray())
        {
          isAnArray = 1;
        }
      }
      
      return isAnArray;
    } // ----------------------------------------------------------------------------------------------------------
  
    // -------------------------------------------------------------
    // return null if not a primitive array, else the primitive array's type name
    // with one leading '[' per enclosing object array level
    public static String isObjectPrimitiveArray(Object theObj)
    {
      Class oClass = null;
      Class cClass = null;
      String cClassName = null;
      String isAnArray = null;
      
      
      // theObj must be non-null. Examples: int[] gives "[I" from Class.getName; int[][] recurses
      // into its first non-null int[] and gives "[[I"; String[] gives null.
      oClass = theObj.getClass();
  
      if (oClass != null)
      {
        if (oClass.isArray())
        {
          cClass = oClass.getComponentType();
          
          if (cClass.isPrimitive())
          {
            cClassName = oClass.getName();
            isAnArray = cClassName;
          }
          // recurse into nested arrays and Object arrays
          else if ((cClass.isArray()==true) || (cClass.isAssignableFrom(clsObject)))
          {
            // Only nested arrays and Object[] reach here, because isAssignableFrom(clsObject) is
            // true just for an Object component type; both kinds can be cast to Object[].
            Object[] aArray = (Object[])theObj;
  
            // use the first non-null element
            for (int ii=0; ii<aArray.length; ii++) 
            {
              if (aArray[ii] != null) 
              {
                // Only the first non-null element is inspected; an empty or all-null array keeps
                // isAnArray null.
                isAnArray = isObjectPrimitiveArray(aArray[ii]);
                break;
              }
            }
            
            // A "[" is prepended per enclosing level only when a primitive array was found below.
            if (isAnArray !=null)
              isAnArray = "[" + isAnArray;
          }
          else
          {
            isAnArray = null;
          }
        }
      }
      return isAnArray;
    }
    // ----------------------------------------------------------------------------------------------------------
  
    // -------------------------------------------------------------
    // return 0 if not an array, else return depth of array (1=prim, 2=single obj array, etc
    public static int getObjectArrayDepth(Object theObj)
    {
      Class oClass = null;
      Class cClass = null;
      String cClassName = null;
      int isAnArray = 0;
      
      // Examples: a non-array gives 0; int[] and String[] give 1; int[][] gives the depth of its
      // first non-null int[] (1) plus 1, so 2.
      oClass = theObj.getClass();
  
      isAnArray = 0;
      
      if (oClass != null)
      {
        if (oClass.isArray())
        {
          cClass = oClass.getComponentType();
          
          // recurse into nested arrays and Object arrays
          if ((cClass.isArray()==true) || (cClass.isAssignableFrom(clsObject)))
          {
            // Elements of an Object[] may be arrays of any kind, so recursion follows whatever the
            // first non-null element is.
            Object[] aArray = (Object[])theObj;
  
            // use the first non-null element
            for (int ii=0; ii<aArray.length; ii++) 
            {
              if (aArray[ii] != null) 
              {
                isAnArray = getObjectArrayDepth(aArray[ii]);
                break;
              }
            }
				  	// Added even when every element is null, so an empty int[][] gives 1.
				  	isAnArray += 1;
          }
          else
          {
            // Arrays of primitives, or of reference types other than Object, end the recursion at
            // depth 1.
            isAnArray = 1;
          }
        }
      }
  
      return isAnArray;
    }
}
