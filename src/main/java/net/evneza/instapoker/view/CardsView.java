/*
 * Holds two CardView objects per seat and animates dealing, folding and revealing them around the
 * table, using Positions coordinates passed through scale(). Seat 0 is the user, whose cards go to
 * the two userCard slots rather than side by side at the seat. Dealt cards fly from the dealer's
 * seat, so setDealerPosition must be called before dealing. Each deal or fold also plays a card
 * sound when sounds are on in the settings.
 */
package net.evneza.instapoker.view;

import android.graphics.Point;
import android.media.MediaPlayer;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.GameModel;

public class CardsView extends BaseView {
    int dealerPosition;
    CardView[] cards;
    /**
     * Sizes in unscaled units, passed through scale() when the cards are built.
     */
    final int cardWidth = 32;
    final int cardHeight = 41;
    MediaPlayer cardSound;
    GameModel gameModel;



    public CardsView(BaseView parent_, int x_, int y_, int w_, int h_) {
        super(parent_, x_,y_,w_,h_);
        for (int i=0; i<Positions.MAX_PLAYERS; i++)
            createCards();
    }

    public void setDealerPosition(int position) {
        dealerPosition = position;
    }

    void createCards() {
        // Seat i owns slots 2*i and 2*i+1. Every card starts at alpha 0 and stays invisible until
        // a move animation fades it in.
        cards = new CardView[2*Positions.MAX_PLAYERS];
        for (int i=0; i<Positions.MAX_PLAYERS; i++) {
            cards[2 * i] = new CardView(this, 0,0, scale(cardWidth),scale(cardHeight));
            cards[2 * i].setAlpha(0.0f);
            cards[2 * i + 1] = new CardView(this, 0,0, scale(cardWidth),scale(cardHeight));
            cards[2 * i + 1].setAlpha(0.0f);
        }
    }

    void playCardSound() {
        if (SettingsDataSource.getSounds()) {
            // A new MediaPlayer is made for each sound. MediaPlayer.create returns null when it
            // fails, hence the check. Each player is released once it has played.
            cardSound = MediaPlayer.create(context, R.raw.card_sound);
            if (cardSound != null) {
                cardSound.setOnCompletionListener(MediaPlayer::release);
                cardSound.start();
            }
        }
    }

    void drawCardsForPlayer(int playerIndex_) {
        if (playerIndex_ > Positions.MAX_PLAYERS) return;
        playCardSound();

        Point point1 = scale(Positions.player(playerIndex_));
        Point point2 = scale(Positions.player(playerIndex_));
        // The second card sits scale(5) to the right of the first, so the pair overlaps slightly
        // at the seat.
        point2.x += scale(5);
        if (playerIndex_ == 0) {
            point1 = scale(Positions.userCard(0));
            point2 = scale(Positions.userCard(1));
        }
        cards[playerIndex_ * 2].animateMove(scale(Positions.player(dealerPosition)), point1);
        // The second card gets a 0.15 s delay, so the two cards leave the dealer one after the
        // other.
        cards[playerIndex_ * 2 + 1].animateMove(scale(Positions.player(dealerPosition)), point2, 0.15f);
    }

    void foldPlayer(int playerIndex_) {
        if (playerIndex_ > Positions.MAX_PLAYERS) return;

        playCardSound();
        Point point1 = scale(Positions.player(playerIndex_));
        Point point2 = scale(Positions.player(playerIndex_));
        point2.x += scale(5);
        if (playerIndex_ == 0) {
            point1 = scale(Positions.userCard(0));
            point2 = scale(Positions.userCard(1));
        }
        // Both cards fly to the pot and fade out over 0.8 s, and each turns to a different end
        // angle so they land apart.
        cards[playerIndex_ * 2].animateFadeOut(point1, scale(Positions.pot()), 180.0f);
        cards[playerIndex_ * 2 + 1].animateFadeOut(point2, scale(Positions.pot()), 114.6f);
    }

    /**
     * The user's cards are always slots 0 and 1.
     */
    public void openUserCard(String c1, String c2) {
        cards[0].showCard(c1);
        cards[1].showCard(c2);
    }

    /**
     * Turns both cards face up and moves them apart above the seat: the first goes from the seat
     * to 16 scaled units left and 13 up, the second from 5 right to 16 right and 13 up. cardTypes_
     * needs at least two entries. Both cards fade in again from transparent while they move.
     */
    void openCardsForPlayer(int playerIndex_, String[] cardTypes_) {
        if (playerIndex_ > Positions.MAX_PLAYERS) return;

        Point targethalfPoint1 = scale(Positions.player(playerIndex_));
        targethalfPoint1.x += scale(5);
        Point halfPoint1 = scale(Positions.player(playerIndex_));
        halfPoint1.x -= scale(16);
        halfPoint1.y -= scale(13);

        Point halfPoint2 = scale(Positions.player(playerIndex_));
        halfPoint2.x += scale(16);
        halfPoint2.y -= scale(13);

        cards[playerIndex_ * 2].showCard(cardTypes_[0]);
        cards[playerIndex_ * 2].animateMove(scale(Positions.player(playerIndex_)), halfPoint1);
        cards[playerIndex_ * 2 + 1].showCard(cardTypes_[1]);
        cards[playerIndex_ * 2 + 1].animateMove(targethalfPoint1, halfPoint2);
    }

}
