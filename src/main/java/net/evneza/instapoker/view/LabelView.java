/*
 * Draws one line of text in a named font, at a size scaled by the view's scale, in a given color
 * and alpha, placed left, centered or right in the view's box and centered vertically. Typefaces
 * are shared by every label through a static cache keyed by font name and are loaded once, either
 * the bold default or a file from the assets fonts folder. setText measures the text and
 * recomputes the baseline, and draw reuses those values.
 */
package net.evneza.instapoker.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class LabelView extends BaseView {
	
	private String fontName;
	private float textSize;
	private int color;
	private String text;
	private int centerX;
	private int baseline;
	private Rect textBounds;
	/**
	 * Keyed by font name; the name "default" maps to the bold system typeface, any other name to
	 * fonts/name in the assets.
	 */
	private static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	
	public enum FontAlignment {
			FONT_ALIGN_LEFT,
			FONT_ALIGN_CENTER,
			FONT_ALIGN_RIGHT;
	}
	
	public LabelView(BaseView parent, int x, int y, int width, int height, String fontName, float textSize, int color) {
		super(parent, x, y, width, height);
		
		this.centerX = this.width/2;
		this.baseline = this.height/2;
		
		this.fontName = fontName;
		// Multiplied by scale once here, so textSize holds the final drawing size.
		this.textSize = scale * textSize;
		this.color = color;
		
		if (!typefaceCache.containsKey(this.fontName)) {
			Typeface face;
			if(this.fontName.compareTo("default") == 0)
			{
				face = Typeface.DEFAULT_BOLD;
			}
			else
			{
				face = Typeface.createFromAsset(context.getAssets(), "fonts/" + this.fontName);
			}
			typefaceCache.put(this.fontName, face); 
		}
		
		textBounds = new Rect();
		
		// Initialize to blank in case setText not called - text dictates rect size
		this.text = "";
		this.fontAlignment = FontAlignment.FONT_ALIGN_CENTER;		
	}
	
	public void setText(String text) {
		this.text = text;
		
		// Initialize the text bounds to allow centering
		paint.setTypeface(typefaceCache.get(fontName));
		paint.setTextSize(textSize);
		// textBounds width drives right and center placement; before setText it is an empty rect,
		// so those offsets are zero.
		paint.getTextBounds(this.text, 0, this.text.length(), textBounds);
		
		float ascent = paint.ascent();	// Offset from baseline in negative direction
		float descent = paint.descent();
		// ascent is negative, so (ascent + descent) / 2 is the text's middle relative to the
		// baseline; e.g. height 40, ascent -20, descent 6 gives round(-7) = -7 and baseline 20 + 7
		// = 27.
		baseline = this.height/2 - Math.round((ascent + descent)/2);		
	}
	
	public String getText()
	{
		return this.text;
	}
	public FontAlignment fontAlignment;
	
	/* (non-Javadoc)
	 * @see net.evneza.instapoker.view.BaseView#draw(android.graphics.Canvas)
	 */
	@Override
	void draw(Canvas canvas) {

		paint.setTypeface(typefaceCache.get(fontName));
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setAlpha(alpha);
		
		// With fontAlignment set to null nothing is drawn.
		if (fontAlignment != null) {
			switch(fontAlignment) {
			
				case FONT_ALIGN_LEFT:
					canvas.drawText(text, 0, baseline, paint);
					break;
					
				case FONT_ALIGN_RIGHT:
					// Right alignment ends the measured text at the view's right edge, while left
					// alignment starts it at x 0.
					canvas.drawText(text, this.width-textBounds.width(), baseline, paint);
					break;
					
				case FONT_ALIGN_CENTER:
				default:
					canvas.drawText(text, centerX-textBounds.width()/2.f, baseline, paint);
					break;
			
			}
		}
	}

}
