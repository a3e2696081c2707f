/*
 * Holds one static int array, a, of eleven consecutive ascending values.
 */
package com.astuetz.a;

public final class b_2 {

	public static final int[] a = new int[] {
			2130903282,
			2130903283,
			2130903284,
			2130903285,
			2130903286,
			2130903287,
			2130903288,
			2130903289,
			2130903290,
			2130903291,
			2130903292,
	};
}
