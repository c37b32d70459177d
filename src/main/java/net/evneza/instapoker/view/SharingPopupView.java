/*
 * A popup panel placed at its parent's origin, faded in to half opacity when shown and detached
 * when removed; the constructor uses only the width and height it is given.
 */
package net.evneza.instapoker.view;

public class SharingPopupView extends BaseView {
	
	final float fadeAlpha = 0.5f;
	
	final int buttonWidth = 92;
	final int buttonHeight = 26;
	final int marginX = 10;
	final int marginY = 10;
	
	
	ChoiceButtonView	okButton;
    
    public String userInfo;
    
    public SharingPopupView(BaseView parent, int x, int y, int pwidth, int pheight, int pbuttoncount, int choiceMade)
    {
    	super(parent, 0, 0, pwidth, pheight);
    	} 

    public void showInView(BaseView parent)
    {		
    	this.setAlpha(0);
    	parent.addChild(this);
		fadeIn(fadeAlpha);
	
    }
   
	public void removeFromView()
    {
		parent.removeChild(this);
     }
	
	public void disableOkButton()
	{
		children.remove(okButton);
	}
}
