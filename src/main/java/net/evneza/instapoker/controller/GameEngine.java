package net.evneza.instapoker.controller;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.evneza.instapoker.DataSources.PerfomanceDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.Action;
import net.evneza.instapoker.model.GameModel;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.Option;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.model.PlayerModel.PlayerState;
import net.evneza.instapoker.model.PlayerProfile;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.view.AnimationView;
import net.evneza.instapoker.view.BaseView;
import net.evneza.instapoker.view.BoardView;
import net.evneza.instapoker.view.ChoiceView;
import net.evneza.instapoker.view.ContinueView;
import net.evneza.instapoker.view.FeedbackView;
import net.evneza.instapoker.view.GameView;
import net.evneza.instapoker.view.LevelView;
import net.evneza.instapoker.view.PlayerView;
import net.evneza.instapoker.view.PopupView;

public class GameEngine implements AnimationView.AnimationViewDelegate, ChoiceView.ChoiceViewProtocol, ContinueView.ContinueViewDelegate, FeedbackView.FeedbackViewDelegate {

	public GameEngineDelegate delegate;
	boolean paused;

	public GameEngine(GameView aGameView, GameModel aGameModel, PackModel pack, HandEntry.HandMode mode, Invokable challengeAction) {
		this.pack = pack;
		this.challengeAction = challengeAction;

		// Internals
		gameView = aGameView;
		gameModel = aGameModel;
		gameView.choiceView.delegate = this;
		handMode = mode;
		step = GameStep.STEP_INIT;
		choiceMade = false;
		// The timer runs steps on its own background thread, while startHand and resume run the
		// first step on the caller's thread.
		timer = new Timer();
		paused = false;
	}

	public boolean isFeedbackViewSkip() {
		return feedbackViewSkip;
	}

	public void setFeedbackViewSkip(boolean feedbackViewSkip) {
		this.feedbackViewSkip = feedbackViewSkip;
	}

    public synchronized void pause() {
        paused = true;
        // Drops the queued step and ends the timer's thread; resume runs that step again.
        timer.cancel();
    }

	public void resume() {
        synchronized (this) {
            paused = false;
            timer = new Timer();
        }
		// This runs the current step at once on the calling thread, restarting the chain that
		// pause stopped.
		new StepTask().run();
	}

