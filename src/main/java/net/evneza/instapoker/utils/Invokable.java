package net.evneza.instapoker.utils;

/**
 * One-argument callback. Receivers cast the argument to what their caller hands them.
 */
public interface Invokable {
	public void run(Object data);
}
