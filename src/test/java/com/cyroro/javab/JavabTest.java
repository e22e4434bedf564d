/*
 * Checks the ReflObject, ReflClass, ClassUtil and ReflUtil resolvers on JDK classes and on nested
 * classes built to be ambiguous. It covers loose and exact-case name matches, and methods and
 * constructors chosen by a JNI signature with and without DATA_PROMOTION_MATCH. It also covers
 * fields chosen by name and type, array inspection, and conversions between JNI signatures and
 * classes. Each assertion compares a return code, a name, a signature string or a null directly.
 */
package com.cyroro.javab;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** The resolvers that the engine calls through JNI, on JDK classes and a few of their own. */
class JavabTest {

	/**
	 * Only the promotion flag; tests that also need CHECK_SUPERCLASSES or RETURNTYPE_NOCHECK OR
	 * them in.
	 */
	static final int PROMOTE = ReflObject.DATA_PROMOTION_MATCH;

	public static class Base {
		public void inherited() {
		}
	}

	/**
	 * getX and getx differ only by case, and f and the two-argument constructors take (long, int)
	 * and (int, long), so an (II) call widens equally well to either.
	 */
	public static class Shapes extends Base {
		public int getX() { return 0; }
		public int getx() { return 0; }
		public void f(long a, int b) { }
		public void f(int a, long b) { }
		public Shapes() { }
		public Shapes(long a, int b) { }
		public Shapes(int a, long b) { }
	}

	/**
	 * The binary name uses $ for a nested class, as Class.forName expects.
	 */
	static final String SHAPES = "com.cyroro.javab.JavabTest$Shapes";

	public static class Maker {
		public Object make(Number n) { return n; }
	}

	// a covariant override: its class also holds the bridge make(Number) returning Object
	public static class StringMaker extends Maker {
		/**
		 * Its String return narrows Maker's Object, so the compiler also puts a bridge
		 * make(Number) returning Object into this class.
		 */
		public String make(Number n) { return ""; }
	}

	@Test
	void classLookup() {
		assertEquals(ReflObject.JB_EXISTS, ReflObject.doesClassExist("java.lang.String"));
		// 2 is expected for this package-private JDK class, which is found but is not JB_EXISTS.
		assertEquals(2, ReflObject.doesClassExist("java.util.ImmutableCollections"));
		assertEquals(ReflObject.JB_DNE, ReflObject.doesClassExist("no.such.Thing"));
		assertEquals(String[].class, ClassUtil.findClass("[Ljava.lang.String;"));
		assertEquals(int[].class, ClassUtil.findClass("[I"));
		// forName fails on the unknown element class and findClass turns that into null.
		assertNull(ClassUtil.findClass("[Lno.such.Thing;"));
	}

	@Test
	void methodNameMatch() {
		// Flag 0 matches names without regard to case, so "LENGTH" finds length.
		assertEquals("length", ReflObject.getMethodNameUniqueMatch("java.lang.String", "LENGTH", 0));
		assertNull(ReflObject.getMethodNameUniqueMatch(String.class, "LENGTH",
				ReflObject.METHODNAME_MATCH_EXACTCASE));
		// two names equal but for case: loose is ambiguous, the exact spelling still wins
		assertNull(ReflObject.getMethodNameUniqueMatch(SHAPES, "GETX", 0));
		assertEquals("getX", ReflObject.getMethodNameUniqueMatch(SHAPES, "getX", 0));
		// superclass methods only with CHECK_SUPERCLASSES
		assertEquals(ReflObject.JB_DNE, ReflObject.doesClassHaveMethod(SHAPES, "inherited", 0));
		// The superclass search also matches loosely: "INHERITED" finds inherited.
		assertEquals(ReflObject.JB_EXISTS, ReflObject.doesClassHaveMethod(SHAPES, "INHERITED",
				ReflObject.CHECK_SUPERCLASSES));
		assertEquals(ReflObject.JB_DNE, ReflObject.doesClassHaveMethod("no.such.Thing", "x", 0));
	}

