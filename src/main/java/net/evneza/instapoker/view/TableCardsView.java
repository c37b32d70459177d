package net.evneza.instapoker.view;

import android.graphics.Point;

import net.evneza.instapoker.Positions;
import net.evneza.instapoker.model.BoardModel;

/**
 * The five board cards. Each starts unseen and is dealt face up from the dealer's seat to its
 * place on the table at the flop, turn and river.
 */
public class TableCardsView extends BaseView {
	int dealerPosition;
	BoardModel board;
	CardView[] cards;
	final int cardWidth = 32;
	final int cardHeight = 41;

	public TableCardsView(BaseView parent_, int x_, int y_, int w_, int h_) {
		super(parent_, x_, y_, w_, h_);
		cards = new CardView[5];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = new CardView(this, 0, 0, scale(cardWidth), scale(cardHeight));
			cards[i].setAlpha(0.0f);
		}
	}

	public void setDealerPosition(int position) {
		dealerPosition = position;
	}

	/**
	 * Card i goes to board slot i, starting delay seconds from now.
	 */
	void dealCard(int i, String code, float delay) {
		Point from = scale(Positions.player(dealerPosition));
		cards[i].showCard(code);
		cards[i].animateMove(from, scale(Positions.card(i)), delay);
	}

	public void flopWithCards(String[] codes) {
		for (int i = 0; i < 3; i++) {
			dealCard(i, codes[i], i * 0.2f);
		}
	}

	public void turnWithCard(String code) {
		dealCard(3, code, 0.0f);
	}

	public void riverWithCard(String code) {
		dealCard(4, code, 0.0f);
	}
}
