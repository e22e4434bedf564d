package com.cyroro.javab;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

public class ReflClass {
	public static Constructor getCtorByNameAndSig(String className,
			String sigIn, int promotionFlags) {

		Constructor matchingCtor = null;
		Class searchClass = null;

		// find class. Assume it's already loaded or can be found in some
		// classpath
		searchClass = ClassUtil.findClass(className);
		if (searchClass == null) {
			// no class no method. Sorry
			return matchingCtor;
		}

		matchingCtor = getCtorByNameAndSig(searchClass, sigIn, promotionFlags);

		return matchingCtor;

	}

	// the public method above just supplies the class for us
	public static Constructor getCtorByNameAndSig(Class cls, String sigIn,
			int promotionFlags) {

		Constructor matchingCtor = null;
		Class searchClass = null;

		// isPromotion selects between promotion-aware matching and exact-signature matching for
		// the whole search.
		boolean isPromotion = ReflObject.isDataPromotionMatch(promotionFlags);

		// first section eliminates methods that have too few parms or too many
		// parms
		Class[] sigAsClasses = ReflUtil.sigToClassArray(sigIn);
		// A null class array from the signature is treated as a no-argument signature.
		int nParms = sigAsClasses == null ? 0 : sigAsClasses.length;
		// Every candidate left here has exactly nParms public parameters and has already passed
		// maySigBePromotedToCtor with the caller's flags.
		Vector ctorsNParms = getMatchingCtorsNParmsPromotable(cls, nParms,
				sigIn, promotionFlags);

		// start searching up thru the classes. Meth may be in superclass
		if (!ctorsNParms.isEmpty()) { // is there anything left to investigate?

			// With promotion, a single survivor is accepted as is, because the filtering above
			// already checked it. Without promotion, it must still match the signature exactly.
			if (ctorsNParms.size() == 1) {
				if (isPromotion) {
					matchingCtor = (Constructor) ctorsNParms.elementAt(0);
				} else {
					// make sure we have an exact signature match
					Constructor ctor = (Constructor) ctorsNParms.elementAt(0);
					if (ReflPromotion.doesCtorHaveExactSig(ctor, sigIn)) {
						matchingCtor = ctor;
					}
				}

			} else { // more than one ctor is left

				if (isPromotion) {

					// first look for exact matches
					matchingCtor = findExactMatch(ctorsNParms, cls, sigIn);
					if (matchingCtor == null) {

						// look for inexact matches and further eliminate
						// /promote them

						searchClass = cls;
						matchingCtor = null;
						while (searchClass != null) {

							// findPossibleMatches tests with its own fixed flags, not the
							// caller's, so its results are checked again below.
							Vector promotableCtors = findPossibleMatches(
									ctorsNParms, searchClass, sigIn);

							if (promotableCtors.size() == 1) {
								matchingCtor = (Constructor) promotableCtors
										.elementAt(0);

							} else if (promotableCtors.size() > 1) {

								// further eliminate based on promotion rules
								Vector vectEliminated = ReflPromotion
										.eliminatePromotableCtors(promotableCtors);
								if (vectEliminated.size() == 1) {

									// now check if the promotion rules still
									// match
									matchingCtor = (Constructor) vectEliminated
											.elementAt(0);
									// The single ctor left after elimination must also be
									// promotable under the caller's flags; otherwise the search
									// continues in the superclass.
									if (!ReflPromotion.maySigBePromotedToCtor(
											sigIn, matchingCtor,
											promotionFlags)) {
										matchingCtor = null;
									}
								} else if (vectEliminated.size() > 1) {
									// still ambiguous: no single match
									matchingCtor = null;
									// Several equally good promotions mean the call is ambiguous.
									// The search returns null at once rather than looking at
									// superclasses.
									return matchingCtor;
								}
							}

							// stop searching if method found (matchingCtor is
							// non-null)
							if (matchingCtor != null) {
								// Setting searchClass to null is the only exit from the loop once a
								// ctor is found.
								searchClass = null;
							} else {
								searchClass = searchClass.getSuperclass();
								// stop looking when we get to the java.lang
								// package or earlier
								if (searchClass.getName().equals("java.lang.Object")) {
									// The walk stops before java.lang.Object, so Object's own
									// constructor is never matched.
									searchClass = null;
								}
							}

						} // end while

					} // if there was no exact match

				} else { // NOT promotion

					searchClass = cls;
					while (searchClass != null) {

						// first look for exact matches
						matchingCtor = findExactMatch(ctorsNParms, searchClass, sigIn);
						if (matchingCtor != null) {
							searchClass = null;
						} else {
							searchClass = searchClass.getSuperclass();
							// stop looking when we get to the java.lang package
							// or earlier
							if (searchClass.getName().equals("java.lang.Object")) {
								searchClass = null;
							}
						}
					}

				}

			}

		} // end if any methods at all

		// null means no class, no candidate, no unique match, or an ambiguous match.
		return matchingCtor;

	}