	@Test
	void methodByNameAndSignature() throws Exception {
		// "ABS" resolves despite its case; a static method reports JB_STATIC_MEMBER, and an
		// instance method such as length reports JB_DYNAMIC_MEMBER.
		assertEquals(ReflObject.JB_STATIC_MEMBER, ReflObject.doesClassHaveMethodAndSig("java.lang.Math", "ABS", "(I)I", 0));
		assertEquals(ReflObject.JB_DYNAMIC_MEMBER, ReflObject.doesClassHaveMethodAndSig("java.lang.String", "length", "()I", 0));
		// The right name with the wrong parameters is JB_DNE.
		assertEquals(ReflObject.JB_DNE, ReflObject.doesClassHaveMethodAndSig("java.lang.String", "length", "(I)I", 0));
		// a byte and an int reach max(int, int) only with promotion
		assertEquals(ReflObject.JB_DNE, ReflObject.doesClassHaveMethodAndSig("java.lang.Math", "max", "(BI)I", 0));
		// With promotion, B (byte) widens to int and matches max(int, int).
		assertEquals(ReflObject.JB_STATIC_MEMBER, ReflObject.doesClassHaveMethodAndSig("java.lang.Math", "max", "(BI)I", PROMOTE));
		// return type checked unless RETURNTYPE_NOCHECK
		assertEquals(ReflObject.JB_DNE, ReflObject.doesClassHaveMethodAndSig("java.lang.Math", "max", "(BI)V", PROMOTE));
		assertEquals(ReflObject.JB_STATIC_MEMBER, ReflObject.doesClassHaveMethodAndSig("java.lang.Math", "max", "(BI)V",
				PROMOTE | ReflObject.RETURNTYPE_NOCHECK));
		// two overloads that promote equally well: ambiguous
		assertEquals(ReflObject.JB_DNE, ReflObject.doesClassHaveMethodAndSig(SHAPES, "f", "(II)V", PROMOTE));
		// without promotion, RETURNTYPE_NOCHECK also lets another return type through
		assertEquals(ReflObject.JB_STATIC_MEMBER, ReflObject.doesClassHaveMethodAndSig("java.lang.Math", "abs", "(I)V",
				ReflObject.RETURNTYPE_NOCHECK));
		// The result is the JNI descriptor of the chosen method's return type: J for max(long,
		// long).
		assertEquals("J", ReflObject.getMethodRTNameByNameAndSig("java.lang.Math", "max", "(JJ)J", 0));
		// (BI) is promoted to max(int, int), so the return type is I.
		assertEquals("I", ReflObject.getMethodRTNameByNameAndSig("java.lang.Math", "max", "(BI)I", PROMOTE));

		// getSignatureByNameAndSig is not public, so it is reached by reflection with
		// setAccessible; it returns the matched method's own JNI signature.
		Method sigLookup = ReflObject.class.getDeclaredMethod("getSignatureByNameAndSig", Class.class,
				String.class, String.class, int.class);
		sigLookup.setAccessible(true);
		// The matched signature is the real one, (II)I, not the requested (BI)I.
		assertEquals("(II)I", sigLookup.invoke(null, Math.class, "max", "(BI)I", PROMOTE));
		// a null argument fits an Object parameter
		assertEquals("(Ljava/lang/Object;)Z", sigLookup.invoke(null, String.class, "equals", "(Xnull;)Z", PROMOTE));
		// "Xnull;" stands for a null argument; without promotion it fits no parameter, so the
		// result is null.
		assertNull(sigLookup.invoke(null, String.class, "equals", "(Xnull;)Z", 0));
		// an override and its bridge share their parameters: the override is kept
		assertEquals("(Ljava/lang/Number;)Ljava/lang/String;", sigLookup.invoke(null, StringMaker.class, "make",
				"(Ljava/lang/Integer;)V", PROMOTE | ReflObject.RETURNTYPE_NOCHECK));
	}

	@Test
	void fieldByNameAndType() {
		// Field names use the same loose match by default, and METHODNAME_MATCH_EXACTCASE also
		// applies to them.
		assertEquals("x", ReflObject.getFieldNameUniqueMatch("java.awt.Point", "X", 0));
		assertNull(ReflObject.getFieldNameUniqueMatch(Point.class, "X", ReflObject.METHODNAME_MATCH_EXACTCASE));
		assertEquals(ReflObject.JB_EXISTS, ReflObject.doesClassHaveField(Point.class, "Y", 0));
		assertEquals(ReflObject.JB_DYNAMIC_MEMBER, ReflObject.doesClassHaveFieldWithType("java.awt.Point", "x", "I", 0));
		// A static field reports JB_STATIC_MEMBER, and the instance field x reports
		// JB_DYNAMIC_MEMBER.
		assertEquals(ReflObject.JB_STATIC_MEMBER, ReflObject.doesClassHaveFieldWithType("java.lang.Integer", "MAX_VALUE", "I", 0));
		assertEquals(ReflObject.JB_DNE, ReflObject.doesClassHaveFieldWithType("java.awt.Point", "x", "J", 0));
		// a byte promotes to the int field, a long does not
		assertEquals(ReflObject.JB_DYNAMIC_MEMBER, ReflObject.doesClassHaveFieldWithType("java.awt.Point", "x", "B", PROMOTE));
		// long to int would narrow, so even with promotion no field is found.
		assertNull(ReflObject.getFieldByNameAndType("java.awt.Point", "x", "J", PROMOTE));
		assertEquals("x", ReflObject.getFieldByNameAndType("java.awt.Point", "X", "I", 0).getName());
		assertEquals("I", ReflObject.getTypeByFieldName(Point.class, "y", 0));
		assertEquals("I", ReflObject.getTypeByFieldNameAndType(Point.class, "y", "I", 0));
		assertEquals("y", ReflObject.getFieldUniqueMatch("java.awt.Point", "Y", 0).getName());
	}

