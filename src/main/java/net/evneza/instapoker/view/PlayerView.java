/*
 * Draws one seat at the poker table as a tappable cell, made of a background, an action icon,
 * three text labels (last action, player name, chip stack) and a level badge. Callers push state
 * in through setState, setName and setStack, which only rewrite label text and icon images.
 * setAsMainPlayer rebuilds the same widgets in a taller layout. Tapping the cell queues a one-shot
 * task on the shared overlay. That task looks up the player's stored profile and, when there is
 * text to show, fades in a detail popup centred on the overlay.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandInfo;
import net.evneza.instapoker.model.PlayerModel;
import net.evneza.instapoker.model.PlayerModel.PlayerState;
import net.evneza.instapoker.model.PlayerProfile;
import net.evneza.instapoker.model.PlayerProfiles;
import net.evneza.instapoker.utils.Utils;

public class PlayerView extends ButtonView {
	
	private PlayerState playerState;
	public HandInfo handInfo;
	public PlayerModel playerModel;
	public PlayerProfile playerProfile;
	
	/**
	 * Detail popup size in unscaled units. onActivate halves these before scaling, so the popup's
	 * top-left sits scale(181) left of and scale(122) above the overlay centre.
	 */
	final int detailWidth = 362;
	final int detailHeight = 244;
	final int topPadding = 17;
	final int iconWidth = 82;
	final int mainCellHeight = 100;
	final int cellWidth = 82;
	final int cellHeight = 48;
	final int labelHeight = 20;
	
	private boolean editMode = false;
	private boolean mainPlayer = false;
	/**
	 * Read by setState when it builds the Raise and Bet labels, so it must be assigned before the
	 * state is set. For example, amount 200 with PLAYER_BET shows "Bet 200"; with PLAYER_RAISE it
	 * shows "Raise 200", or "Raise to 200" in edit mode.
	 */
	public int amount = 0;
	private int stack = 0;
	private int seat;
	private BitmapImageView actionIcon;
	private BitmapImageView cellBackground;
	private LabelView actionLabel;
	private LabelView nameLabel;
	private LabelView stackLabel;
	public String profileComment;
	private LevelView levelView;

	public PlayerView(BaseView parent, int x, int y, int width, int height, int seat) {
		super(parent, seat, x, y, width, height);
		this.seat = seat;
		
		actionIcon = new BitmapImageView(this, 0, 0, scale(iconWidth), scale(labelHeight), R.drawable.think_opt);
		cellBackground = new BitmapImageView(this, 0, scale(18), scale(cellWidth), scale(cellHeight), R.drawable.player_cell);
		
		// The sample texts set here are placeholders. setState(PLAYER_INIT) at the end of the
		// constructor blanks the action label and hides the icon, while the name and stack texts
		// stay until setName and setStack are called.
		actionLabel = new LabelView(this, 0, scale(2), scale(cellWidth), scale(labelHeight), "default", 10, Color.WHITE);
		actionLabel.setText("Check");
		nameLabel = new LabelView(this, 0, scale(18), scale(cellWidth), scale(labelHeight), "default", 9, Color.WHITE);
		nameLabel.setText("Experienced");
		stackLabel = new LabelView(this, 0, scale(42), scale(cellWidth), scale(labelHeight), "default", 11, Color.WHITE);
		stackLabel.setText("7,735");
		
		setState(PlayerState.PLAYER_INIT);
		profileComment = "";
		levelView = new LevelView(this, -scale(3), scale(3), scale(45), scale(labelHeight));
	}
	
	public void setEditMode(boolean flag) {
		editMode = flag;
	}

	public LevelView level() {
		return levelView;
	}

	public int stack() {
		return stack;
	}

	/**
	 * Every state first unhides the icon, so PLAYER_INIT is the only state that leaves it hidden.
	 * PLAYER_FOLD writes "Fold" into the stack label, replacing the chip count until setStack runs
	 * again, and clears the icon image by passing 0.
	 */
	public void setState(PlayerState state) {
		playerState = state;
		actionIcon.hidden = false;
		switch (playerState) {
			case PLAYER_INIT:
				actionLabel.setText("");
				actionIcon.hidden = true;
				break;
			case PLAYER_THINKING:
				actionLabel.setText("Thinking");
				actionIcon.setImage(R.drawable.think_opt);
				break;
			case PLAYER_RAISE:
				if (editMode) actionLabel.setText("Raise to "+Integer.toString(amount));
				else actionLabel.setText("Raise "+Integer.toString(amount));
				actionIcon.setImage(R.drawable.raise_opt);
				break;
			case PLAYER_BET:
				actionLabel.setText("Bet "+Integer.toString(amount));
				actionIcon.setImage(R.drawable.raise_opt);
				break;
			case PLAYER_ALL_IN:
				actionLabel.setText("Go all-in");
				actionIcon.setImage(R.drawable.raise_opt);
				break;
			case PLAYER_CHECK:
				actionLabel.setText("Check");
				actionIcon.setImage(R.drawable.call_opt);
				break;
			case PLAYER_CALL:
				actionLabel.setText("Call");
				actionIcon.setImage(R.drawable.call_opt);
				break;
			case PLAYER_FOLD:
				actionLabel.setText("");
				stackLabel.setText("Fold");
				actionIcon.setImage(0);
				break;
			case PLAYER_WIN:
				actionLabel.setText("Win");
				actionIcon.setImage(R.drawable.win_opt);
				break;
			case PLAYER_NEXT:
				actionLabel.setText("Next");
				actionIcon.setImage(R.drawable.think_opt);
				break;
			default:
				break;
		}
	}

	public PlayerState getState() {
		return playerState;
	}

	public void setName(String name) {
		// Both spellings of the placeholder name are stored as an empty label. getName turns an
		// empty label back into "Unknown", so setName("unknown") followed by getName() returns
		// "Unknown".
		if (name.compareTo("Unknown") == 0 || name.compareTo("unknown") == 0) {
			nameLabel.setText("");
		} else {
			nameLabel.setText(name);
		}
	}

	public String getName() {
		return nameLabel.getText().compareTo("") == 0 ? "Unknown" : nameLabel.getText();
	}

	/**
	 * The stack is first formatted by Utils.toAmount. If that text is longer than six characters,
	 * Utils.toShortAmount is used instead.
	 */
	public void setStack(int amount) {
		stack = amount;
		String text = Utils.toAmount(Integer.toString(stack));
		if (text.length() > 6) {
			text = Utils.toShortAmount(Integer.toString(stack));
		}
		stackLabel.setText(text);
	}
	
	public void setAsMainPlayer() {
		// Removes every child, including the widgets the constructor built, and recreates them in
		// the tall user_cell layout. The name goes at the top, the action row at scale(55) to
		// scale(57), the stack at scale(76), and the level badge above the cell.
		// setState(PLAYER_INIT) then hides the new icon and clears its placeholder action text.
		children.clear();
		cellBackground = new BitmapImageView(this, 0, 0, scale(iconWidth), scale(mainCellHeight), R.drawable.user_cell);
		actionIcon = new BitmapImageView(this, 0, scale(55), scale(iconWidth), scale(labelHeight), R.drawable.think_opt);
		actionLabel = new LabelView(this, 0, scale(57), scale(cellWidth), scale(labelHeight), "default", 10, Color.WHITE);
		actionLabel.setText("Check");
		nameLabel = new LabelView(this, 0, scale(2), scale(cellWidth), scale(labelHeight), "default", 9, Color.WHITE);
		nameLabel.setText("Experienced");
		stackLabel = new LabelView(this, 0, scale(76), scale(cellWidth), scale(labelHeight), "default", 11, Color.WHITE);
		stackLabel.setText("7,735");
		levelView = new LevelView(this, -scale(3), -scale(13), scale(45), scale(labelHeight));

		mainPlayer = true;
		setState(PlayerState.PLAYER_INIT);
	}

	@Override
	public void onActivate() {
		// The popup is built inside a zero-length animation added to the shared overlay's list, so
		// the work runs when the overlay processes its animations rather than directly in this
		// callback.
		overlayView.animations.add(new CanvasAnimation(0, null) {
			
			@Override
			public boolean animationFunction() {
				PlayerDetailView detailView = new PlayerDetailView(
						null,
						(BaseView.overlayView.width / 2) - BaseView.scale(detailWidth / 2), 
						(BaseView.overlayView.height / 2) - BaseView.scale(detailHeight / 2), 
						BaseView.scale(detailWidth), 
						BaseView.scale(detailHeight),
						BaseView.overlayView.width, 
						BaseView.overlayView.height,
						null);
				PlayerProfiles profiles = new PlayerProfiles();
				PlayerProfile playerProfile = profiles.profileWithName(PlayerView.this.getName());
				// With no stored profile, a blank one is used. Its name is empty rather than
				// "Unknown", so it takes the known-player branch below.
				if (playerProfile == null) {
					playerProfile = new PlayerProfile(BaseView.getContext());
					playerProfile.setName("");
					playerProfile.setDescription("");
				}
				String skill = "";
				if (playerProfile.getSkill() != null) {
					skill = playerProfile.getSkill();
				}
				detailView.setSkill(skill);
				// For a profile named "Unknown", profileComment alone is shown when it is set;
				// otherwise the profile's own text is shown, except that the main player gets
				// nothing. For any other profile, a non-empty comment is joined to the profile
				// text with a blank line, so "Tight" and "Folds often" give "Tight\n\nFolds
				// often".
				if (playerProfile.getName().compareTo("Unknown") == 0) { // This is a new player
					if (PlayerView.this.profileComment == null || PlayerView.this.profileComment.compareTo("") == 0) {
						if (PlayerView.this.mainPlayer) return true; // Don't show for the main player
						detailView.setName(playerProfile.getName());
						detailView.setDescription(playerProfile.getDescription());
					} else {
						detailView.setName("");
						detailView.setDescription(PlayerView.this.profileComment);
					}
				} else { // We know this player.
					detailView.setName(playerProfile.getName());
					if (PlayerView.this.profileComment != null && PlayerView.this.profileComment.compareTo("") != 0) {
						detailView.setDescription(PlayerView.this.profileComment + "\n\n" + playerProfile.getDescription());
					}else{
						detailView.setDescription(playerProfile.getDescription());
					}
				}
				// Nothing is added to the overlay when the chosen description is empty, so tapping
				// such a player has no visible effect.
				if (detailView.getDescription().compareTo("") != 0) {
					detailView.showInView(BaseView.overlayView);
					detailView.setAlpha(0);
					detailView.fadeIn(1);
				}
				return true;
			}
		});
	}
	
}