	/**
	 * Each run handles one step. A step that has more to do schedules a fresh task, because a
	 * TimerTask cannot be scheduled twice.
	 */
	final class StepTask extends TimerTask {
		public final void run() {
			switch (step) {
			// There is no break: INIT moves straight into SETUP in the same run.
			case GameStep.STEP_INIT:
				step = GameStep.STEP_SETUP;
			case GameStep.STEP_SETUP:
				int position;

				// Setup board
				BoardView boardView = gameView.boardView;
				boardView.handInfo = gameModel.handInfo;
				boardView.update();

				// Set hand number info
				String handInfoString = String.format("%d/%d",handNumber,pack.getNumberOfHands());
				gameView.handView.setHandInfo(handInfoString);

				// Set score
				gameView.scoreView.setScore(0);

				// Both delays are in seconds and are reset at the start of every hand.
				thinkingDelay = 0.5f;
				actionDelay = 0.5f;

				// Setup players
				playerCount = gameModel.handInfo.numberOfPlayers();
				for (int i = 0; i < playerCount; ++i) {
					String profile = gameModel.handInfo.profileForPlayer(i);
					int stack = gameModel.handInfo.stackForPlayer(i);

					PlayerView playerView = gameView.playerView[i];

					PlayerProfile playerProfile = gameModel.handInfo.profileWithName(profile);

					String profileComment = gameModel.handInfo.profileCommentForPlayer(i);
					// An empty profile comment shows the level as unknown; any text shows it as
					// expert.
					if (profileComment.compareTo("") == 0) {
						playerView.level().setSkillLevel(LevelView.Level.LEVEL_UNKNOWN);
					}
					else {
						playerView.level().setSkillLevel(LevelView.Level.LEVEL_EXPERT);
					}

			        playerView.setName(playerProfile.getName());
					playerView.profileComment = gameModel.handInfo.profileCommentForPlayer(i);
			        playerView.setStack(stack);
			        playerView.setHidden(false);
				}

				// Position dealer button
				dealerPosition = gameModel.handInfo.positionDealer();
				gameView.dealerButton.setDealerPosition(dealerPosition);
				gameView.cardsView.setDealerPosition(dealerPosition);
				gameView.tableCardsView.setDealerPosition(dealerPosition);

				// Run prelude if it exists.
				startPrelude();
				break;

			case GameStep.STEP_PRELUDE:
				String prelude = gameModel.handInfo.prelude();

				if (prelude != null && prelude.compareTo("") != 0) {
					// The popup is built only when no feedback view exists yet.
					if (feedbackView == null) {
						feedbackView = new FeedbackView(gameView.overlayView, BaseView.scale(gameView.width / 2 - feedbackWidth / 2), BaseView.scale(gameView.height / 2 - feedbackHeight / 2), BaseView.scale(feedbackWidth), BaseView.scale(feedbackHeight),
								BaseView.scale(gameView.width), BaseView.scale(gameView.height), GameEngine.this, false);

						// Set feedback information.
						feedbackView.setTitle(gameModel.handInfo.tournament());
						feedbackView.setNote(prelude);
						feedbackView.setAnalysis("");

						// Keep track of what the user is doing.
						feedbackView.userInfo = "prelude";
					}
				}
				break;

            case GameStep.STEP_ANTE:
				if (stepCount <= Positions.MAX_PLAYERS) {
                    // Seats are taken from the one after the dealer, wrapping by playerCount. For
                    // example, dealer 5 with 6 players gives seat 0 on the first step.
                    position = (dealerPosition + stepCount) % playerCount;

                    if (position < Positions.MAX_PLAYERS) {
                        int ante = gameModel.handInfo.ante();
                        PlayerView playerView = gameView.playerView[position];
						gameView.biddingView.bid(ante, position);
			            playerView.setStack(playerView.stack() - ante);
						gameView.potView.setAmount(gameView.potView.amount() + ante);
                    }
					stepCount += 1;
					scheduleStep(0.3f);
				}
				else {
					// The antes are gathered into the pot before the blinds are posted.
					gameView.biddingView.collectBids();
                	startBlinds();
				}
				break;

			case GameStep.STEP_BLINDS:
                int smallBlind = gameModel.handInfo.blind();
                int bigBlind = gameModel.handInfo.bigBlind();
				
				// Reset the bidding view.
				if (stepCount == 1) {
					gameView.biddingView.reset();
				}
                
                if (stepCount <= 2) {
                    // Heads-up adds one seat so the dealer posts the small blind. For example,
                    // dealer 0 with 2 players gives seat 0 then seat 1; with 6 players and dealer
                    // 0 it gives seats 1 and 2.
                    position = (dealerPosition + stepCount + (playerCount == 2 ? 1 : 0)) % playerCount;
                    currentBet = stepCount * smallBlind;

                    if (stepCount == 1) {
                        currentBet = smallBlind;
                    }
                    else {
                        currentBet = bigBlind;
                    }

                    placeBid(position, currentBet);
					stepCount += 1;
					scheduleStep(0.3f);
				}
				else {
					startDeal();
				}
				break;

			case GameStep.STEP_DEAL:
				// One seat is dealt per step, starting after the dealer, until every player has
				// cards.
				if (stepCount <= playerCount) {
					// Deal cards
					position = (dealerPosition + stepCount) % playerCount;
					if (position <= playerCount) {
						gameView.cardsView.drawCardsForPlayer(position);
					}

					stepCount += 1;
					scheduleStep(0.3f);
				}
				else {
					String[] cards = gameModel.handInfo.cards();

					// Show the user's cards
					gameView.cardsView.openUserCard(cards[0], cards[1]);

					// Setup to run through game actions
					step = GameStep.STEP_ACTIONS;
					stepCount = 1;

					// Clear the action index.
					actionIndex = 0;

					// Haven't passed through thinking state yet.
					thinkingStarted = false;

					// Run first action.
					scheduleStep(0.5f);
				}
				break;

			case GameStep.STEP_ACTIONS:
				// Processing of game actions.
				Action action = actionIndex < gameModel.actionSet.actions().size() ? (Action) gameModel.actionSet.actions().get(actionIndex) : null;

				if (action != null) {
					// Get the current action
					if (action.type() == Action.ActionType.ACTION_CHOICE) {
						// Set player state to thinking
						PlayerView playerView = gameView.playerView[0];
						playerView.setState(PlayerState.PLAYER_THINKING);

						// Setup button choices
						List<Option> options = gameModel.actionSet.actions().get(actionIndex).options();

						// Gather choices for the buttons.
						List<String> textForButtons = new ArrayList<String>();
						for (Option option : options) {
							textForButtons.add(option.title);
						}

						// Assign the button text.
						gameView.choiceView.textForButtons = textForButtons;
						buttons = textForButtons;

						// Update the buttons
						gameView.choiceView.updateButtons();

						// Show the choice view.
						gameView.choiceView.animateIn();
					}
					else {
						// Not a choice, just apply the action.
						applyAction(action);
					}
				}
				else if (pack != null) {
					// Game is over.
					delegate.gameCompleted(GameEngine.this);
				}
				else {
					// Gather the summary info for the player, if there is any.
					String summary = gameModel.handInfo.summary();
				}
				break;

			default:
				break;
			}
		}
	}