	@Test
	void constructorBySignature() throws Exception {
		// An exact parameter match returns the same Constructor the JDK gives for
		// StringBuilder(String).
		assertEquals(StringBuilder.class.getConstructor(String.class),
				ReflClass.getCtorByNameAndSig("java.lang.StringBuilder", "(Ljava/lang/String;)V", PROMOTE));
		// a StringBuilder argument reaches the CharSequence constructor only with promotion
		assertEquals("(Ljava/lang/CharSequence;)V",
				ReflClass.getCtorSignatureByNameAndSig("java.lang.StringBuilder", "(Ljava/lang/StringBuilder;)V", PROMOTE));
		assertNull(ReflClass.getCtorSignatureByNameAndSig("java.lang.StringBuilder", "(Ljava/lang/StringBuilder;)V", 0));
		assertEquals("(I)V", ReflClass.getCtorSignatureByNameAndSig("java.lang.StringBuilder", "(I)V", 0));
		// (II) widens equally to Shapes(long, int) and Shapes(int, long), so no constructor is
		// chosen.
		assertNull(ReflClass.getCtorByNameAndSig(SHAPES, "(II)V", PROMOTE));
		// The count is expected to equal String's public constructors; an unknown class gives
		// null, not an empty list.
		assertEquals(String.class.getConstructors().length, ReflClass.getCtorsByName("java.lang.String", 0).size());
		assertNull(ReflClass.getCtorsByName("no.such.Thing", 0));
		// Of StringBuilder's one-parameter constructors, (int), (String) and (CharSequence), an
		// int reaches only (int).
		assertEquals(1, ReflClass.getMatchingCtorsNParmsPromotable(StringBuilder.class, 1, "(I)V", PROMOTE).size());
	}

	@Test
	void arrayInspection() {
		// The answers are ints (1 or 0), not booleans.
		assertEquals(1, ReflObject.isObjectAnArray(new int[1]));
		assertEquals(0, ReflObject.isObjectAnArray("x"));
		assertEquals("[I", ReflObject.isObjectPrimitiveArray(new int[2]));
		// The null element does not stop the answer: the Object[] is reported from its double[]
		// element as [[D.
		assertEquals("[[D", ReflObject.isObjectPrimitiveArray(new Object[] { null, new double[1] }));
		// String[] is not a primitive array, so the result is null.
		assertNull(ReflObject.isObjectPrimitiveArray(new String[1]));
		assertEquals(1, ReflObject.getObjectArrayDepth(new int[3]));
		// Depth counts array nesting: int[3] is 1, int[2][2] is 2, and a non-array is 0.
		assertEquals(2, ReflObject.getObjectArrayDepth(new int[2][2]));
		assertEquals(0, ReflObject.getObjectArrayDepth("x"));
	}

	@Test
	void jniSignatures() throws Exception {
		assertArrayEquals(new Class[] { int.class, String[].class, null, double[][].class },
				ReflUtil.sigToClassArray("(I[Ljava/lang/String;Xnull;[[D)V"));
		assertEquals(void.class, ReflUtil.sigToReturnType("(I)V"));
		assertEquals(long[].class, ReflUtil.sigToReturnType("(I)[J"));
		// "I" has no parameter list, so there is no return type to read.
		assertNull(ReflUtil.sigToReturnType("I"));
		assertEquals("(II)Ljava/lang/String;",
				ReflUtil.methodToJNISig(String.class.getMethod("substring", int.class, int.class)));
		assertEquals("([C)V", ReflUtil.ctorToJNISig(String.class.getConstructor(char[].class)));
		assertEquals("I", ReflUtil.fieldToJNIType(Point.class.getField("x")));
		// The class name is written in JNI form, with slashes, L and a semicolon.
		assertEquals("[Ljava/lang/String;", ReflUtil.convertClassToString(String[].class));
		assertEquals("Z", ReflUtil.convertClassToString(boolean.class));
		assertNull(ReflUtil.convertClassToString(null));
	}
}
