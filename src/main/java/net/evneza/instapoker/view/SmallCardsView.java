package net.evneza.instapoker.view;

import android.graphics.Point;
import android.media.MediaPlayer;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;

public class SmallCardsView extends CardsView {

	/**
	 * Unscaled sizes, always passed through scale(). Cards are dealt at 34x34 and become 32x41
	 * once opened.
	 */
	final int initialWidth = 34;
	final int initialHeight = 34;
	final int openWidth = 32;
	final int openHeight = 41;
	MediaPlayer player;
	
	public SmallCardsView(BaseView parent, int x, int y, int width, int height) {
		super(parent, x, y, width, height);
	}
	
	@Override
	final void createCards()
	{
		//Create cards
		cards = new CardView[Positions.MAX_PLAYERS * 2];
		// Two slots per player: cards[2*i] is the first card and cards[2*i+1] the second. All
		// start invisible at alpha 0.
		for (int i = 0; i < Positions.MAX_PLAYERS; i++)
		{
			cards[i * 2] = new SmallCardView(this, 0, 0, scale(initialWidth), scale(initialHeight));
			cards[i * 2].showCard("cards1");
			cards[i * 2].setAlpha(0.0f);
			cards[i * 2 + 1] = new CardView(this, 0, 0, scale(initialWidth), scale(initialHeight));
			cards[i * 2 + 1].showCard("cards1");
			cards[i * 2 + 1].setAlpha(0.0f);
		}
	}
	
	@Override
	final void playCardSound()
	{		
		if (SettingsDataSource.getSounds()) {
			// A new player is created on each call. create returns null when it cannot prepare the
			// sound, hence the check. Each player is released once it has played.
			player = MediaPlayer.create(context, R.raw.card_sound);
			if (player != null) {
				player.setOnCompletionListener(MediaPlayer::release);
				player.start();
			}
		
		}
	}
	
	@Override
	public void drawCardsForPlayer(int playerIndex)
	{
		if (playerIndex <= Positions.MAX_PLAYERS)
		{
			playCardSound();
			Point target1 = scale(Positions.playerSmallCard1(playerIndex));
			Point target2 = scale(Positions.playerSmallCard2(playerIndex));
			// Player 0 is the user, whose cards go to the user slots instead of the table seat.
			if (playerIndex == 0)
			{
				target1 = scale(Positions.userSmallCard(0));
				target2 = scale(Positions.userSmallCard(1));
			}
			// Both cards fly from the dealer's seat to this player. The second starts 0.15 later
			// with a different rotation.
			cards[playerIndex * 2].animateMove(scale(Positions.playerSmallCard1(dealerPosition)),target1,0.0f,354.6f);
			cards[playerIndex * 2 + 1].animateMove(scale(Positions.playerSmallCard2(dealerPosition)),target2,0.15f,374.4f);
		}
	}

	/**
	 * Fades the player's cards out while moving them to the pot.
	 */
	@Override
	public void foldPlayer(int playerIndex)
	{
		if (playerIndex <= Positions.MAX_PLAYERS)
		{
			playCardSound();
			Point pos1 = scale(Positions.playerSmallCard1(playerIndex));
			Point pos2 = scale(Positions.playerSmallCard2(playerIndex));
			if (playerIndex == 0)
			{
				pos1 = scale(Positions.userSmallCard(0));
				pos2 = scale(Positions.userSmallCard(1));
			}
			// Each card fades while moving from the player's slot to the pot.
			cards[playerIndex * 2].animateFadeOut(pos1, scale(Positions.pot()), 180.0f);
			cards[playerIndex * 2 + 1].animateFadeOut(pos2, scale(Positions.pot()), 114.6f);

		}
	}
	
	/**
	 * Shows the user's cards at their final locations without animations.
	 * @param card1 card code for the first card
	 * @param card2 card code for the second card
	 */
	@Override
	public void openUserCard(String card1, String card2)
	{
		// Slots 0 and 1 belong to the user. Pending animations are cleared first so a running deal
		// cannot move the cards after they are placed.
		cards[0].animations.clear();
		cards[0].setSize(scale(openWidth), scale(openHeight));
		cards[0].setCenter(scale(Positions.userCard(0)));
		cards[0].rotation = 0.0f;
		cards[0].setAlpha(1.0f);
		cards[0].showCard(card1);
		
		cards[1].animations.clear();
		cards[1].setSize(scale(openWidth), scale(openHeight));
		cards[1].setCenter(scale(Positions.userCard(1)));
		cards[1].rotation = 0.0f;
		cards[1].setAlpha(1.0f);
		cards[1].showCard(card2);
	}
	
	/**
	 * Shows the player's cards and spreads them apart as they move out.
	 */
	@Override
	public void openCardsForPlayer(int player, String[] cardCodes)
	{
		// cardCodes needs at least two entries.
		if (player <= Positions.MAX_PLAYERS)
		{
			// Example with scale(n)=n and seat (100,200): the first card moves from (100,200) to
			// (83,189), the second from (105,200) to (117,189).
			Point target2 = scale(Positions.player(player));
			target2.x += scale(5);
			Point targetPoint1 = scale(Positions.player(player));
			targetPoint1.x -= scale(17);
			targetPoint1.y -= scale(11);
			Point targetPoint2 = scale(Positions.player(player));
			targetPoint2.x += scale(17);
			targetPoint2.y -= scale(11);
			//Set them open 
			cards[player * 2].showCard(cardCodes[0]);
			cards[player * 2].setSize(scale(openWidth), scale(openHeight));
			cards[player * 2].animateMove(scale(Positions.player(player)),targetPoint1);
			cards[player * 2 + 1].showCard(cardCodes[1]);
			cards[player * 2 + 1].setSize(scale(openWidth), scale(openHeight));
			cards[player * 2 + 1].animateMove(target2,targetPoint2);
		}
	}
	
}