    /**
     * Seconds are turned into milliseconds, so 0.3f becomes 300 ms. While paused nothing is
     * queued, and the chain stops until resume.
     */
    final synchronized void scheduleStep(float time) {
        if (!paused) {
            timer.schedule(new StepTask(), Math.round(time * 1000f));
        }
    }
	
	/**
	 * When a prelude exists, the prelude step shows a popup, and its Done calls startAnte.
	 * Otherwise the ante starts now. prelude must be non-null here.
	 */
	public void startPrelude() {
		if (InstaPokerActivity.TIMING) {
			PerfomanceDataSource.endTimingGameEntry();
		}

		// Run prelude if it exists.
		String prelude = gameModel.handInfo.prelude();
		if (prelude.compareTo("") != 0) {
			step = GameStep.STEP_PRELUDE;
			stepCount = 1;

            // Wait for everything to settle.
            scheduleStep(1.0f);
		}
		else {
			startAnte();
		}
	}
	
	/**
	 * An ante of zero skips straight to the blinds.
	 */
	private void startAnte() {
		// See if we need to do the ante step.
		if (gameModel.handInfo.ante() != 0) {
			step = GameStep.STEP_ANTE;
			stepCount = 1;
			
			// Wait for everything to settle.
			scheduleStep(1.0f);
		}
		else {
			startBlinds();
		}
	}
	
	/**
	 * A small blind of zero skips straight to the deal.
	 */
	void startBlinds() {
		// See if we need to do the blinds step.
		if (gameModel.handInfo.blind() != 0) {
			step = GameStep.STEP_BLINDS;
			stepCount = 1;

			// Wait for everything to settle.
			scheduleStep(1.1f);
		}
		else {
			startDeal();
		}
	}
	
	void startDeal() {
		step = GameStep.STEP_DEAL;
		stepCount = 1;

        // Wait for everything to settle.
        scheduleStep(0.25f);
	}
	
	/**
	 * This moves the amount from the seat's stack into the pot. Seats at or beyond MAX_PLAYERS are
	 * ignored. No check keeps the stack from going negative.
	 */
	void placeBid(final int position, final int amount) {
		if (position < Positions.MAX_PLAYERS) {
			PlayerView playerView = gameView.playerView[position];

			// Place the wager.
            gameView.biddingView.bid(amount, position);
			
			// Subtract from the players stack
			playerView.setStack(playerView.stack() - amount);
			gameView.potView.setAmount(gameView.potView.amount() + amount);
		}
	}
	
	/**
	 * Unlike placeBid, this adds to the bet the seat already has in front of it.
	 */
	private void placeRaise(final int position, final int amount) {
		if (stepCount < Positions.MAX_PLAYERS) {
			PlayerView playerView = gameView.playerView[position];
			
			// Place the wager.
			gameView.biddingView.raise(amount, position);

			// Subtract from the players stack
			playerView.setStack(playerView.stack() - amount);
			gameView.potView.setAmount(gameView.potView.amount() + amount);
		}
	}
	
	/**
	 * Folded players keep their fold state across streets.
	 */
	private void resetPlayerStates() {
		// Reset the states for the next round.
		for (int idx = 0; idx < playerCount; ++idx) {
			PlayerView playerView = gameView.playerView[idx];
			if (playerView.getState() != PlayerState.PLAYER_FOLD) {
	            playerView.setState(PlayerState.PLAYER_INIT);
			}
		}
	}
	
