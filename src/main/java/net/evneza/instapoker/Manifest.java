/*
 * Holds the C2D_MESSAGE permission name as a constant string.
 */
package net.evneza.instapoker;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "net.evneza.instapoker.permission.C2D_MESSAGE";
	}
}
