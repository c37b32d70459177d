package net.evneza.instapoker.model;

/**
 * An entry shown in the gallery, with a title and a subtitle.
 */
public abstract class GalleryEntry {
	public abstract String title();

	public abstract String subtitle();
}