	// Apply the action that is associated with the button clicked.
	void applyAction(Action action) {
		// Get the default values from the action.
        int playerIndex = action.player();
        Action.ActionType actionType = action.type();
        int amount = action.amount();
		String terminate = action.getNext();
		Float actionDelay = this.actionDelay;
		// A per-action delay overrides the default when the action provides one.
		if ((actionDelay = action.actionDelay()) == null) {
			actionDelay = this.actionDelay;
		}

        // Get the view for the acting player.
        PlayerView playerView = gameView.playerView[playerIndex];
        // Despite the name, this is what the player has already put in this round, not what they
        // still owe.
        int amountToCall = gameView.biddingView.betForPlayer(playerIndex);  // Amount the player has already bet this round.

		// Betting actions run in two passes. The first pass only shows the player thinking and
		// reschedules without moving actionIndex, so the same action is read again. The second
		// pass, with thinkingStarted true, applies it.
		switch (actionType) {
        case ACTION_FLOP:
			// Street actions also take two passes. The first collects bids and waits 2 s; the next
			// call, with streetCollected true, resets betting and shows the cards.
			if (streetCollected == false) {
				gameView.biddingView.collectBids();
				resetPlayerStates();
				scheduleStep(2.0f);
				streetCollected = true;
				return;
			}
            streetCollected = false;
            currentBet = 0;
            gameView.biddingView.reset();
			gameView.tableCardsView.flopWithCards(action.cards());
			// Adjust delay to let cards flip.
			actionDelay = 2.0f;
            break;

        case ACTION_TURN:
			if (streetCollected == false) {
				gameView.biddingView.collectBids();
				resetPlayerStates();
				scheduleStep(2.0f);
				streetCollected = true;
				return;
			}
            streetCollected = false;
            currentBet = 0;
            gameView.biddingView.reset();
			gameView.tableCardsView.turnWithCard(action.card());
			// Adjust delay to let cards flip.
			actionDelay = 1.0f;
            break;

        case ACTION_RIVER:
			if (streetCollected == false) {
				gameView.biddingView.collectBids();
				resetPlayerStates();
				scheduleStep(2.0f);
				streetCollected = true;
				return;
			}
            streetCollected = false;
            currentBet = 0;
            gameView.biddingView.reset();
			gameView.tableCardsView.riverWithCard(action.card());
			// Adjust delay to let cards flip.
			actionDelay = 1.0f;
            break;

		case ACTION_BET:
            if (thinkingStarted == false) {
                thinkingStarted = true;
				playerView.setState(PlayerState.PLAYER_THINKING);
				scheduleStep(thinkingDelay);
                return;
            }
			// Post the bet.
			playerView.amount = amount;
            currentBet = amount;
            placeBid(playerIndex, amount);
			playerView.setState(PlayerState.PLAYER_BET);
            break;

		case ACTION_FOLD:
            if (thinkingStarted == false) {
                thinkingStarted = true;
				playerView.setState(PlayerState.PLAYER_THINKING);
				scheduleStep(thinkingDelay);
                return;
            }
			// Hand cards to dealer.
			playerView.setState(PlayerState.PLAYER_FOLD);
			playerView.setAlpha(0.3f);
			gameView.cardsView.foldPlayer(playerIndex);
            break;

        case ACTION_ALL_IN:
            // What's the all-in amount.
            amount = playerView.stack() + amountToCall;

            // If we are not calling, then apply thinking.
            if (thinkingStarted == false) {
                thinkingStarted = true;
				playerView.setState(PlayerState.PLAYER_THINKING);
				scheduleStep(thinkingDelay);
                return;
            }
			// Post the bet.
			playerView.amount = amount;
            currentBet = amount;
        	if (amountToCall == 0) {
				placeBid(playerIndex, currentBet);
        	}
			else {
				placeRaise(playerIndex, currentBet - amountToCall);
			}
			playerView.setState(PlayerState.PLAYER_ALL_IN);
            break;

        case ACTION_CALL:
			// What's the call amount, if it's more than the players stack then it's an all-in.
			int callAmount = currentBet - amountToCall;
			if (callAmount > playerView.stack()) {
				// Call amount is more than the players stack, so just call the stack.
				callAmount = playerView.stack();
			}

            if (thinkingStarted == false) {
                thinkingStarted = true;
				playerView.setState(PlayerState.PLAYER_THINKING);
				scheduleStep(thinkingDelay);
                return;
            }
			// Post call amount, if we are the first to act then it is a bet.
			playerView.setState(PlayerState.PLAYER_CALL);
        	if (amountToCall == 0) {
				placeBid(playerIndex, callAmount);
        	}
			else {
				placeRaise(playerIndex, callAmount);
			}
            break;

		case ACTION_CHECK:
            // Basically do nothing
            if (thinkingStarted == false) {
                thinkingStarted = true;
				playerView.setState(PlayerState.PLAYER_THINKING);
				scheduleStep(thinkingDelay);
                return;
            }
            playerView.setState(PlayerState.PLAYER_CHECK);
            break;

        case ACTION_RAISE:
            if (thinkingStarted == false) {
                thinkingStarted = true;
				playerView.setState(PlayerState.PLAYER_THINKING);
				scheduleStep(thinkingDelay);
                return;
            }
			// Post the amount to be raised over the current bet.
			playerView.amount = amount;
            // The amount is added on top of the current bet. For example, currentBet 200 plus a
            // raise of 300 makes 500; a player with 200 already in pays 300 more.
            currentBet += amount;
        	if (amountToCall == 0) {
				placeBid(playerIndex, currentBet);
        	}
			else {
				placeRaise(playerIndex, currentBet - amountToCall);
			}
            playerView.setState(PlayerState.PLAYER_RAISE);
            break;

        case ACTION_RAISE_TO:
            if (thinkingStarted == false) {
                thinkingStarted = true;
				playerView.setState(PlayerState.PLAYER_THINKING);
				scheduleStep(thinkingDelay);
                return;
            }
			// Post the raise amount which is up to the given amount.
			playerView.amount = amount - currentBet;
            currentBet = amount;
        	if (amountToCall == 0) {
				placeBid(playerIndex, currentBet);
        	}
			else {
				placeRaise(playerIndex, currentBet - amountToCall);
			}
            playerView.setState(PlayerState.PLAYER_RAISE);
            break;

		// This returns without advancing actionIndex, so the script waits until choiceSelected
		// answers the choice.
		case ACTION_CHOICE:
			playerView.setState(PlayerState.PLAYER_THINKING);

			// Setup button choices
			List<Option> options = action.options();

			// Gather choices for the buttons.
			List<String> textForButtons = new ArrayList<String>();
			for (Option option : options) {
				textForButtons.add(option.title);
			}

			// Assign the button text and then update.
			gameView.choiceView.textForButtons = textForButtons;
			buttons = textForButtons;
			gameView.choiceView.animateIn();
			return;

		case ACTION_COLLECT:
			gameView.biddingView.collectBids();
			resetPlayerStates();
			actionDelay = 2.0f;
			break;

		case ACTION_WIN:
			if (streetCollected == false) {
				gameView.biddingView.collectBids();
				resetPlayerStates();
				scheduleStep(2.0f);
				streetCollected = true;
				return;
			}

			// Swap the pot view and the table cards view so the pot is drawn on top.
			int bidIndex = gameView.baseView.getChildren().indexOf(gameView.potView);
			int cardsIndex = gameView.baseView.getChildren().indexOf(gameView.tableCardsView);
			if (bidIndex  < cardsIndex) {
				gameView.baseView.getChildren().set(bidIndex, gameView.tableCardsView);
				gameView.baseView.getChildren().set(cardsIndex, gameView.potView);
			}

			// Move the pot to the winner.
			gameView.potView.animatePotToPlayer(BaseView.scale(Positions.playerBid(playerIndex)));

			// The winner receives the whole amount shown in the pot view.
			playerView.setStack(playerView.stack() + gameView.potView.amount());
			playerView.setState(PlayerState.PLAYER_WIN);
			break;

        case ACTION_SHOW_HAND:
            // For replays and other non-player
            if (playerIndex != 0) {
				gameView.cardsView.openCardsForPlayer(playerIndex, action.cards());
            }
            break;

		case ACTION_SHOW_HANDS:
			Integer[] players = action.players();

			for (int player : players) {
				// Verify we have a card set for the player.
				if (player < gameModel.handInfo.numberOfPlayers()) {
					String[] cardsForPlayer = gameModel.handInfo.cardsForPlayer(player);

					// Invalid cards?
					if (cardsForPlayer.length != 2 || cardsForPlayer[0].compareTo("card_back") == 0 || cardsForPlayer[1].compareTo("card_back") == 0) {
						// No need to show these cards.
						continue;
					}
					else {
						gameView.cardsView.openCardsForPlayer(player, cardsForPlayer);
					}
				}
			}
			break;

		case ACTION_SMALL_BLIND:
            currentBet = amount;
            // Heads-up adds one seat so the dealer posts the small blind, as in STEP_BLINDS.
            placeBid((dealerPosition + 1 + (playerCount == 2 ? 1 : 0)) % playerCount, amount);
			break;

		case ACTION_BIG_BLIND:
            currentBet = amount;
            placeBid((dealerPosition + 2 + (playerCount == 2 ? 1 : 0)) % playerCount, amount);
			break;

        default:
            break;
		}
		
		// Reset if a thinking state applied.
		thinkingStarted = false;

        // An empty next value advances to the following action. "terminate" or any other value
        // schedules nothing, so the hand stops here. getNext must not return null.
        if (terminate.compareTo("") == 0) {
			// Run the next action.
			actionIndex += 1;
            scheduleStep(actionDelay);
        }
		else if (terminate.compareTo("terminate") == 0) {
			// Hand complete
		}
	}
	