	public static String getCtorSignatureByNameAndSig(String className,
			String sigIn, int promotionFlags) {

		String jniSig = null;

		Constructor ctor = getCtorByNameAndSig(className, sigIn, promotionFlags);
		if (ctor != null) {
			// Returns null when no ctor matches; otherwise it returns the JNI form of the chosen
			// ctor's signature.
			jniSig = ReflUtil.ctorToJNISig(ctor);
		}

		return jniSig;

	}

	public static Vector getCtorsByName(Class cls, int promotionFlags) {

		Vector matchingCtors = new Vector();

		// only the supplied class itself is examined
		Class searchClass = cls;
		// This loop body runs only once, because searchClass is cleared at its end.
		while (searchClass != null) {
			Constructor arrConstructors[] = searchClass.getConstructors();
			for (int i = 0; i < arrConstructors.length; i++) {
				if (Modifier.isPublic(arrConstructors[i].getModifiers())) {
					matchingCtors.add(arrConstructors[i]);
				}
			}
			searchClass = null;
		}

		return matchingCtors;

	}

	public static Vector getCtorsByName(String className, int promotionFlags) {

		Vector methods = null;
		Class searchClass = null;

		// find class. Assume it's already loaded or can be found in some
		// classpath
		searchClass = ClassUtil.findClass(className);
		// A class that can't be found gives null here, not an empty Vector.
		if (searchClass == null) {
			// no class no method. Sorry
			return methods;
		}

		methods = getCtorsByName(searchClass, promotionFlags);

		return methods;

	}

	// find an exactMatch
	// returns the first exact match declared in searchClass, or null if none found
	private static Constructor findExactMatch(Vector ctors, Class searchClass,
			String signature) {

		Constructor foundCtor = null;
		Constructor ctor = null;
		Enumeration e = ctors.elements();
		while (e.hasMoreElements()) {
			ctor = (Constructor) e.nextElement();
			// Only ctors declared by exactly searchClass are considered; the classes are compared
			// by identity.
			if (ctor.getDeclaringClass() == searchClass) {
				if (ReflPromotion.doesCtorHaveExactSig(ctor, signature)) {
					foundCtor = ctor;
					// When several ctors match, the first one in the Vector's order is returned.
					break;
				}
			}
		}

		return foundCtor;

	}

	// Find ctors that are declared in the supplied class and that are
	// promotions of the signature
	private static Vector findPossibleMatches(Vector ctors, Class searchClass,
			String signature) {

		// the promotion flags used in this method are implied. This method
		// wouldn't be
		// called if promotion didn't matter
		int promotionFlags = ReflObject.DATA_PROMOTION_MATCH;
		Vector foundCtors = new Vector();
		Constructor ctor = null;
		Enumeration e = ctors.elements();
		while (e.hasMoreElements()) {
			ctor = (Constructor) e.nextElement();
			if (ctor.getDeclaringClass() == searchClass) {
				if (ReflPromotion.maySigBePromotedToCtor(signature, ctor,
						promotionFlags)) {
					foundCtors.add(ctor);
				}
			}
		}
		return foundCtors;

	}

	private static Vector getMatchingCtors(Class javaClass, int promotionFlags) {

		return getCtorsByName(javaClass, promotionFlags);

	}

	// returns all public ctors having n parms in the supplied class
	public static Vector getMatchingCtorsNParms(Class javaClass, int nParms,
			int promotionFlags) {

		Vector ctorCandidates = new Vector();

		Constructor[] arrConstructors = null;
		Class searchClass = javaClass;

		while (searchClass != null) {

			arrConstructors = searchClass.getConstructors();
			for (int i = 0; i < arrConstructors.length; i++) {

				if (Modifier.isPublic(arrConstructors[i].getModifiers())) {
					// Only the parameter count is checked here; the types are filtered by the
					// caller.
					if (arrConstructors[i].getParameterTypes().length == nParms) {
						// candidate method
						ctorCandidates.add(arrConstructors[i]);
					}
				}

			}

			searchClass = null;

		}

		return ctorCandidates;

	}

	// creates a vector of all constructors with nParms in javaClass which may
	// be promoted to the supplied signature
	// excludes any whose promotion is impossible
	public static Vector getMatchingCtorsNParmsPromotable(Class javaClass,
			int nParms, String sigTarget, int promotionFlags) {

		Constructor ctorCandidate = null;
		Vector matchingCtorsNParms = getMatchingCtorsNParms(javaClass, nParms,
				promotionFlags);

		// go backwards thru ctor list, removing ones that can't be promoted
		for (int i = (matchingCtorsNParms.size() - 1); i >= 0; i--) {
			// find ctor that is possible match
			ctorCandidate = (Constructor) matchingCtorsNParms.elementAt(i);

			// check promotion rules
			if (!ReflPromotion.maySigBePromotedToCtor(sigTarget,
					ctorCandidate, promotionFlags)) {
				// Walking the Vector from the end keeps the indices still to be visited valid
				// after remove(i).
				matchingCtorsNParms.remove(i);
			}
		}

		return matchingCtorsNParms;

	}

}
