/*
 * Builds a full-screen popup: a dimming layer covering the given width and height, a modal
 * background image at the given rectangle, and a Continue button near the modal's bottom.
 * showInView adds it to a parent and fades it in. Pressing Continue tells the delegate, fades the
 * popup out and then detaches it. An optional hide panel toggles between collapse and expand,
 * which fade the other children while the panel itself stays visible. ScrollTextView draws an
 * Android ScrollView holding a TextView straight onto the canvas to give scrollable body text.
 */
package net.evneza.instapoker.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import net.evneza.instapoker.R;

public class PopupView extends BaseView {
	
	public interface PopupViewDelegate {
		public void popupDonePressed(PopupView view);
		public void popupChallengePressed(PopupView view);
	}
	public PopupViewDelegate delegate;
	
	HideButtonPanel hideButton;
	final float dimAlpha = 0.5f;
	BitmapImageView dimOverlay;
	BitmapImageView modalBackground;
	// Subclasses place their labels on contentView (the modal) and may hide backgroundView (the dim layer).
	BaseView contentView;
	BaseView backgroundView;
	ChoiceButtonView okButton;
	final int buttonWidth = 92;
	final int buttonHeight = 26;
	final int paddingX = 10;
	final int paddingY = 10;
	public String userInfo;

	public PopupView(BaseView parent, int modalX, int modalY, int modalWidth, int modalHeight, int width, int height, PopupViewDelegate del) {
		super(parent, 0, 0, width, height);
		this.delegate = del;
		
		dimOverlay = new BitmapImageView(this, x, y, this.width, this.height, R.drawable.half_alpha);
		modalBackground = new BitmapImageView(this, modalX, modalY, modalWidth, modalHeight, R.drawable.modal);
		contentView = modalBackground;
		backgroundView = dimOverlay;
		okButton = new ChoiceButtonView(this, 1, 0, 0, scale(buttonWidth), scale(buttonHeight), R.drawable.raise, R.drawable.raise_s, "Continue") {
			@Override
			public void onActivate() {
				// The delegate hears about the press before the fade starts. The 0.5 fade drives
				// alpha from 1 to 0, and only the chained zero-length step removes the popup from
				// its parent.
				if (PopupView.this.delegate != null) {
					PopupView.this.delegate.popupDonePressed(PopupView.this);
				}
				animations.add(new CanvasAnimation(0.5f, new CanvasAnimation(0.0f, null) {

					@Override
					public boolean animationFunction() {
						PopupView.this.removeFromView();
						return true;
					}
				}) {

					@Override
					public boolean animationFunction() {
						PopupView.this.setAlpha(1.0f - progress);
						return true;
					}
				});		}
		};
		// Centres the button horizontally on the modal, with its centre scale(42) above the
		// modal's bottom edge. A modal at (100, 50) sized 300×200 puts the centre at (250, 250 −
		// scale(42)).
		okButton.setCenter(modalWidth / 2 + modalX, modalHeight - scale(42) + modalY);
		userInfo = "";
	}
	
	public void showInView(BaseView v)
	{
        // Alpha is zeroed before the popup joins the parent, so it never draws at full opacity
        // before fadeIn takes over.
        setAlpha(0.0f);
        v.addChild(this);
        fadeIn(0.5f);
	}
	
	public void removeFromView()
	{
		parent.removeChild(this);
	}
	
	/**
	 * Takes the button out of the child list. The okButton field still refers to it, so collapse
	 * and expand keep setting its enabled flag.
	 */
	public void disableOkButton() {
		children.remove(okButton);
	}
	
	/**
	 * Must be called before collapse or expand, which both use hideButton. The panel is scale(131)
	 * wide and scale(36) high, placed flush with the popup's right edge at the top.
	 */
	public void addHideButton() {

		hideButton = new HideButtonPanel(this, width - scale(131), scale(131), scale(36));
		
	}
	
	/**
	 * The hide panel is skipped so it stays available for re-expanding. The dim layer gets its own
	 * fade call and is skipped in the loop.
	 */
	final void collapse() {
		hideButton.setLabel("Show Pop-up");
		okButton.enabled = false;
		dimOverlay.fadeOut(0.5f);
		for (BaseView child : children) {
			if (child != hideButton && child != dimOverlay) {
				child.fadeOut(0.5f);
			}
		}
	}
	
	final void expand() {
		hideButton.setLabel("Hide Pop-up");
		okButton.enabled = true;
		dimOverlay.fadeIn(0.5f);
		for (BaseView child : children) {
			if (child != hideButton && child != dimOverlay) {
				child.fadeIn(0.5f);
			}
		}
	}
	
