/*
 * Shows a star for a skill level: only LEVEL_EXPERT and LEVEL_STAR set the star drawable, and
 * every other level sets image id 0. The star is starSize scaled and sits at the view's top-left
 * corner.
 */
package net.evneza.instapoker.view;

import net.evneza.instapoker.R;

public class LevelView extends BaseView {

	final int starSize = 22;
	
	public enum Level {
		LEVEL_UNKNOWN,
		LEVEL_WEAK,
		LEVEL_SOLID,
		LEVEL_EXPERT,
		LEVEL_STRONG_TIGHT,
		LEVEL_STRONG_SOLID,
		LEVEL_STRONG_LOOSE,
		LEVEL_STAR,
		LEVEL_NOT_SPECIFIED;
	}
	
	Level skillLevel;
	BitmapImageView starImage;
	
	public LevelView(BaseView parent, int x, int y, int width, int height) {
		super(parent, x, y, width, height);
		
		// Starts with image id 0, so no star shows until setSkillLevel picks one.
		starImage = new BitmapImageView(this, 0, 0, scale(starSize), scale(starSize), 0);
	}
	
	public void setSkillLevel(Level level) {
		skillLevel = level;
		
		// level must not be null, since a switch on a null enum throws NullPointerException.
		switch(level) {
		
		case LEVEL_WEAK:
			starImage.setImage(0);		
			break;

		case LEVEL_SOLID:		
			starImage.setImage(0);		
			break;

		case LEVEL_EXPERT:		
			starImage.setImage(R.drawable.star);		
			break;
		
		case LEVEL_STRONG_TIGHT:
			starImage.setImage(0);		
			break;
		
		case LEVEL_STRONG_SOLID:
			starImage.setImage(0);		
			break;
			
		case LEVEL_STRONG_LOOSE:
			starImage.setImage(0);		
			break;
					
		case LEVEL_NOT_SPECIFIED:
			starImage.setImage(0);		
			break;
		case LEVEL_STAR:
			starImage.setImage(R.drawable.star);		
			break;
		case LEVEL_UNKNOWN:
			starImage.setImage(0);		
			break;
		default:
			break;
		
		}
	}

}
