/*
 * Holds a single static final int constant exposed as field a.
 */
package com.astuetz.a;

public final class a_2 {

	public static final int a = 2131165279;
}
