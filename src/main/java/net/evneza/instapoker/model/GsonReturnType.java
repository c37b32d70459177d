package net.evneza.instapoker.model;

import java.util.List;

/**
 * What PackModel's deserializer returns: one pack and its hands.
 */
public class GsonReturnType {
	public PackModel pack;
	public List<PackHand> hands;
}
