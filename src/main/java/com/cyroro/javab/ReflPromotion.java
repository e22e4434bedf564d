/*
 * Chooses among reflected constructors, methods and fields by Java-style promotion of argument
 * types. Signature strings are parsed by ReflUtil into Class arrays and compared position by
 * position through mayClassBePromoted, which accepts identical classes, a null argument for any
 * reference type, widening between primitives, arrays by their component types, and otherwise
 * assignability. The eliminate methods run the same test on every ordered pair of candidates and
 * drop each one that another candidate promotes to, so the more specific overloads remain.
 * DEBUG_CTOR_PROM switches console tracing on for the constructor and class checks.
 */
package com.cyroro.javab;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

public class ReflPromotion {
   /**
    * When true, the promotion checks print each step and result to standard output.
    */
   private static boolean DEBUG_CTOR_PROM = false;

   // Removes every constructor that another candidate in the list may be promoted to.
   public static Vector eliminatePromotableCtors(Vector ctors) {
      Constructor ctor = null;
      Constructor other = null;
      int count = ctors.size();
      // Removals are only marked during the pair scan, so indices stay stable while every pair is
      // still compared.
      boolean[] remove = new boolean[count];

      int i;
      for(i = 0; i < count; ++i) {
         remove[i] = false;
      }

      for(i = 0; i < count; ++i) {
         ctor = (Constructor)ctors.elementAt(i);

         for(int j = 0; j < count; ++j) {
            if (j != i) {
               other = (Constructor)ctors.elementAt(j);
               // Null when both constructors come from the same class or from unrelated classes.
               Constructor superCtor = whichCtorIsSuperclass(ctor, other);
               // Constructor j is dropped when every parameter of i promotes to j's, unless i's
               // declaring class is a supertype of j's; e.g. with (int) and (long) in one class,
               // int widens to long, so (long) goes.
               if ((superCtor == null || superCtor == other) && mayCtorBePromotedToCtor(ctor, other)) {
                  remove[j] = true;
               }
            }
         }
      }

      // Removing back to front keeps the indices of entries not yet removed valid; the same Vector
      // is changed and returned.
      for(i = count - 1; i >= 0; --i) {
         if (remove[i]) {
            ctors.remove(i);
         }
      }

      return ctors;
   }

   /**
    * Requires the same count and the identical Class at each position; the signature's return type
    * is not checked.
    */
   public static boolean doesCtorHaveExactSig(Constructor ctor, String sig) {
      Class[] sigTypes = ReflUtil.sigToClassArray(sig);
      Class[] paramTypes = ctor.getParameterTypes();
      return areClassArraysEqual(sigTypes, paramTypes);
   }

   // Returns the constructor whose declaring class is a supertype of the other's, or null.
   private static Constructor whichCtorIsSuperclass(Constructor first, Constructor second) {
      Constructor result = null;
      Class firstClass = first.getDeclaringClass();
      Class secondClass = second.getDeclaringClass();
      // The same class yields null, which the eliminate loops treat like unrelated classes.
      if (firstClass != secondClass) {
         if (firstClass.isAssignableFrom(secondClass)) {
            result = first;
         } else if (secondClass.isAssignableFrom(firstClass)) {
            result = second;
         }
      }

      return result;
   }

   /**
    * True when both have the same parameter count and each parameter of from promotes to the
    * parameter of to at that position.
    */
   private static boolean mayCtorBePromotedToCtor(Constructor from, Constructor to) {
      boolean result = false;
      Class[] fromTypes = from.getParameterTypes();
      Class[] toTypes = to.getParameterTypes();
      if (DEBUG_CTOR_PROM) {
         System.out.println("   >mayCtorBePromoted");
         if (fromTypes != null) {
            System.out.println("    mayCtorBePromoted methodArr1 size=" + fromTypes.length);
         }

         if (toTypes != null) {
            System.out.println("    mayCtorBePromoted methodArr2 size=" + toTypes.length);
         }
      }

      // Two zero-length arrays pass with result true, because the loop has nothing to reject.
      if (fromTypes != null && toTypes != null) {
         if (fromTypes.length == toTypes.length) {
            result = true;

            for(int i = 0; i < fromTypes.length; ++i) {
               if (!mayClassBePromoted(fromTypes[i], toTypes[i])) {
                  result = false;
                  break;
               }
            }
         }
      } else if (fromTypes == null && toTypes == null) {
         result = true;
      }

      if (DEBUG_CTOR_PROM) {
         System.out.println("   <mayCtor " + from + " mayBePromotedToCtor " + to + " result:" + result + "---------");
      }

      return result;
   }

   private static boolean areCtorsOfSameClass(Constructor first, Constructor second) {
      Class firstClass = first.getDeclaringClass();
      Class secondClass = second.getDeclaringClass();
      return firstClass == secondClass;
   }

