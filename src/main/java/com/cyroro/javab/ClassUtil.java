package com.cyroro.javab;

public class ClassUtil {
	/**
	 * Finds a class by binary name ("java.lang.String") or by array name as Class.getName gives
	 * it ("[I", "[Ljava.lang.String;"). Returns null when it can't be found or loaded.
	 */
	public static Class findClass(String className) {
		Class result = null;
		// The context loader comes first so classes the calling application sees are found; the
		// class's own loader covers threads without one.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClassUtil.class.getClassLoader();
		}
		try {
			// false leaves the class uninitialized, so a lookup runs no static initializer.
			result = Class.forName(className, false, loader);
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}
}
