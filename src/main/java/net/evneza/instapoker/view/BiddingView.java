/*
 * Keeps one BidView per seat and animates bets around the table: a bid fades in at the player's
 * spot, a raise counts the amount up, and collectBids sends the placed bids to the pot. Each step
 * plays a chip sound when sounds are enabled in settings.
 */
package net.evneza.instapoker.view;

import android.media.MediaPlayer;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.GameModel;

public class BiddingView extends BaseView {

	MediaPlayer chipSound;
	GameModel gameModel;
	
	/**
	 * Indexed by player number, from 0 to MAX_PLAYERS - 1.
	 */
	BidView[] bids = new BidView[Positions.MAX_PLAYERS];
	
	public BiddingView(BaseView parent, int x, int y, int w, int h) {
		super(parent, x, y, w, h);

		for (int i = 0; i < Positions.MAX_PLAYERS; ++i) {
			bids[i] = new BidView(this, 0, 0, scale(50), scale(50));
			bids[i].setAlpha(0);
		}
	}
	
	private void playChipSound() {
		 if (SettingsDataSource.getSounds()) {
              chipSound = MediaPlayer.create(getContext(), R.raw.chip);
              // create returns null when no player can be made. Each player is released once it
              // has played.
              if (chipSound != null) {
                  chipSound.setOnCompletionListener(MediaPlayer::release);
                  chipSound.start();
              }
		 }
	}
	
	
	public void reset () {
		for (int i = 0; i < Positions.MAX_PLAYERS; ++i) {
			bids[i] = new BidView(this, 0, 0, scale(50), scale(50));
			bids[i].setAlpha(0);
		}
	}
	
	public int betForPlayer (int playerNumber) {
		// A player number past the last seat reads as a bet of 0.
		return playerNumber < Positions.MAX_PLAYERS ?
			   bids[playerNumber].amount() : 0;
	}
	
	public void bid (int raise, int playerNumber) {
		if (playerNumber < Positions.MAX_PLAYERS) {
			playChipSound();
			// Alpha is set to 0 first, so fadeIn captures 0 as its start and the bid fades in from
			// nothing.
			bids[playerNumber].setAlpha(0);
			bids[playerNumber].setAmount(raise);
			bids[playerNumber].setLabelAttached(false);
			bids[playerNumber].setCenter(scale(Positions.playerBid(playerNumber)));
			bids[playerNumber].fadeIn(0.3f);
		}
	}
	
	public void raise (int raise, int playerNumber) {
		if (playerNumber < Positions.MAX_PLAYERS) {
			playChipSound();
			bids[playerNumber].animateRaise(raise);
		}
	}
	
	public void collectBids () {
		boolean isAnyBid = false;
		
		for (int i = 0; i < Positions.MAX_PLAYERS; ++i) {
			// Only bids whose fade-in has finished are fully opaque; their labels move to this
			// view, so they stay behind and fade on their own while the chips slide to the pot.
			if (bids[i].alpha == 255) {
				bids[i].setLabelAttached(true);
				isAnyBid = true;
			}
		}

		if (isAnyBid) {
			for (int i = 0; i < Positions.MAX_PLAYERS; ++i) {
				// Any bid with a nonzero amount is faded and moved, even if its label was not
				// detached above.
				if (bids[i].amount() != 0) {
					bids[i].amountLabel.fadeOut(0.5f);
					bids[i].fadeOut(1.0f);
					bids[i].animateTo(scale(Positions.pot()), 1.0f);
				}
			}
			
			playChipSound();
		}

	}
}
