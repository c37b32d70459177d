/*
 * Runnable base class with a volatile kill flag, set by kill and read through isKilled.
 */
package net.evneza.instapoker.utils;

public abstract class RunnableTask implements Runnable
{
	volatile Boolean killed = false;

	public Boolean isKilled() {
		return killed;
	}

	public void kill() {
		killed = true;
	}
	
	public abstract void run();
}