	final class HideButtonPanel extends BaseView {
		boolean collapsed = false;
		/**
		 * Field initializers run after the BaseView constructor, so width and height here are the
		 * panel's own. The 36-wide button sits at width − scale(41), and the label fills the
		 * scale(90) to its left.
		 */
		ImageButtonView toggleButton = new ImageButtonView(this, 2, width - scale(41), 0, scale(36), scale(36), R.drawable.eye, R.drawable.eye_s ) {
			@Override
			public void onActivate() {
				if (HideButtonPanel.this.collapsed)
					expand();
				else
					collapse();
				HideButtonPanel.this.collapsed = !HideButtonPanel.this.collapsed;
			}
			@Override
			public boolean onRelease(int x, int y) {
				// While collapsed, a release re-expands directly and clears pressed itself instead
				// of going through the inherited release handling.
				if (HideButtonPanel.this.collapsed) {
					onActivate();
					pressed = false;
					return true;
				}else
					return super.onRelease(x, y);
			}
		};
		LabelView label = new LabelView(this, 0, 0, width - scale(41), height, "default", 11, Color.WHITE);

		public HideButtonPanel(BaseView parent, int x, int width, int height) {
			super(parent, x, 0, width, height);
			label.setText("Hide Pop-up");
		}
		final void setLabel(String labelText) {
			this.label.setText(labelText);
		}
	}
	
	final class ScrollTextView extends ButtonView {
		String text;
		ScrollView scrollView;
		TextView textView;
		Point scrollOffset;
		public ScrollTextView(BaseView parent, int width, int height) {
			super(parent, -1, 0, 0, width, height);
			
			scrollView = new ScrollView(context);
			scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			scrollView.setClipToPadding(true);
			scrollView.setPadding(scale(5), scale(5), scale(5), scale(5));
			
			textView = new TextView(context);
			// These views are not attached to any window in this code, so measure and layout are
			// called by hand. The text height is taken as lineHeight × lineCount.
			textView.setWidth(this.width - scale(20));
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/MuseoSlab-500.otf");
			textView.setTypeface(font);
			// setTextSize takes scale-independent units, so the scaled pixel size is divided by
			// the display density.
			textView.setTextSize(scale(12) / context.getResources().getDisplayMetrics().density);
			textView.setTextColor(Color.BLACK);
			textView.setText("");
			textView.measure(this.width - scale(20), textView.getLineHeight() * textView.getLineCount());
			textView.layout(scale(5), scale(5), this.width - scale(15), textView.getLineHeight() * textView.getLineCount() + scale(10));
			scrollView.addView(textView);
			
			scrollView.measure(this.width, this.height);
			scrollView.layout(0, 0, this.width, this.height);
			scrollView.setBackgroundColor(Color.TRANSPARENT);
			
			// The position is captured once at construction, and draw uses it as the canvas
			// offset.
			scrollOffset = new Point(this.x, this.y);
		}
		
		final public void setBodyText(String text) {
			this.text = text;
			textView.setText(this.text);
			textView.measure(width - scale(20), textView.getLineHeight() * textView.getLineCount());
			textView.layout(scale(5), scale(5), width - scale(15), textView.getLineHeight() * textView.getLineCount() + scale(10));
		}
		
		public void setAlpha(float alpha) {
			super.setAlpha(alpha);
			this.scrollView.setAlpha(alpha);
			// this.alpha is compared with 255 while the argument runs from 0 to 1. The scroll bar
			// is shown only at full opacity, and the text colour takes 255 × alpha, so 0.5 gives
			// an alpha of 127.
			if (this.alpha < 255) {
				this.scrollView.setVerticalScrollBarEnabled(false);
			}else{
				this.scrollView.setVerticalScrollBarEnabled(true);
				this.scrollView.scrollBy(0, 1);
				this.scrollView.scrollBy(0, -1);
			}
			this.textView.setTextColor(Color.argb((int)(255.0f * alpha), 0, 0, 0));
		}
		@Override
		public void onMove(int dx, int dy) {
			// Drag deltas scroll the content only after a touch-down on this view.
			if (this.touchedDown)
				this.scrollView.scrollBy(dx, dy);
		}
		public void draw(Canvas canvas) {
			if (scrollOffset != null && this.scrollView != null) {
				// The translation is undone after drawing, so later views drawn on the same canvas
				// are not shifted.
				canvas.translate(scrollOffset.x - this.scrollView.getScrollX(), scrollOffset.y - this.scrollView.getScrollY());
				this.scrollView.draw(canvas);
				canvas.translate(-(scrollOffset.x - this.scrollView.getScrollX()), -(scrollOffset.y - this.scrollView.getScrollY()));
			}
		}

	}

}