	public void startHand() {
		// Setup for hand processing.
		new StepTask().run();
	}

	// Find the best choice for the current action.
	private Option findBestOption() {
		// An option whose feedback is "Best" wins outright. Otherwise the non-"Hidden" option with
		// the most points wins, and ties keep the first. The result is null when options is null
		// or none qualify.
		Action action = gameModel.actionSet.actions().get(actionIndex);
		Option bestOption = null;
		int bestPoints = -1;

		// Check for "Best" decision.
		if (action.options() != null) {
			for (Option option : action.options()) {
				if (option.feedback.compareTo("Best") == 0) {
					bestOption = option;
					break;
				}
			}

			// If not found then find the option with the highest points.
			if (bestOption == null) {
				for (Option option : action.options()) {
					if (option.title.compareTo("Hidden") != 0) {       // Skip hidden options

						// Update the best option for this action.
						if (option.points > bestPoints) {
							bestPoints = option.points;
							bestOption = option;
						}
					}
				}
			}
		}

		return bestOption;
	}

	// The delegate method for ChoiceViewDelegate
	public void choiceSelected(int idx) {
		choiceSelected(idx, false);
	}

	// The delegate method for ChoiceViewDelegate
	public void secondToLastChoiceSelected(int idx) {
		choiceSelected(idx, true);
	}

