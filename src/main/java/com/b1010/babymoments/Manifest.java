/*
 * Exposes a single permission name string as a nested static constant.
 */
package com.b1010.babymoments;

public final class Manifest 
{
	public static final class permission {
		public static final String C2D_MESSAGE = "com.b1010.babymoments.free.permission.C2D_MESSAGE";
	}
}
