/*
 * Checks the JIDL value wrappers: a wrapper of each number type, built from 1, reads back as 1 (or
 * true) through every JIDLNumber accessor, a wrapper built from another wrapper converts its
 * value, and arrays pass on the same Java array object.
 */
package com.ralvivio.javaidl;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The number wrappers carry values by reference and convert through JIDLNumber. */
class JIDLValuesTest {

	@Test
	void numbersConvertThroughJIDLNumber() {
		JIDLNumber[] numbers = { new JIDLBoolean(true), new JIDLByte((byte) 1), new JIDLChar((char) 1),
				new JIDLDouble(1.0), new JIDLFloat(1f), new JIDLInteger(1), new JIDLLong(1L) };
		for (JIDLNumber n : numbers) {
			assertTrue(n.booleanValue(), n.toString());
			assertEquals(1, n.byteValue(), n.toString());
			assertEquals(1, n.charValue(), n.toString());
			assertEquals(1.0, n.doubleValue(), n.toString());
			assertEquals(1f, n.floatValue(), n.toString());
			assertEquals(1, n.intValue(), n.toString());
			assertEquals(1L, n.longValue(), n.toString());
			assertEquals(1, n.shortValue(), n.toString());
		}
		// narrowing truncates, and any non-zero value is true
		assertEquals(3, new JIDLInteger(new JIDLDouble(3.7)).intValue());
		assertTrue(new JIDLBoolean(new JIDLByte((byte) -5)).booleanValue());
		assertEquals('A', new JIDLChar(new JIDLLong(65)).charValue());
		// 0x1234 narrows to its low byte, 0x34.
		assertEquals((byte) 0x34, new JIDLByte(new JIDLInteger(0x1234)).byteValue());

		JIDLLong byReference = new JIDLLong(0);
		byReference.setValue(new JIDLFloat(-2.5f));
		// -2.5 truncates toward zero, giving -2.
		assertEquals(-2L, byReference.longValue());
	}

	@Test
	void arraysShareTheirValue() {
		int[] data = { 1, 2, 3 };
		JIDLArray a = new JIDLArray(data);
		JIDLArray b = new JIDLArray(null);
		b.setValue(a);
		// assertSame shows b holds the very array a was built with, not a copy.
		assertSame(data, b.arrayValue());
		// "[I" is the JVM class name of int[].
		assertEquals("[I", b.getClassName());
	}
}