	// Handles the selected choice.
	public void choiceSelected(int idx, boolean secondToLast) {
		Action action = actionIndex < gameModel.actionSet.actions().size() ? (Action) gameModel.actionSet.actions().get(actionIndex) : null;
		List<Option> options = (action != null) ? action.options() : null;
		
		if (options != null) {
			Option option = options.get(idx);

			// Get the best choice for the action.
			Option bestOption = findBestOption();

			// Comparison is by reference. In practice mode a non-best pick is disabled, so that
			// button cannot be picked again.
			if (handMode == HandEntry.HandMode.HAND_PRACTICE_MODE && option != bestOption) {
				gameView.choiceView.disableButton(option.title);
			}
			
			// Check to see if the options are hidden, if so then just play the action, no feedback shown.
			int hiddenCount = 0;
			for (Option testOption : options) {
				if (testOption.title.compareTo("Hidden") == 0) {
					hiddenCount += 1;
				}
			}
			
			// With exactly one "Hidden" option and neither analysis nor note, the choice is played
			// straight away. thinkingStarted is set first so applyAction posts at once instead of
			// starting a thinking pass.
			if (hiddenCount == 1 && action.analysis.compareTo("") == 0 && (option.note == null || option.note.compareTo("") == 0)) {
				// Just play the action, no other feedback.
				gameView.choiceView.animateOut();

				// Apply the action.
				thinkingStarted = true;
				applyAction(option.action);
				pendingAction = option.action;

 				// The choice is fully handled here, so the next choice starts fresh.
 				choiceMade = false;
			}
			else {
				// First time only award points.
				int points = option.points;
				// Points count only for the first selection on a choice. Later picks get -1, so no
				// score is added and no coins are shown.
				if (!choiceMade) {
					choiceMade = true;
				}
				else {
					points = -1;
				}

				// Update the level view.
				if (pack != null) {
					gameView.scoreView.setLevelScore(pack.getCurrentScore());
				}

				pendingAction = option.action;
				String analysis = action.analysis;
				String note = option.note;

				// Create the feedback view for the choice.
				feedbackView = new FeedbackView(null, BaseView.scale(gameView.width / 2 - feedbackWidth / 2), BaseView.scale(gameView.height / 2 - feedbackHeight / 2), BaseView.scale(feedbackWidth), BaseView.scale(feedbackHeight),
					BaseView.scale(gameView.width), BaseView.scale(gameView.height), this, true);

				feedbackView.setFeedback(option.feedback);
				feedbackView.setPoints(points);
				feedbackView.setNote(note);
				feedbackView.setAnalysis(analysis);
				// If practice mode show icon showing correct/incorrect
				feedbackView.setBestChoice(handMode == HandEntry.HandMode.HAND_PRACTICE_MODE ? bestOption == option : true, secondToLast);

				// If we have a pack for this view and it's the best choice then play applause.
				boolean haveView = pack != null;
				// Every branch tags the view "selectedChoice". Applause plays only for "Best" with
				// a pack present and sounds enabled.
				if ((option.feedback.compareTo("Bad") == 0 && haveView) || (option.feedback.compareTo("Best") == 0 && haveView)) {
					if (option.feedback.compareTo("Best") == 0 && haveView) {
						if (SettingsDataSource.getSounds()) {
							applausePlayer = MediaPlayer.create(BaseView.getContext(), R.raw.applause);
							if (applausePlayer != null) {
								applausePlayer.setOnCompletionListener(MediaPlayer::release);
								applausePlayer.start();
							}
						}

						feedbackView.userInfo = "selectedChoice";
					}
					else {
						feedbackView.userInfo = "selectedChoice";
					}
				}
				else {
					feedbackView.userInfo = "selectedChoice";
				}

                // Set the feedback view to be skip if there is not feedback.
                feedbackViewSkip = false;
                if (analysis.compareTo("") == 0 && (note == null || note.compareTo("") == 0)) {
                    feedbackViewSkip = true;
                }

				// Skip the thinking state when the chosen action is applied.
				thinkingStarted = true;

				// Outside practice mode points are awarded with a coin animation.
				if (points > 0) {
					if (handMode == HandEntry.HandMode.HAND_PRACTICE_MODE) {
						// Update the score.
						gameView.scoreView.setScore(gameView.scoreView.score() + points);

						// Show the feedback view if there is feedback.
						if (!feedbackViewSkip) {
							// In practice mode the popup is shown only when there is analysis.
							// Otherwise the engine continues as though Done had been pressed.
							if (!feedbackView.getAnalysis().equals("")) {
								feedbackView.showInView(gameView.overlayView);
							}
							else {
								popupDonePressed(feedbackView);
							}
						}
						else {
							popupDonePressed(feedbackView);
						}
					}
					else {
						// The coin count follows the points: 1 gives a single coin, 2 a pair, 3 or
						// more a triple. animationEvent adds one point per event, and
						// animationComplete then continues to the feedback.
						AnimationView coinAnimation = new AnimationView(null, BaseView.scale(50), BaseView.scale(92),
								BaseView.scale(480), BaseView.scale(320), points > 2 ? AnimationView.AnimationType.TRIPLE_COINS :
								points > 1 ? AnimationView.AnimationType.PAIR_COINS : AnimationView.AnimationType.SINGLE_COIN, this);
						coinAnimation.setCenter(BaseView.scale(gameView.width / 2), BaseView.scale(gameView.height / 2));
						gameView.overlayView.addChild(coinAnimation);
					}
				}
				else {
					// Update the score.
					if (points > 0) {
						gameView.scoreView.setScore(gameView.scoreView.score() + points);
					}

					if (!feedbackViewSkip && !feedbackView.getAnalysis().equals("")) {
						feedbackView.showInView(gameView.overlayView);
					}
					else {
						popupDonePressed(feedbackView);
					}
				}
			}
		}
	}
	
