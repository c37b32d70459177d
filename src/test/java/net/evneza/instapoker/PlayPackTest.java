package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import net.evneza.instapoker.view.ChoiceButtonView;
import net.evneza.instapoker.view.FeedbackView;
import net.evneza.instapoker.view.GameScreen;
import net.evneza.instapoker.view.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 to 9: play now, the hand menu, a hand, practice, pack completed, sharing. */
@RunWith(RobolectricTestRunner.class)
public class PlayPackTest {

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void playFirstHand() throws Exception {
        InstaPokerActivity activity = AppHarness.launch().get();
        activity.onBackPressed();
        AppHarness.runFor(300);
        activity.findViewById(R.id.play_now_button).performClick();
        AppHarness.waitFor("the pack menu", () -> activity.findViewById(R.id.pack_menu_left_button) != null
                && activity.findViewById(R.id.pack_menu_left_button).isShown());
        activity.findViewById(R.id.pack_menu_left_button).performClick();
        AppHarness.waitFor("the hand menu", () -> activity.findViewById(R.id.continue_button) != null);
        activity.findViewById(R.id.continue_button).performClick();
        AppHarness.waitFor("the game", () -> find(activity.getWindow().getDecorView(), GameView.class) != null);
        GameScreen game = new GameScreen(find(activity.getWindow().getDecorView(), GameView.class));
        game.waitFor("the prelude", () -> game.popup(FeedbackView.class) != null);
        game.done(game.popup(FeedbackView.class));
        game.waitFor("the choice", () -> game.choice("Call") != null);
        System.out.println("pot " + game.pot());
        game.tap(game.choice("Call"));
        game.waitFor("the feedback", () -> game.popup(FeedbackView.class) != null);
        System.out.println("feedback " + game.feedback(game.popup(FeedbackView.class)) + " " + game.points(game.popup(FeedbackView.class)));
        game.done(game.popup(FeedbackView.class));
        game.waitFor("the end", () -> activity.getFragmentManager().findFragmentByTag("gamecomplete") != null);
        System.out.println("score " + game.score());
    }
}
