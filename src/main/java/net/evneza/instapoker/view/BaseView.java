/*
 * Base of a retained view tree drawn on an Android Canvas: each view holds a position relative to
 * its parent, a size, alpha, rotation, children and a list of running animations. The host sets
 * the shared context, scale and time step, then drives the tree by calling onAnimate and onDraw on
 * the root and passing touches down through onTouch, onRelease and onMove. Subclasses draw
 * themselves by overriding draw. Helpers such as fadeIn and animateTo queue timed animations on
 * the view.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.evneza.instapoker.utils.Utils;

public abstract class BaseView {
	static Context context = null;
	static protected float scale;
	static protected float deltaTime = 0;
	static BaseView overlayView = null;
	
	public static Context getContext() { return context; }
	
	/**
	 * Converts a design size to pixels; with scale 1.5, scale(38) is 57.
	 */
	public static int scale(float x) {
		return Math.round(scale * x);
	}
	
	public static Point scale(Point point) {
		return new Point (scale(point.x), scale(point.y));
	}
		
	/**
	 * Must run before view code calls scale() or getContext().
	 */
	public static void setContextAndScale(Context context, float scale) {
		BaseView.context = context;
		BaseView.scale = scale;
		ButtonView.setPadding();
	}
	
	public static void setOverlayView(BaseView overlayView) {
		BaseView.overlayView = overlayView;
	}

	/**
	 * Time step passed to every animation on the next onAnimate pass.
	 */
	public static void setDeltaTime(float deltaTime) {
        BaseView.deltaTime = deltaTime;
     }

	protected Paint paint;
	protected BaseView parent;
	protected List<BaseView> children;
	protected boolean hidden;
	
	public void setHidden(boolean hidden) { 
		this.hidden = hidden;
	}
	
	protected List<CanvasAnimation> animations;
	
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected int alpha;
	protected float rotation;
	protected boolean paused;

	public List<BaseView> getChildren() {return children;}
	
	public BaseView(BaseView parent, int x, int y, int w, int h) {
		this.parent = parent;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.rotation = 0;
		this.hidden = false;
		this.paused = false;
		paint =  new Paint();
		paint.setAntiAlias(true);
		alpha = 255;
		// Copy-on-write, so drawing and touch handling can iterate the children while addChild or
		// removeChild change the list.
		children = new CopyOnWriteArrayList<BaseView>();
		animations = new ArrayList<CanvasAnimation>();
		
		if (this.parent != null)
			this.parent.addChild(this);
	}
	
	/**
	 * Detaching from the old parent first keeps the view in one parent's list at a time; x and y
	 * are kept as they are, so they now count from the new parent.
	 */
	public void addChild(BaseView child) {
		if (child.parent != null) child.parent.children.remove(child);
		child.parent = this;
		children.add(child);
	}
	
	public void removeChild(BaseView child) {
		children.remove(child);
	}
	
	public void setAlpha(float newAlpha) {
		// Clamps to 0..255, so 0.5 gives 128; the same value is then pushed to every descendant,
		// overwriting their own alpha.
		alpha = Math.max(0, Math.min(255, Math.round(255 * newAlpha)));
		for (BaseView subview : children) subview.setAlpha(newAlpha);
	}
	
	public void moveY(int distance) {
		y += distance;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public void setCenter(int x, int y) {
		this.x = x - width/2;
		this.y = y - height/2;
	}
	
	public void setCenter(Point p) {
		this.setCenter(p.x, p.y);
	}
	
	public void onAnimate () {
		if (!paused) {
			// A finished animation is replaced by the one chained after it.
			for (CanvasAnimation animation : animations)
				if (animation != null)
					if (animation.doAnimation(deltaTime)) {
						// set keeps the list size, so the for-each loop carries on; adding to this
						// list from inside a callback would make the ArrayList iterator throw. A
						// finished chain with no next leaves null, which is removed below.
						animations.set(animations.indexOf(animation), animation.next);
					}
			
			while (animations.remove(null));
		
			// A snapshot, so children added or removed during a child's animation do not disturb
			// this pass.
			Object[] subviews = children.toArray(); 
			for (Object subview : subviews) ((BaseView)subview).onAnimate();
		}	
	}

	public void onDraw (Canvas canvas) {
		if (!hidden && paint != null) {
			paint.setAlpha(alpha);
			// Children draw in this view's coordinates; the translation is undone at the end so
			// siblings start from the parent's origin.
			canvas.translate(x, y);
			
			if (rotation != 0) {
				canvas.save();
				// Rotates about this view's center, carrying its children with it.
				canvas.rotate(rotation, width / 2.0f, height / 2.0f);
			}
									
			draw(canvas);
			
			for (BaseView subview : children) subview.onDraw(canvas);
			
			if (rotation != 0) {
				canvas.restore();
			}	
			
			canvas.translate(-x, -y);
		}		
	}
	
	void draw(Canvas canvas) {}
	
	/**
	 * Coordinates are made local by subtracting this view's offset; the first child that returns
	 * true ends the walk, and the base view never claims a touch itself.
	 */
	public boolean onTouch (int x, int y) {		
		if (!hidden) {
			for (BaseView subview : children)
				if (subview.onTouch(x - this.x, y - this.y)) return true;
		}
		return false;		
	}
	
	public boolean onRelease (int x, int y) {
		if (!hidden) {		
			for (BaseView subview : children)
				if (subview.onRelease(x - this.x, y - this.y)) return true;
		}
		return false;
	}
	
	public void onMove (int x, int y) {
		if (!hidden) {
			for (BaseView subview : children) subview.onMove(x - this.x, y - this.y);
		}
	}
	
	public void fadeIn(float duration) {
		hidden = false;
		animations.add(new CanvasAnimation (duration, null) {
			// Captured when fadeIn is called, so the fade starts from the current alpha.
			float startAlpha = (float)alpha / 255;
			@Override
			public boolean animationFunction() {
				setAlpha(Utils.lerp(startAlpha, 1.0f, progress));
				return true;
			}
		});
	}
	
	public void fadeOut (float duration) {
		animations.add(new CanvasAnimation (duration, null) {
			float startAlpha = (float)alpha / 255;
			@Override
			public boolean animationFunction() {
				setAlpha(Utils.lerp(startAlpha, 0.0f, progress));
				// Once fully transparent the view is hidden, so drawing and touch handling skip
				// it.
				if (alpha == 0) hidden = true;
				return true;
			}
		});
	}
	
	public void animateTo (final Point p, float duration) {
		animations.add (new CanvasAnimation (duration, null) {
			// The start center is taken when animateTo is called.
			final Point startPos = new Point (Math.round(x + width / 2), Math.round(y + height / 2));
			
			@Override
			public boolean animationFunction() {
				  setCenter(Utils.lerp(startPos, p, progress));
				  return true;
			}
		 });
	}
}