	// The delegate method for PopupViewDelegate 
	public void popupDonePressed(PopupView sender) {
		// This dispatches on the userInfo tag set when the popup was made. Any exception here is
		// caught and dropped, and the hand then does not move on from this popup.
		try {
            if (sender.userInfo.compareTo("tryAgainChoice") == 0) {
                sender.removeFromView();
            }
            else if (sender.userInfo.compareTo("selectedChoice") == 0) {
                // We selected and option and we just showed the feedback for that options.
                // Tell them that we are continuing with the action for their best choice.

                // Close the choice view.
                gameView.choiceView.animateOut();

                // If there is a play selection then find it.
                Action action = gameModel.actionSet.actions().get(actionIndex);
                Option option;
                // playSelection names the option that is actually played. An index past the end
                // falls back to the best option.
                if (action.playSelection != null) {
                    int idx = action.playSelection;
                    List<Option> options = action.options();
                    option = idx < options.size() ? options.get(idx) : findBestOption();
                }
                else {
					option = findBestOption();
                }

                // Play the chosen action directly if it is the one to be played.
				if (pendingAction == option.action) {
                    applyAction(pendingAction);
                }
                else {
					// Tell the user which action is played instead.
					action = gameModel.actionSet.actions().get(actionIndex);
					Option bestOption = findBestOption();

					continueView = new ContinueView(null, BaseView.scale(gameView.width / 2 - feedbackWidth / 2), BaseView.scale(gameView.height / 2 - feedbackHeight / 2),
						BaseView.scale(feedbackWidth), BaseView.scale(feedbackHeight), BaseView.scale(gameView.width), BaseView.scale(gameView.height), this);

					// If it's not practice mode then we have to select one action or the other without
					// showing feedback.
					if (handMode != HandEntry.HandMode.HAND_PRACTICE_MODE) {
						continueView.setTitle("Continuing with Other Action");
						continueView.setChoice(option.title);
					}
					else {
						continueView.setTitle(String.format("The Best choice is: %s", bestOption.title));
						continueView.setChoicePractice(option.title);

						String note = option.note;
						// An option without a note shows the analysis alone.
						if (note != null && note.compareTo("") != 0) {
							continueView.setAnalysis(String.format("%s\n\n%s", note, action.analysis));
						}
						else {
							continueView.setAnalysis(action.analysis);
						}
					}

					// Keep track of what the user is doing.
					continueView.userInfo = "playedAction";

					// Show the dialog.
					continueView.showInView(gameView.overlayView);
                }

				// Store the current action.
				pendingAction = option.action;

				// Choice has been handled.
				choiceMade = false;
            }
			else if (sender.userInfo.compareTo("playedAction") == 0) {
				// The choice has been played, apply the next action.
				if (pendingAction != null) {
					applyAction(pendingAction);
				}

				// Choice has been handled.
				choiceMade = false;
			}
			else if (sender.userInfo.compareTo("completedHand") == 0) {
				choiceMade = false;
			}
			else if (sender.userInfo.compareTo("prelude") == 0) {
				startAnte();
				choiceMade = false;
			}
		}
		catch (Exception exception) {

		}
	}
	
