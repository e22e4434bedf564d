import com.cyroro.javab.ReflClass;
import com.cyroro.javab.ReflObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Does the native engine's part on JDK classes: resolves a class, a loosely typed method name, a
 * method signature with promotion, a field and a constructor, then makes the calls through
 * reflection as the engine would through JNI.
 */
public class JavabExample {

	public static void main(String[] args) throws Exception {
		// Promotion lets a (BI) call reach max(int, int); CHECK_SUPERCLASSES also searches
		// inherited members.
		int promote = ReflObject.DATA_PROMOTION_MATCH | ReflObject.CHECK_SUPERCLASSES;

		System.out.println("doesClassExist(java.lang.Math) = " + ReflObject.doesClassExist("java.lang.Math"));

		// Loose matching ignores case, so "MAX" resolves to "max"; two names differing only by
		// case give null.
		String name = ReflObject.getMethodNameUniqueMatch("java.lang.Math", "MAX", ReflObject.METHODNAME_MATCH_LOOSE);
		System.out.println("method name for MAX = " + name);

		// a byte and an int, as the engine would pass them: promoted to max(int, int)
		Method sigLookup = ReflObject.class.getDeclaredMethod("getSignatureByNameAndSig", Class.class,
				String.class, String.class, int.class);
		// Reached through getDeclaredMethod and setAccessible, so the call works whatever the
		// method's access.
		sigLookup.setAccessible(true);
		// Returns the signature of the method found, "(II)I", not the one asked for.
		String sig = (String) sigLookup.invoke(null, Math.class, name, "(BI)I", promote);
		System.out.println("signature for max(BI)I = " + sig + ", kind = "
				+ ReflObject.doesClassHaveMethodAndSig("java.lang.Math", name, "(BI)I", promote)
				+ " (2 = static)");

		// Field names match loosely too: "X" finds x.
		Field field = ReflObject.getFieldByNameAndType("java.awt.Point", "X", "I", 0);
		System.out.println("field X of java.awt.Point = " + field.getName() + " type "
				+ ReflObject.getTypeByFieldName(java.awt.Point.class, "x", 0));

		String ctorSig = ReflClass.getCtorSignatureByNameAndSig("java.lang.StringBuilder",
				"(Ljava/lang/String;)V", promote);
		System.out.println("constructor of java.lang.StringBuilder for a String = " + ctorSig);

		// the calls, through reflection
		Method max = Math.class.getMethod(name, int.class, int.class);
		// The byte is widened to int by hand, matching the resolved (II)I.
		System.out.println("max((byte) 3, 7) = " + max.invoke(null, (int) (byte) 3, 7));
		Object point = java.awt.Point.class.getConstructor(int.class, int.class).newInstance(5, 9);
		System.out.println("new Point(5, 9).x = " + field.get(point));
		Constructor ctor = ReflClass.getCtorByNameAndSig("java.lang.StringBuilder", "(Ljava/lang/String;)V", promote);
		System.out.println("new StringBuilder(\"engine\").reverse() = "
				+ ((StringBuilder) ctor.newInstance("engine")).reverse());
	}
}
