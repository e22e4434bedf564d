/*
 * Translates between JNI-style type signatures and Java Class objects. sigToClassArray walks a
 * descriptor character by character, using '[' to count array depth and turning each primitive
 * code, L...; class name or X...; marker into a Class entry. sigToReturnType parses the text after
 * the last ')', and the methodToJNISig, ctorToJNISig and fieldToJNIType methods go the other way
 * through convertClassToString.
 */
package com.cyroro.javab;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

public class ReflUtil {
   // Returns the primitive class itself, or the array class of the given depth.
   private static Class typeToClass(String typeCode, Class primitive, int arrayDepth) {
      Class result = null;
      if (arrayDepth > 0) {
         String prefix = "";

         for(int i = 0; i < arrayDepth; ++i) {
            prefix = "[" + prefix;
         }

         result = ClassUtil.findClass(prefix + typeCode);
      } else {
         result = primitive;
      }

      return result;
   }

   /**
    * Primitives map to their one-letter codes and reference types to slash-separated descriptors;
    * a null class returns null.
    */
   public static String convertClassToString(Class cls) {
      String result = null;
      String name = null;
      if (cls == null) {
         return null;
      } else {
         if (cls.isPrimitive()) {
            name = cls.toString();
            if (name == null) {
               result = null;
            }

            if (name.equals("int")) {
               result = "I";
            } else if (name.equals("boolean")) {
               result = "Z";
            } else if (name.equals("byte")) {
               result = "B";
            } else if (name.equals("char")) {
               result = "C";
            } else if (name.equals("short")) {
               result = "S";
            } else if (name.equals("int")) {
               result = "I";
            } else if (name.equals("long")) {
               result = "J";
            } else if (name.equals("float")) {
               result = "F";
            } else if (name.equals("double")) {
               result = "D";
            } else if (name.equals("void")) {
               result = "V";
            }
         } else {
            if (cls.isArray()) {
               // An array's getName is already in descriptor form, e.g. "[Ljava.lang.String;", and
               // only needs its dots turned into slashes.
               result = cls.getName();
            } else {
               result = "L" + cls.getName() + ";";
            }

            result = result.replace('.', '/');
         }

         return result;
      }
   }

   public static String getClassName(Object obj) {
      return obj.getClass().getName();
   }

   // Parses the parameter types of a JNI signature; an "X...;" entry reading "Xnull;" stands for a null argument.
   private static Class[] sigToClassArray(String sig, boolean includeVoid) {
      int arrayDepth = 0;
      int length = 0;
      Vector classes = new Vector();
      length = sig.length();

      for(int pos = 0; pos < length; ++pos) {
         char ch = sig.charAt(pos);
         int i;
         String className;
         switch(ch) {
         case '(':
         // With includeVoid false, 'V' and '(' add nothing; with it true, each adds void.class.
         case 'V':
            if (includeVoid) {
               classes.addElement(typeToClass("" + ch, Void.TYPE, arrayDepth));
               arrayDepth = 0;
            }
            break;
         case ')':
            // Jumping to the end stops the scan, so the return type after ')' is never parsed as a
            // parameter.
            pos = length;
            break;
         case '[':
            ++arrayDepth;
            break;
         case 'B':
            classes.addElement(typeToClass("" + ch, Byte.TYPE, arrayDepth));
            arrayDepth = 0;
            break;
         case 'C':
            classes.addElement(typeToClass("" + ch, Character.TYPE, arrayDepth));
            arrayDepth = 0;
            break;
         case 'D':
            classes.addElement(typeToClass("" + ch, Double.TYPE, arrayDepth));
            arrayDepth = 0;
            break;
         case 'F':
            classes.addElement(typeToClass("" + ch, Float.TYPE, arrayDepth));
            arrayDepth = 0;
            break;
         case 'I':
            classes.addElement(typeToClass("" + ch, Integer.TYPE, arrayDepth));
            arrayDepth = 0;
            break;
         case 'J':
            classes.addElement(typeToClass("" + ch, Long.TYPE, arrayDepth));
            arrayDepth = 0;
            break;
         case 'L':
            int end = sig.indexOf(';', pos);
            if (arrayDepth > 0) {
               // Array class names keep the L...; form with one '[' per level, e.g.
               // "[[Ljava/lang/String;" becomes "[[Ljava.lang.String;".
               className = sig.substring(pos, end + 1);
               className = className.replace('/', '.');

               for(i = 0; i < arrayDepth; ++i) {
                  className = "[" + className;
               }
            } else {
               className = sig.substring(pos + 1, end);
               className = className.replace('/', '.');
            }

            Class cls = ClassUtil.findClass(className);
            // A class that cannot be found adds no entry, which makes the array shorter than the
            // signature's list.
            if (cls != null) {
               classes.addElement(cls);
            }

            arrayDepth = 0;
            pos = end;
            break;
         case 'S':
            classes.addElement(typeToClass("" + ch, Short.TYPE, arrayDepth));
            arrayDepth = 0;
            break;
         case 'X':
            i = sig.indexOf(';', pos);
            className = sig.substring(pos + 1, i);
            // Any other name after 'X' adds no entry, and pos skips past its ';'.
            if (className.equals("null")) {
               classes.addElement(null);
            }

            pos = i;
            arrayDepth = 0;
            break;
         case 'Z':
            classes.addElement(typeToClass("" + ch, Boolean.TYPE, arrayDepth));
            arrayDepth = 0;
         }
      }

      Class[] result = new Class[classes.size()];
      result = (Class[])classes.toArray(result);
      return result;
   }

   public static Class[] sigToClassArray(String sig) {
      return sigToClassArray(sig, false);
   }

   public static Class sigToReturnType(String sig) {
      boolean includeVoid = true;
      Class result = null;

      // For "(I)Ljava/lang/String;", the text after the last ')' parses to the String class; the
      // result is null if there is no ')' or nothing parses.
      int closeParen = sig.lastIndexOf(')');
      if (closeParen != -1) {
         Class[] types = sigToClassArray(sig.substring(closeParen + 1), includeVoid);
         if (types != null && types.length > 0) {
            result = types[0];
         }
      }

      return result;
   }

   /**
    * A method with int and String parameters and a void return gives "(ILjava/lang/String;)V".
    */
   public static String methodToJNISig(Method method) {
      String sig = "(";
      String result = "";
      Class[] paramTypes = null;
      paramTypes = method.getParameterTypes();
      Class returnType = method.getReturnType();

      for(int i = 0; i < paramTypes.length; ++i) {
         sig = sig + convertClassToString(paramTypes[i]);
      }

      result = sig + ")" + convertClassToString(returnType);
      return result;
   }

   public static String fieldToJNIType(Field field) {
      String result = "";
      Class type = field.getType();
      result = convertClassToString(type);
      return result;
   }

   public static String ctorToJNISig(Constructor ctor) {
      String sig = "(";
      String result = "";
      Class[] paramTypes = null;
      paramTypes = ctor.getParameterTypes();

      for(int i = 0; i < paramTypes.length; ++i) {
         sig = sig + convertClassToString(paramTypes[i]);
      }

      // The return type is always V, as a constructor's JNI signature requires.
      result = sig + ")V";
      return result;
   }
}