	// The delegate method for PopupViewDelegate 
	public void popupChallengePressed(PopupView sender) {
        // The challenge action is always invoked with null.
        challengeAction.run(null);
    }

	public void animationLoaded(AnimationView sender) {
		sender.start();
	}
	
	public void animationEvent(AnimationView sender) {
		// Increase the score by one point.
		gameView.scoreView.setScore(gameView.scoreView.score() + 1);
	}
	
	public void animationComplete(AnimationView sender) {
		// Remove the coins.
		gameView.overlayView.removeChild(sender);
		
		// Fire off the feedback view.
		if (feedbackViewSkip) {
			// After the coins, this continues the same way as the practice-mode path in
			// choiceSelected.
			popupDonePressed(feedbackView);
		}
		else {
			feedbackView.showInView(gameView.overlayView);
		}
	}

	public interface GameEngineDelegate {
		void gameCompleted(GameEngine engine);

		void gameFailed(GameEngine engine);
	}

	// Game action steps
	static final class GameStep {
		public static final int STEP_INIT = 1;
		public static final int STEP_SETUP = 2;
		public static final int STEP_PRELUDE = 3;
		public static final int STEP_ANTE = 4;
		public static final int STEP_BLINDS = 5;
		public static final int STEP_DEAL = 6;
		public static final int STEP_ACTIONS = 7;
		public static final int STEP_DONE = 8;

		private static final int[] STEP_VALUES = {STEP_INIT, STEP_SETUP, STEP_PRELUDE, STEP_ANTE, STEP_BLINDS, STEP_DEAL, STEP_ACTIONS, STEP_DONE};
		public static int[] stepValues() {
			return STEP_VALUES.clone();
		}
	}   

	GameView gameView;
	GameModel gameModel;
	Timer timer;

	int step;
	int stepCount;
	int actionIndex;
	Action pendingAction;
    int dealerPosition;
    boolean streetCollected;

	/* Used for displaying feedback. */
	public FeedbackView feedbackView;

	boolean feedbackViewSkip;

	/* Keep track of the hand mode. */
	HandEntry.HandMode handMode;

	// Sound effect for applause.
	MediaPlayer applausePlayer;
	
	/* Feedback view width/height */
	final int feedbackWidth = 362;
	final int feedbackHeight = 244;
	
	/* True if a choice has been made. */
	boolean choiceMade;
	
	/* True if first thinking step started. */
	boolean thinkingStarted;

	/* Pack object. A pack is made up of hands. */
	PackModel pack;
	
	/* Current hand number being played */
	public Integer handNumber = 0;
	
	/* Button text */
	public List<String> buttons;

	/* Current bet; used during betting round. */
    int currentBet;
    
    /* The number of players in the hand */
	int playerCount;
    
    /* The delay before action is played. */
    float actionDelay;

    /* The delay before thinking action is executed. */
    float thinkingDelay;
	
	/* Continue view shown when changing actions. */
	ContinueView continueView;
	
	/* Challenge action */
	private Invokable challengeAction;
}
