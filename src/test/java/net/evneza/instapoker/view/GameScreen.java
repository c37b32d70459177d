package net.evneza.instapoker.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.evneza.instapoker.AppHarness;

/** Reads the game canvas and taps its buttons the way a finger does. */
public final class GameScreen {
    final GameView gameView;

    public GameScreen(GameView gameView) {
        this.gameView = gameView;
    }

    static Point absolute(BaseView view) {
        Point p = new Point(0, 0);
        for (BaseView v = view; v != null; v = v.parent) {
            p.x += v.x;
            p.y += v.y;
        }
        return p;
    }

    static boolean attached(BaseView view, BaseView root) {
        for (BaseView v = view; v != null; v = v.parent) {
            if (v == root) return true;
            if (v.hidden) return false;
        }
        return false;
    }

    /**
     * Robolectric draws no frames by itself: the game's frames are drawn here, each on a bitmap of
     * its own, since Robolectric's bitmap keeps a record of all that is drawn on it and a shared
     * one made frames slow enough for the game's timers to skip steps.
     */
    public void frame() {
        gameView.draw(new Canvas(Bitmap.createBitmap(Math.max(1, gameView.getWidth()), Math.max(1, gameView.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Lets time pass, drawing frames, until the condition holds. */
    public void waitFor(String what, BooleanSupplier condition) {
        // frames about as often as a device draws them, since animation steps follow real time
        AppHarness.waitFor(what, 16, () -> {
            frame();
            return condition.getAsBoolean();
        });
    }

    public void tap(BaseView button) {
        Point p = absolute(button);
        float x = p.x + button.width / 2f, y = p.y + button.height / 2f;
        long now = SystemClock.uptimeMillis();
        gameView.onTouch(gameView, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        gameView.onTouch(gameView, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The shown choice button with this title, or null. */
    public ChoiceButtonView choice(String title) {
        ChoiceView view = gameView.choiceView;
        if (view == null || !view.expanded) return null;
        for (ChoiceButtonView button : view.buttons) {
            if (!button.hidden && button.getButtonText().equals(title)) return button;
        }
        return null;
    }

    public boolean choiceEnabled(String title) {
        return choice(title) != null && choice(title).enabled;
    }

    /** The popup of this type now on the overlay, or null. */
    public <T extends PopupView> T popup(Class<T> type) {
        if (gameView.overlayView == null) return null;
        for (BaseView child : gameView.overlayView.children) {
            if (type.isInstance(child)) return type.cast(child);
        }
        return null;
    }

    final Set<PopupView> answered = Collections.newSetFromMap(new IdentityHashMap<PopupView, Boolean>());

    /** Presses the popup's button, once: a popup stays on screen while it fades out. */
    public void done(PopupView popup) {
        // popups are built on the game's clock thread: a popup is ready once its constructor has
        // set userInfo, and a feedback popup once it is tagged; until then the caller waits on
        if (popup.userInfo == null || popup instanceof FeedbackView && popup.userInfo.isEmpty()) return;
        if (answered.add(popup)) {
            tap(popup.okButton);
        }
    }

    public void challenge(FeedbackView popup) {
        tap(popup.challengeButton);
    }

    public String feedback(FeedbackView popup) {
        return popup.feedbackLabel.getText();
    }

    public String points(FeedbackView popup) {
        return popup.pointsLabel.getText();
    }

    public int bestChoiceMark(FeedbackView popup) {
        return popup.bestChoiceMark.image;
    }

    public String title(ContinueView popup) {
        return popup.titleLabel.getText();
    }

    public int pot() {
        return gameView.potView.amount();
    }

    public int stack(int seat) {
        return gameView.playerView[seat].stack();
    }

    public int score() {
        return gameView.scoreView.score();
    }

    public boolean boardCardShown(int i) {
        return gameView.tableCardsView.cards[i].cardCode != null;
    }

    public void tapPlayer(int seat) {
        tap(gameView.playerView[seat]);
    }

    /** The sound players the table's views made last, for the views that have played one. */
    public List<MediaPlayer> sounds() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        for (MediaPlayer player : new MediaPlayer[] {gameView.biddingView.chipSound, gameView.cardsView.player, gameView.showCardsView.cardSound}) {
            if (player != null) players.add(player);
        }
        return players;
    }

    public boolean quitShown() {
        return gameView.quitButton != null && attached(gameView.quitButton, gameView.baseView);
    }

    public void quit() {
        tap(gameView.quitButton.quitButton);
    }
}
