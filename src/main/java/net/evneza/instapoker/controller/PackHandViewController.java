/*
 * Runs one poker hand from the current pack inside a fragment and reports its outcome. onCreate
 * loads the hand named by the current hand entry into a GameModel, and createLayout builds the
 * GameView. The engine is created only once the view reports that it is initialized, so onStart
 * and onStop check for null before resuming or pausing it. When the engine calls gameCompleted,
 * the hand is marked completed and its score recorded once, and a popup then lets the player
 * continue or quit. The restartedApp flag turns off this setup when the pack data is gone.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.model.GameModel;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.view.GameOverView;
import net.evneza.instapoker.view.BaseView;
import net.evneza.instapoker.view.GameView;
import net.evneza.instapoker.view.PopUpViewMenus;
import net.evneza.instapoker.view.PopupView;
import net.evneza.instapoker.view.QuitButtonGameScreen;
import net.evneza.instapoker.view.SocialSharingView;

public class PackHandViewController extends BaseViewController
										implements GameEngine.GameEngineDelegate,
													GameOverView.GameOverViewDelegate
{
	public static final String TAG = PackHandViewController.class.getSimpleName();
	
	final int gameWidth = 362;
	final int gameHeight = 244;
	PackHand packHand=null;
	GameView gameView;
	GameEngine gameEngine;
	/**
	 * Filled from packHand in onCreate and handed to the GameEngine once the view is ready, so
	 * model and engine share one state.
	 */
	GameModel gameModel = new GameModel();
	QuitButtonGameScreen quitButton;
	RelativeLayout layout;
	String handIdKey = "handid";
	HandEntry.HandMode handMode;
	HandMenuViewController.PlayHandCallback playHandCallback;
	private Invokable shareAction;
	
	public PackHandViewController(){}
	public PackHandViewController(Context c, Activity activity, HandEntry.HandMode handMode, HandMenuViewController.PlayHandCallback playHandCallback2)
	{
		super(c, activity);
		this.handMode = handMode;
		this.playHandCallback = playHandCallback2;
		
		// Captures the table as a bitmap for sharing. The quit button and overlay are hidden only
		// while draw() runs, so they do not appear in the image but are visible again right after
		// the dialog is shown.
		shareAction = new Invokable() {
			@Override
			public void run(Object o) {
				quitButton.setHidden(true);
				gameView.overlayView.setHidden(true);
				Bitmap b = Bitmap.createBitmap(gameView.getWidth(), gameView.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				gameView.draw(c);
				
				SocialSharingView socalSharingView = new SocialSharingView(b, gameEngine.buttons);
				socalSharingView.setRetainInstance(false);
				
				socalSharingView.show(InstaPokerActivity.instance.getFragmentManager(), "test");
				
				gameView.overlayView.setHidden(false);
				quitButton.setHidden(false);
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Skipped when the base controller flags a restarted app, because the current hand entry
		// can no longer be looked up.
		if(!restartedApp)
		{
			try{
				// A NullPointerException from this lookup, for example when no current hand entry
				// is set, is treated as a restart: the flag is set and onAppCleanedUp is called
				// instead.
				packHand = PackListDataSource.getHand(PackListDataSource.getCurrentHandEntry().getHandId());
				gameModel.initialize(packHand);
			}
			catch(NullPointerException e){
				restartedApp = true;
				onAppCleanedUp();
			}
    	}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Save the id of the current hand; a restarted fragment has none.
	    if (packHand != null) savedInstanceState.putString(handIdKey, packHand.getId());
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if(!restartedApp)
		{
			SettingsDataSource.setAllButtonsSounds(layout);
		}
	}
	
	@Override
	public RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
	{
		layout = new RelativeLayout(context);
		
		if(!restartedApp) {
			// The table is sized for the hand's number of players; packHand must have been loaded
			// in onCreate or this throws.
			gameView = new GameView(context, PackListDataSource.getCurrentPackEntry(), packHand.getHandInfo().numberOfPlayers());
			gameView.onGameViewInitialized = new Runnable() {
				@Override
				public void run()
				{
					// The quit button sits at the top left of the table, under the popup overlay.
					quitButton = gameView.quitButton = new QuitButtonGameScreen(gameView.baseView, BaseView.scale(4), BaseView.scale(4), BaseView.scale(56), BaseView.scale(24), activity);
					// Added after the quit button is created, so the overlay is placed above it in
					// the base view.
					gameView.baseView.addChild(gameView.overlayView);
					gameEngine = new GameEngine(gameView, gameModel, PackListDataSource.getCurrentPackEntry(), handMode, shareAction);
					// Positions in a pack start at zero, so a hand at position 0 is shown as hand
					// 1.
					gameEngine.handNumber = packHand.getPositionInPack() + 1;
					gameEngine.delegate = PackHandViewController.this;
					gameEngine.startHand();
				}
			};
			layout.addView(gameView);
		}

		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(!restartedApp){
			if(gameView != null)
				gameView.resume();
			
			if(gameEngine != null)
				gameEngine.resume();
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if(gameView != null)
			gameView.pause();
		
		if(gameEngine != null)
			gameEngine.pause();
	}
	
	@Override
	public void gameCompleted(GameEngine engine) 
	{
		int points = 0;
		// Set game completed
		if(packHand.getState() != PackHand.HandState.HAND_COMPLETED)
		{
			try {
				packHand.setState(PackHand.HandState.HAND_COMPLETED);
				// If reading the score throws, the state change above may already have happened
				// and points stays 0.
				points = gameView.scoreView.score();
			} catch (Exception e) {}
			
			
			// Play and power-training modes both report the score; preview and practice modes
			// record nothing.
			if(handMode == HandEntry.HandMode.HAND_PLAY_MODE)
			{
				new PackListDataSource(context).gameCompete(points);
			}
			else if(handMode == HandEntry.HandMode.HAND_POWER_TRAIN_MODE)
			{
				new PackListDataSource(context).gameCompete(points);
			}
		}
		
		// Show dialog that the game is completed
		String hint = gameModel.handInfo.summary();
		Invokable closeAction = new Invokable() {
			@Override
			public void run(Object o) {
				// Falls back to the activity's manager when this fragment is no longer attached
				// and getFragmentManager returns null.
				FragmentManager m = getFragmentManager();
				if (m == null)
				{
					m = InstaPokerActivity.instance.getFragmentManager();
				}         

				m.popBackStack();
				// Runs at most once because of the break: after a play-mode hand that brings games
				// played up to the pack's hand count, the pack-finished screen follows the pop.
				while(PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() >= PackListDataSource.getCurrentPackEntry().getNumberOfHands() &&
						handMode == HandEntry.HandMode.HAND_PLAY_MODE)
				{
					activity.showPackFinishedFragment();
					break;
				}
			}
		};
		Invokable okAction = new Invokable() {
			@Override
			public void run(Object o) {
				
				
				FragmentManager m = getFragmentManager();
				
				try{
					m.popBackStack();
				}
				catch(Exception e)
				{
					
				}
					// While hands remain in the pack, the callback plays the current hand again in
					// the same mode; once all are played, only play mode moves on to the
					// pack-finished screen.
					if(PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() < PackListDataSource.getCurrentPackEntry().getNumberOfHands())
					{
						playHandCallback.playCurrentHand(handMode);
					}
					else if(handMode == HandEntry.HandMode.HAND_PLAY_MODE)
					{
						activity.showPackFinishedFragment();
					}
			}
		};
		PopUpViewMenus d = new PopUpViewMenus("Congratulations!", "You completed this hand", hint, okAction, closeAction);
		// The Continue button is offered only in play and power-training modes; Quit is always
		// added.
		if(handMode != HandEntry.HandMode.HAND_PREVIEW_MODE && handMode != HandEntry.HandMode.HAND_PRACTICE_MODE)
			d.addOkButton("Continue?");
		d.addCancelButton("Quit");
			
		// If the fragment has already been detached, no popup is shown and the player stays on the
		// finished table.
		FragmentManager m = getFragmentManager();
		if (m != null)
		{
			d.show(m, "gamecomplete");
		}
	}

	@Override
	public void gameFailed(GameEngine engine) 
	{
		
	}

	@Override
	public void  gameOverContinue(GameOverView popupView)
	{
		popupView.removeFromView();
		// popBackStackImmediate removes this screen at once, before the method returns.
		activity.getFragmentManager().popBackStackImmediate();
	}

	@Override
	public void gameOverExit(GameOverView popupView) 
	{
		popupView.removeFromView();
		activity.getFragmentManager().popBackStackImmediate();
	}

	@Override
	public void popupDonePressed(PopupView view)
	{
		view.removeFromView();
		activity.getFragmentManager().popBackStackImmediate();
	}
	
	@Override
	public void popupChallengePressed(PopupView view)
	{
	}
}
