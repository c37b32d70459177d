/*
 * Shows the tournament name and the ante and blinds line on the table board. The constructor fills
 * both with placeholder text and sizes a standalone TextView by hand. draw() paints that TextView
 * at textOffset, and update() rebuilds both texts from handInfo, which must be assigned first or
 * update() throws a NullPointerException.
 */
package net.evneza.instapoker.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandInfo;
import net.evneza.instapoker.utils.Utils;

public class BoardView extends BaseView {
    public HandInfo handInfo;
    LabelView tournamentLabel = new LabelView(this, 0, scale(5), width, scale(20), "MuseoSlab-700.otf", 12, getContext().getResources().getColor(R.color.tournament_label));
    TextView blindsView;
    Point textOffset;

    public BoardView(BaseView parent, int x_, int y_, int w_, int h_) {
        super(parent, x_, y_, w_, h_);
        tournamentLabel.setText("$2500 Tournament");
        blindsView = new TextView(context);
        // The TextView is not placed in any layout, so it is measured and laid out here by hand to
        // get its scaled 100 by 40 size before draw() uses it.
        blindsView.measure(scale(100), scale(40));
        blindsView.layout(0, 0, scale(100), scale(40));
        blindsView.setGravity(Gravity.CENTER);
        blindsView.setMaxLines(2);
        blindsView.setTextColor(Color.WHITE);
        // setTextSize takes scaled-pixel units, so the pixel size is divided by density to come
        // out near scale(10) pixels.
        blindsView.setTextSize(scale(10) / context.getResources().getDisplayMetrics().density);
        blindsView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MuseoSlab-700.otf"));
        blindsView.setText("Ante:50 Blinds:200/400");
        textOffset = new Point(width / 4, scale(25));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(textOffset.x, textOffset.y);
        blindsView.draw(canvas);
        // Undoes the shift so that anything drawn on this canvas afterwards is not offset.
        canvas.translate(-textOffset.x, -textOffset.y);
    }

    public void update() {
        tournamentLabel.setText(handInfo.tournament());

        int ante = handInfo.ante();
        int blind = handInfo.blind();
        int bigBlind = handInfo.bigBlind();
        String blindsText = "";
        // With ante 0 the ante part is left out, and a nonzero ante part ends with a space so the
        // blinds part can follow it; all three at 0 gives an empty string.
        if (ante != 0) {
            blindsText = blindsText.concat(String.format("Ante:%s ", Utils.toShortAmount(Integer.toString(ante))));
        }
        if ((blind != 0) || (bigBlind != 0)) {
            blindsText = blindsText.concat(String.format("Blinds:%s/%s", Utils.toShortAmount(Integer.toString(blind)), Utils.toShortAmount(Integer.toString(bigBlind))));
        }
        blindsView.setText(blindsText);
    }
}
