/*
 * A BitmapImageView for one playing card. The static table maps card codes to drawable resources,
 * a new card shows the back image, and showCard swaps in a face. The animate methods queue
 * CanvasAnimations on the inherited animations list, and these set the card's center, alpha and
 * rotation from progress through Utils.lerp. A move is a delay animation whose next is a
 * CardMoveAnimation, so the card waits, then slides, fades in and turns over 0.5 s, or half that
 * when fast animation is on.
 */
package net.evneza.instapoker.view;

import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Utils;

public class CardView extends BitmapImageView {
    String cardCode;
    /**
     * Keys are a lowercase rank (2 to 10, j, q, k, a) followed by a suit letter c, d, s or h, plus
     * the two extra keys "cards1" and "card_back".
     */
    static Map<String,Integer> cardImages;

    static {
        cardImages = new HashMap<String, Integer>();
        cardImages.put("2c", R.drawable.card_2c);
        cardImages.put("3c", R.drawable.card_3c);
        cardImages.put("4c", R.drawable.card_4c);
        cardImages.put("5c", R.drawable.card_5c);
        cardImages.put("6c", R.drawable.card_6c);
        cardImages.put("7c", R.drawable.card_7c);
        cardImages.put("8c", R.drawable.card_8c);
        cardImages.put("9c", R.drawable.card_9c);
        cardImages.put("10c", R.drawable.card_10c);
        cardImages.put("jc", R.drawable.card_jc);
        cardImages.put("qc", R.drawable.card_qc);
        cardImages.put("kc", R.drawable.card_kc);
        cardImages.put("ac", R.drawable.card_ac);
        cardImages.put("2d", R.drawable.card_2d);
        cardImages.put("3d", R.drawable.card_3d);
        cardImages.put("4d", R.drawable.card_4d);
        cardImages.put("5d", R.drawable.card_5d);
        cardImages.put("6d", R.drawable.card_6d);
        cardImages.put("7d", R.drawable.card_7d);
        cardImages.put("8d", R.drawable.card_8d);
        cardImages.put("9d", R.drawable.card_9d);
        cardImages.put("10d", R.drawable.card_10d);
        cardImages.put("jd", R.drawable.card_jd);
        cardImages.put("qd", R.drawable.card_qd);
        cardImages.put("kd", R.drawable.card_kd);
        cardImages.put("ad", R.drawable.card_ad);
        cardImages.put("2s", R.drawable.card_2s);
        cardImages.put("3s", R.drawable.card_3s);
        cardImages.put("4s", R.drawable.card_4s);
        cardImages.put("5s", R.drawable.card_5s);
        cardImages.put("6s", R.drawable.card_6s);
        cardImages.put("7s", R.drawable.card_7s);
        cardImages.put("8s", R.drawable.card_8s);
        cardImages.put("9s", R.drawable.card_9s);
        cardImages.put("10s", R.drawable.card_10s);
        cardImages.put("js", R.drawable.card_js);
        cardImages.put("qs", R.drawable.card_qs);
        cardImages.put("ks", R.drawable.card_ks);
        cardImages.put("as", R.drawable.card_as);
        cardImages.put("2h", R.drawable.card_2h);
        cardImages.put("3h", R.drawable.card_3h);
        cardImages.put("4h", R.drawable.card_4h);
        cardImages.put("5h", R.drawable.card_5h);
        cardImages.put("6h", R.drawable.card_6h);
        cardImages.put("7h", R.drawable.card_7h);
        cardImages.put("8h", R.drawable.card_8h);
        cardImages.put("9h", R.drawable.card_9h);
        cardImages.put("10h", R.drawable.card_10h);
        cardImages.put("jh", R.drawable.card_jh);
        cardImages.put("qh", R.drawable.card_qh);
        cardImages.put("kh", R.drawable.card_kh);
        cardImages.put("ah", R.drawable.card_ah);
        cardImages.put("cards1", R.drawable.cards1);
        cardImages.put("card_back", R.drawable.card_back);
    }

    public CardView(BaseView parent_, int x_, int y_, int w_, int h_) {
        super(parent_, x_, y_, w_, h_, cardImages.get("card_back"));
    }

    final void showCard(String code_) {  //e.g., "7d", "10c", etc ...
        cardCode = code_;
        // Lookup is exact and case-sensitive, so "10c" matches but "Tc" or "10C" does not, and an
        // unmatched code gets null from the map.
        setImage(cardImages.get(cardCode));
    }

    // waits startDelay_ seconds, then moves from a_ to b_ while fading in and rotating to angle_
    void animateMove(Point a_, Point b_, float startDelay_, float angle_) {
        // The delay animation's function finishes at once, so it completes when progress reaches 1
        // after startDelay_ seconds. A delay of 0 makes the CanvasAnimation constructor set
        // progress to 1, so it completes on its first step.
        animations.add(new CanvasAnimation(startDelay_, new CardMoveAnimation(a_, b_, angle_)) {
            @Override
            public final boolean animationFunction() {
                return true;
            }
        });
    }

    final void animateMove(Point a_, Point b_, float startDelay_) {
        animateMove(a_, b_, startDelay_, 0.0f);
    }

    final void animateMove(Point a_, Point b_) {
        animateMove(a_, b_, 0.0f, 0.0f);
    }

    /**
     * Over 0.8 s the card slides from a_ to b_, turns from 0 to angle_ and fades from opaque to
     * invisible. At progress 0.5 it sits halfway, at alpha 0.5, turned by angle_/2. The turn
     * starts from 0 whatever the card's current rotation is.
     */
    final void animateFadeOut(final Point a_, final Point b_, final float angle_) {
        animations.add(new CanvasAnimation(0.8f, null) {
            @Override
            public final boolean animationFunction() {
                setCenter(Utils.lerp(a_, b_, progress));
                rotation = Utils.lerp(0.0f, angle_, progress);
                setAlpha(1.0f - progress);
                return true;
            }
        });
    }

    /**
     * It is an inner class so that it can set the enclosing card's center, alpha and rotation. Its
     * own rotation field shadows the card's field, which is why CardView.this.rotation is used
     * below.
     */
    final class CardMoveAnimation extends CanvasAnimation {
        Point from, to;
        float rotation;

        public CardMoveAnimation(Point a_, Point b_, float rotation_) {
            super(0.5f, null);
            from = a_; to = b_; rotation = rotation_;
        }

        @Override
        public final boolean animationFunction() {
            setCenter(Utils.lerp(from, to, progress));
            // Alpha follows progress from 0 to 1, so the card fades in as it moves. doAnimation
            // clamps progress at 1, so the card ends exactly on to.
            setAlpha(progress);
            CardView.this.rotation = Utils.lerp(0.0f, rotation, progress);
            return true; //finished animation
        }
    }
}
