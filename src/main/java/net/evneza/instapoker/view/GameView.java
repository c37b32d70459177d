/*
 * The main table screen, which draws a tree of BaseView components in its own render loop. On the
 * first sizing it picks one of three design resolutions by aspect ratio, and computes a uniform
 * scale that fits it in the view with centred letterboxing. It then builds the background, table,
 * pot, score, board, players, cards and bidding views, and runs onGameViewInitialized. Each frame
 * replays queued touches into the tree, animates with the elapsed time, draws, and schedules the
 * next frame in 16 ms until paused. setGameModel must come after that first sizing, because it
 * wires the model into the views built there.
 */
package net.evneza.instapoker.view;

import static net.evneza.instapoker.view.BaseView.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.DataSources.PlayerProfileDataSource;
import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.GameModel;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.model.PlayerModel;

public class GameView extends View implements View.OnTouchListener {
	public final static String TAG = "IP-"+GameView.class.getSimpleName();

	//private members
	final int playerWidth = 82, playerHeight = 66;
	final int potWidth = 105, potHeight = 41;
	final int scoreWidth = 84, scoreHeight = 56;
	final int boardWidth = 200, boardHeight = 50;
	final int bottomMargin = 30;
    final int sideMargin = 40;
    /**
     * These size constants are in design units and are converted to pixels through scale().
     */
    final int designHeight = 480;
    final int choiceHeight = 36;
    final int dealerSize = 10;
	private boolean editMode = false;
        
    //public members
    public int width;
    public int height;
    public BaseView baseView;
    public BoardView boardView;
    public TableCardsView tableCardsView;
    public SmallCardsView cardsView;
	public CardsView showCardsView;
    public ScoreView scoreView;
    public HandView handView;
    /**
     * Allocated only by the pack constructor, with one slot per seat; index 0 is the local player.
     */
    public PlayerView[] playerView = null;
	public PotView potView;
	public DealerButtonView dealerButton;
	public BaseView overlayView;
	public QuitButtonGameScreen quitButton;
	/**
	 * Run once at the end of the first sizing without a null check, so it must be set before the
	 * view is laid out.
	 */
	public Runnable onGameViewInitialized;

	private GameModel gameModel;
	private PackModel packModel;	
	
	public BiddingView biddingView;
	public ChoiceView choiceView;

    boolean initialized = false;
    boolean paused = false;
    
    /**
     * Touches are queued here and handled on the drawing pass, so all tree updates happen inside
     * onDraw.
     */
    List<TouchEvent> touchEvents = new ArrayList<GameView.TouchEvent>();
    