   /**
    * Only the parameter types in the signature are compared.
    */
   public static boolean maySigBePromotedToCtor(String sig, Constructor ctor, int flags) {
      boolean result = false;
      Class[] sigTypes = ReflUtil.sigToClassArray(sig);
      Class[] paramTypes = ctor.getParameterTypes();
      if (DEBUG_CTOR_PROM) {
         System.out.println("   maySigBePromotedToCtor sSig=" + sig);
         if (sigTypes != null) {
            System.out.println("   maySigBePromotedToCtor classArr size=" + sigTypes.length);
         }

         if (paramTypes != null) {
            System.out.println("   maySigBePromotedToCtor ctorArr size=" + paramTypes.length);
         }

         System.out.println("   maySigBePromotedToCtor check params first...");
      }

      result = mayClassArrayBePromoted(sigTypes, paramTypes);
      if (DEBUG_CTOR_PROM) {
         System.out.println("   maySigBePromotedToCtor bRetVal=" + result);
      }

      return result;
   }

   // Removes every method that another candidate in the list may be promoted to.
   public static Vector eliminatePromotableMethods(Vector methods) {
      Method method = null;
      Method other = null;
      int count = methods.size();
      boolean[] remove = new boolean[count];

      int i;
      for(i = 0; i < count; ++i) {
         remove[i] = false;
      }

      for(i = 0; i < count; ++i) {
         method = (Method)methods.elementAt(i);

         for(int j = 0; j < count; ++j) {
            if (j != i) {
               other = (Method)methods.elementAt(j);
               // Null when the methods share a declaring class or their classes are unrelated;
               // when method's own class is the supertype, other is kept.
               Method superMethod = whichMethodIsSuperclass(method, other);
               // A bridge method does not drop the method whose parameters it repeats, so of the two
               // the real one stays.
               if ((superMethod == null || superMethod == other) && mayMethodBePromotedToMethod(method, other)
                     && !(method.isBridge() && doMethodsHaveExactSignatures(method, other))) {
                  remove[j] = true;
               }
            }
         }
      }

      for(i = count - 1; i >= 0; --i) {
         if (remove[i]) {
            methods.remove(i);
         }
      }

      return methods;
   }

   /**
    * Parameters must match exactly, and only then is the return type parsed from the part after
    * ')' and compared by identity.
    */
   public static boolean doesMethodHaveExactSig(Method method, String sig) {
      Class[] sigTypes = ReflUtil.sigToClassArray(sig);
      Class[] paramTypes = method.getParameterTypes();
      boolean result = areClassArraysEqual(sigTypes, paramTypes);
      if (result) {
         Class returnType = ReflUtil.sigToReturnType(sig);
         result = areClassesEqual(returnType, method.getReturnType());
      }

      return result;
   }

   /**
    * Parameters are checked first; the return type is checked only when ReflObject.checkReturnType
    * accepts the flags, and a signature with no parsable return type then fails.
    */
   public static boolean maySigBePromotedToMethod(String sig, Method method, int flags) {
      boolean result = false;
      Class[] sigTypes = ReflUtil.sigToClassArray(sig);
      Class[] paramTypes = method.getParameterTypes();
      result = mayClassArrayBePromoted(sigTypes, paramTypes);
      if (ReflObject.checkReturnType(flags) && result) {
         Class returnType = ReflUtil.sigToReturnType(sig);
         if (returnType == null) {
            result = false;
         } else {
            result = mayClassBePromoted(returnType, method.getReturnType());
         }
      }

      return result;
   }

   /**
    * Takes primitive type names such as "int"; the target is picked by its first letter, and 'b'
    * needs the second letter to tell boolean from byte.
    */
   private static boolean mayPrimitiveBePromoted(String from, String to) {
      boolean result = false;
      switch(to.charAt(0)) {
      // A boolean target accepts boolean, byte, short, char, int and long, while a byte target
      // accepts only byte.
      case 'b':
         if (to.charAt(1) == 'o') {
            if (from.equals("boolean") || from.equals("byte") || from.equals("short") || from.equals("char") || from.equals("int") || from.equals("long"))
            {
               result = true;
            }
         } else if (to.charAt(1) == 'y' && from.equals("byte")) {
            result = true;
         }
         break;
      case 'c':
         if (from.equals("byte") || from.equals("char")) {
            result = true;
         }
         break;
      case 'd':
         if (from.equals("byte") || from.equals("short") || from.equals("char") || from.equals("int") || from.equals("long") || from.equals("float") || from.equals("double"))
         {
            result = true;
         }
         break;
      case 'f':
         if (from.equals("byte") || from.equals("short") || from.equals("char") || from.equals("int") || from.equals("long") || from.equals("float"))
         {
            result = true;
         }
         break;
      // For example, an int target takes byte, short, char and int but rejects long, float and
      // double.
      case 'i':
         if (from.equals("byte") || from.equals("short") || from.equals("char") || from.equals("int")) {
            result = true;
         }
         break;
      case 'l':
         if (from.equals("byte") || from.equals("short") || from.equals("char") || from.equals("int") || from.equals("long")) {
            result = true;
         }
         break;
      case 's':
         if (from.equals("byte") || from.equals("char") || from.equals("short")) {
            result = true;
         }
         break;
      case 'v':
         if (from.equals("void")) {
            result = true;
         }
         break;
      // An unknown target name prints an error line and leaves the result false.
      default:
         System.out.println("ERR mayPrimitiveBePromoted type " + to + " not found");
      }

      if (DEBUG_CTOR_PROM) {
         System.out.println("       =mayPrimitiveBePromoted: " + from + (result ? " may" : " may not") + " be promoted to " + to);
      }

      return result;
   }