    long lastDrawTime;


     
    public GameView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	setOnTouchListener(this);
    }
	 
    public GameView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	setOnTouchListener(this);
    }
	
	public GameView(Context context, PackModel pack, Integer gameMaxPlayers) {
		super(context);
	
		packModel = pack;
		// Sets a static seat count that the whole Positions class and the player loop depend on.
		Positions.MAX_PLAYERS = gameMaxPlayers;
        playerView = new PlayerView[Positions.MAX_PLAYERS];
    	setOnTouchListener(this);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
		//only set up on the first sizing
		if (oldw == 0 && oldh == 0 && !initialized) {
			
			int top_offset = 0;
			int baseWidth = 568;
			int baseHeight = 320;

			width = getWidth();
			height = getHeight();
		    float ratio = (float)width / height;
		    // The thresholds are midpoints between neighbouring ratios: (4/3+1.5)/2 ≈ 1.4167 and
		    // (1.5+16/9)/2 ≈ 1.6389. Screens are therefore sorted to the closest of 4:3, 1.5:1 and
		    // 16:9 (the 568x320 default).
		    if (ratio < 1.4166667f) {
		    	//4:3
                Positions.setup(Positions.AspectRatio.FOUR_TO_THREE);
		    	baseWidth = 512;
		    	baseHeight = 384;
		    	top_offset = 32;
		    }
		    else if (ratio > 1.6388888f) {
		    	//16:9
                Positions.setup(Positions.AspectRatio.SIXTEEN_TO_NINE);
		    }
		    else
		    {
                //1.5:1
                Positions.setup(Positions.AspectRatio.ONE_POINT_FIVE_TO_ONE);
		    	baseWidth = 480;
		    	baseHeight = 320;
		    }

			float ratioWidth = (float) width / baseWidth;
			float ratioHeight = (float) height / baseHeight;
		
			//get the smaller size so it is all visible (makes baseView the height or width)
			if (ratioWidth > ratioHeight) {
				ratioWidth = ratioHeight / ratioWidth;
				ratioHeight = 1.0f;
			} else if (ratioWidth < ratioHeight) {
				ratioHeight = ratioWidth / ratioHeight;
				ratioWidth = 1.0f;
			} else {
				ratioWidth = 1.0f;
				ratioHeight = 1.0f;
			}
			
			width = (int)(ratioWidth * getWidth());
			height = (int)(ratioHeight * getHeight());
			
			//centres the baseview in the available area
			int offsetX = (getWidth() - width) / 2;
			int offsetY = (getHeight() - height) / 2;
						
			// Both scales come out nearly equal after the fit, and the smaller one is used so
			// nothing overflows.
			float scaleX = (float)width / baseWidth;
			float scaleY = (float)height / baseHeight;

            float screenScale;
			if (scaleX == scaleY) 
			{
				screenScale = scaleX;
			}
			else
			{
				screenScale = Math.min(scaleX, scaleY);
			}
			
            BaseView.setContextAndScale(getContext(), screenScale);

			//create the base view
			width = baseWidth;
			height = baseHeight;
			baseView = new BaseView (null, offsetX, offsetY, scale(width), scale(height)) {
			};
			//create an overlay view for popups so animation can go outside the baseview area
			overlayView = new BaseView (null, 0, 0, scale(width), scale(height)) {
			};
            BaseView.setOverlayView(overlayView);

			
			//background
			new BitmapImageView(baseView, 0, 0, scale(width), scale(height), R.drawable.game_bg);
			
			//poker table
			new BitmapImageView(baseView, scale(width/2) - scale(424/2), scale(35.0f) + scale(top_offset), scale(424), scale(230), R.drawable.poker_table);
			
			//pot
	    	potView = new PotView(baseView, scale(width/2) - scale(potWidth/2), scale(60.0f) + scale(top_offset), scale(potWidth), scale(potHeight));		    

			//score
	    	scoreView = new ScoreView(baseView, 0, scale(130.0f) + scale(top_offset), scale(scoreWidth), scale(scoreHeight));
	    	//hand
	    	if (packModel != null)
	    		handView = new HandView(baseView, scale(width) - scale(scoreWidth), scale(130.0f) + scale(top_offset), scale(scoreWidth), scale(scoreHeight));
	    	
			//board
			boardView = new BoardView(baseView, scale(width/2) - scale(boardWidth/2), scale(top_offset), scale(boardWidth), scale(boardHeight));		    
			
			//dealer Button
			dealerButton = new DealerButtonView(baseView, 0, 0, scale(width), scale(height));
			
			//Players - other than me
			for (int p=1; p<Positions.MAX_PLAYERS; p++) {
				playerView[p] = new PlayerView(baseView, 0, 0, scale(playerWidth), scale(playerHeight), p);	
				playerView[p].setCenter(scale(Positions.player(p)));
			}
			choiceView = new ChoiceView(baseView, 0, scale(height - choiceHeight), scale(width), scale(choiceHeight));
	
			//Player - me
			playerView[0] = new PlayerView(baseView, scale(width/2) - scale(playerWidth/2),
					scale(215.0f) + scale(top_offset), scale(playerWidth), scale(100.0f), 0);			
			playerView[0].setAsMainPlayer();
			
			
	    	//tableCardsView
			tableCardsView = new TableCardsView(baseView, 0, 0, scale(width), scale(height));

			//small cards
	    	cardsView = new SmallCardsView(baseView, 0, 0, scale(width), scale(height));

			//show cards
			showCardsView = new CardsView(baseView, 0, 0, scale(width), scale(height));
			
			//bidding
			biddingView = new BiddingView(baseView, 0, 0, scale(width), scale(height));
			 
			 //add overlay last
			baseView.addChild(overlayView);
			
			AnimationView.initializeCoinAnimations();
			
			onGameViewInitialized.run();
			
			initialized = true;
		}
	}
	
	public void pause()
	{
		paused = true;
	}
	
	public void resume()
	{
		paused = false;
		
		postInvalidate();
	}

	@Override
    public void onDraw(Canvas canvas)
    {
		long curTime = System.nanoTime();
		if (!paused)
		{
			// Elapsed seconds, converted from nanoseconds, that drive every animation in the tree.
			BaseView.setDeltaTime((curTime - lastDrawTime) * 0.000000001f);
			
			//consume all events; they are taken off the queue first, since a button's action may
			//draw this view again
			List<TouchEvent> events = new ArrayList<TouchEvent>(touchEvents);
			touchEvents.clear();
			for (TouchEvent event: events) {
				// Down and up go to the overlay alone while it has children, so an open popup
				// blocks the table. Move events always go to baseView.
				if (event.action == MotionEvent.ACTION_DOWN) {
					//intercept touch if overlayView has a child
					if (overlayView.children.size() > 0)
						overlayView.onTouch((int)event.x - baseView.x, (int)event.y - baseView.y);
					else
						baseView.onTouch((int)event.x, (int)event.y);
				} else if (event.action == MotionEvent.ACTION_MOVE) {
					baseView.onMove(Math.round(event.x), Math.round(event.y));
				} else if (event.action == MotionEvent.ACTION_UP) {
					if (overlayView.children.size() > 0)
						overlayView.onRelease((int)event.x - baseView.x, (int)event.y - baseView.y);
					else
						baseView.onRelease((int)event.x, (int)event.y);
				}
			}
			
			
			baseView.onAnimate();
		}
		lastDrawTime = curTime;
		
	    canvas.drawColor(Color.BLACK);
	    // Clipping keeps drawing inside the letterboxed area, leaving the black margins.
	    canvas.clipRect(baseView.x, baseView.y, baseView.x+baseView.width, baseView.y+baseView.height);
		baseView.onDraw(canvas);
					
				
		// The loop re-arms itself only while unpaused; resume restarts it with postInvalidate.
		if (!paused)
			postInvalidateDelayed(16);
    }

	float lastTouchX, lastTouchY;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches arriving while paused are dropped rather than queued.
		if (!paused)
		{
		    float x = event.getX();
		    float y = event.getY();
		    int action = event.getAction();
		    
		    //queue the event; move events carry the delta from the last position
		    touchEvents.add(new TouchEvent(action,         
		    		(action==MotionEvent.ACTION_MOVE)?(lastTouchX-x):x,
			    	(action==MotionEvent.ACTION_MOVE)?(lastTouchY-y):y));
		    
		    // Updated on every action, so the first move after a press measures from the press
		    // point.
		    lastTouchX = x;
		    lastTouchY = y;
		}

		return true;	
	}
	
	void setEditMode(boolean on) {
	}

	/**
	 * Dereferences views created in onSizeChanged, so it must run after initialization.
	 */
	void setGameModel(GameModel gameModel) {
		this.gameModel = gameModel;
		
		potView.board = this.gameModel.board();
		scoreView.board = this.gameModel.board();
		boardView.handInfo = this.gameModel.handInfo;

		biddingView.gameModel = this.gameModel;
		dealerButton.gameModel = this.gameModel;
		cardsView.gameModel = this.gameModel;
		showCardsView.gameModel = this.gameModel;

		tableCardsView.board = this.gameModel.board();
		
		int p = 0;
		// Players are mapped to seats by their order in the model's list, and each seat's profile
		// is looked up by the name handInfo gives for that index.
		for (PlayerModel p_model: this.gameModel.players()) {
			playerView[p].playerModel = p_model;
			String profile_name = this.gameModel.handInfo.profileForPlayer(p);
			PlayerProfileDataSource datasource = new PlayerProfileDataSource(this.getContext());
			playerView[p].playerProfile = datasource.getProfileFromName(profile_name);
			playerView[p].handInfo = this.gameModel.handInfo;
			p++;
		}
	}
	
	/**
	 * Holds an absolute position for down and up events, and a movement delta for move events.
	 */
	final class TouchEvent {
		public TouchEvent(int action, float x, float y) {
			this.action = action;
			this.x = x;
			this.y = y;
		}
		int action;
		float x, y;
	}
	
}