   // A null source class stands for a null argument and fits any non-primitive target.
   public static boolean mayClassBePromoted(Class from, Class to) {
      boolean result = false;
      if (areClassesEqual(from, to)) {
         result = true;
      } else if (from == null) {
         if (!to.isPrimitive()) {
            result = true;
         }
      } else if (from.isPrimitive() && to.isPrimitive()) {
         // Class.toString of a primitive class gives the bare name, such as "int", which the name
         // table expects.
         result = mayPrimitiveBePromoted(from.toString(), to.toString());
      } else if (from.isArray() && to.isArray()) {
         Class fromComponent = from.getComponentType();
         Class toComponent = to.getComponentType();
         // Arrays are compared through their component types; e.g. int[] to long[] recurses to int
         // and long, which widen, so the result is true.
         result = mayClassBePromoted(fromComponent, toComponent);
      } else {
         // For reference types, a subclass or implementing class promotes to its supertype or
         // interface.
         result = to.isAssignableFrom(from);
      }

      if (DEBUG_CTOR_PROM) {
         System.out.println("       =mayClassBePromoted: " + (from != null ? from.toString() : "<null>") + (result ? " may" : " may not") + " be promoted to " + to.toString());
      }

      return result;
   }

   private static boolean mayMethodBePromotedToMethod(Method from, Method to) {
      boolean result = false;
      Class[] fromTypes = from.getParameterTypes();
      Class[] toTypes = to.getParameterTypes();
      if (fromTypes != null && toTypes != null) {
         if (fromTypes.length == toTypes.length) {
            result = true;

            for(int i = 0; i < fromTypes.length; ++i) {
               if (!mayClassBePromoted(fromTypes[i], toTypes[i])) {
                  return false;
               }
            }
         }
      } else if (fromTypes == null && toTypes == null) {
         result = true;
      }

      return result;
   }

   /**
    * Compares the parameter Class objects by identity at each position; lengths must be equal.
    */
   private static boolean doMethodsHaveExactSignatures(Method first, Method second) {
      boolean result = false;
      Class[] firstTypes = first.getParameterTypes();
      Class[] secondTypes = second.getParameterTypes();
      if (firstTypes != null && secondTypes != null) {
         if (firstTypes.length == secondTypes.length) {
            result = true;

            for(int i = 0; i < firstTypes.length; ++i) {
               if (!areClassesEqual(firstTypes[i], secondTypes[i])) {
                  return false;
               }
            }
         }
      } else if (firstTypes == null && secondTypes == null) {
         result = true;
      }

      return result;
   }

   private static boolean areMethodsOfSameClass(Method first, Method second) {
      Class firstClass = first.getDeclaringClass();
      Class secondClass = second.getDeclaringClass();
      return firstClass == secondClass;
   }

   // Returns the method whose declaring class is a supertype of the other's, or null.
   private static Method whichMethodIsSuperclass(Method first, Method second) {
      Method result = null;
      Class firstClass = first.getDeclaringClass();
      Class secondClass = second.getDeclaringClass();
      if (firstClass != secondClass) {
         if (firstClass.isAssignableFrom(secondClass)) {
            result = first;
         } else if (secondClass.isAssignableFrom(firstClass)) {
            result = second;
         }
      }

      return result;
   }

   /**
    * Classes are compared by reference, and two nulls count as equal.
    */
   private static boolean areClassesEqual(Class first, Class second) {
      boolean result = false;
      if (first == second) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Arrays of different length never promote; both empty or both null counts as a match.
    */
   private static boolean mayClassArrayBePromoted(Class[] from, Class[] to) {
      boolean result = false;
      if (from != null && to != null) {
         if (from.length == 0 && to.length == 0) {
            result = true;
         } else if (from.length == to.length) {
            result = true;

            for(int i = 0; i < from.length; ++i) {
               if (!mayClassBePromoted(from[i], to[i])) {
                  return false;
               }
            }
         }
      } else if (from == null && to == null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   private static boolean areClassArraysEqual(Class[] first, Class[] second) {
      boolean result = false;
      if (first != null && second != null) {
         if (first.length == 0 && second.length == 0) {
            result = true;
         } else if (first.length == second.length) {
            // result becomes true only once a position has matched, and the first mismatch returns
            // false at once.
            for(int i = 0; i < first.length; ++i) {
               if (!areClassesEqual(first[i], second[i])) {
                  return false;
               }

               result = true;
            }
         } else {
            result = false;
         }
      } else if (first == null && second == null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Only the first type parsed from sig is tested against the field's type, so sig must parse to
    * at least one entry.
    */
   public static boolean mayTypeBePromotedToField(String sig, Field field, int flags) {
      Class[] sigTypes = ReflUtil.sigToClassArray(sig);
      Class fieldType = field.getType();
      return mayClassBePromoted(sigTypes[0], fieldType);
   }
}
