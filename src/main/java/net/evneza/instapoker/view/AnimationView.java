/*
 * Plays a short "+1", "+2" or "+3" reward animation: a label image rises and fades while one to
 * three coin images slide in from the right edge, pause, then spin away toward the lower left as
 * they fade out. The constructor builds every step up front as chains of CanvasAnimation objects
 * attached to the label, the coins and the view itself. It then hides and pauses the label and
 * coins until start() lets them run. Timers on the view report to an AnimationViewDelegate:
 * animationLoaded at the end of construction, animationEvent once per coin, and animationComplete
 * after the run that start() begins.
 */
package net.evneza.instapoker.view;

import android.graphics.BitmapFactory;

import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Utils;

public class AnimationView extends BaseView {
	/**
	 * Chooses the label image and how many coins are built: one, two or three.
	 */
	public static enum AnimationType {SINGLE_COIN, PAIR_COINS, TRIPLE_COINS};
	
	/**
	 * Decodes the three label images and the coin image into the shared BitmapImageView cache,
	 * replacing any entries already there, so later views find them cached instead of decoding
	 * during construction; getContext() must already be set through setContextAndScale.
	 */
	public static void initializeCoinAnimations () {
		  BitmapImageView.bitmapCache.put(R.drawable.plus_one, 
				  						  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.plus_one));
		  BitmapImageView.bitmapCache.put(R.drawable.plus_two, 
				  						  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.plus_two));
		  BitmapImageView.bitmapCache.put(R.drawable.plus_three, 
				  						  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.plus_three));
		  BitmapImageView.bitmapCache.put(R.drawable.coin, 
				  						  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.coin));
	 }
	
	/**
	 * Label image shown above the coins; its chain lasts 0.175 + 0.35 + 0.3 + 0.825 = 1.65.
	 */
	BitmapImageView mainCoin;
	/**
	 * One entry per coin, sized by the animation type; all of them are hidden and paused with
	 * mainCoin and unpaused together by start().
	 */
	BitmapImageView coins[];
	AnimationViewDelegate delegate;
	
	public AnimationView(final BaseView parent, int x, int y, int w, int h, AnimationType animationType, AnimationViewDelegate delegate) {
		super(parent, x, y , w, h);
		
		this.delegate = delegate;
		
		// Coin resting positions are laid out around this horizontal center.
		final int halfWidth = this.width/2;
		
		// Each animation chain runs its next animation once the current one finishes.
		switch (animationType) {
			 // One coin chain: reset at once, slide in for 0.175, hold for 1.3, fly out for 0.175,
			 // so the coin leaves at 1.475 and finishes at 1.65.
			 case SINGLE_COIN: {					
				mainCoin = new BitmapImageView(this, 0, 0, scale(110), scale(20), R.drawable.plus_one);
				
				coins = new BitmapImageView[1];
				// The body runs exactly once and indexes slot 0 directly.
				for (int i = 0; i <= 0; ++i) {
					coins[0] = new BitmapImageView(this, 0, 0, scale(38), scale(37), R.drawable.coin);
					final BitmapImageView coinView = coins[0];
					// The outermost step is written first and runs first; each anonymous class
					// body overrides animationFunction for the constructor call it closes, so the
					// innermost step (fade out, drift toward x 0 and two thirds down, rotate 180
					// degrees) runs last.
					coinView.animations.add(new CanvasAnimation (0,
						   			       		new CanvasAnimation (0.175f, new CanvasAnimation(1.3f, new CanvasAnimation(0.175f, null) { 
													@Override
													public boolean animationFunction() {
														coinView.setAlpha(Utils.lerp(1.0f, 0.0f, progress));
														coinView.setCenter(Utils.lerp(width / 2, 0, progress), 
																		   Utils.lerp(height / 2, height * 2 / 3, progress));
														coinView.rotation = Utils.lerp(0.0f, 180.0f, progress);
														return true;
													}
												}) {
													@Override
													public boolean animationFunction() { return true; }
												}) {
													@Override
													public boolean animationFunction() { 
														coinView.setAlpha(Utils.lerp(0.0f, 1.0f, progress));
														coinView.setCenter(Utils.lerp(width, width / 2, progress), height / 2);
														return true;
													}
												}) {
							   				 		@Override
							   				 		public boolean animationFunction() { 
							   				 			// Only on the step where progress is 1: the coin is
							   				 			// placed transparent at the right edge and unhidden,
							   				 			// ready for the fade-in slide.
							   				 			if (progress == 1f) {
								   				 			coinView.setAlpha(0);
								   				 			coinView.setCenter(width, height / 2); 
								   				 			coinView.setHidden(false);
								   				 		}
							   				 			return true; 
							   				 		}
												});
				}
				
				// Fires animationEvent once, after 1.4. It sits on this view, not on a coin, so
				// the pausing at the end of the constructor does not hold it back.
				animations.add(new CanvasAnimation (1.4f, null) {
								   				 	        @Override
								   				      		public boolean animationFunction() { 
								   				 	        	if (AnimationView.this.delegate != null && progress == 1) AnimationView.this.delegate.animationEvent(AnimationView.this); 
								   				      			return true; 
								   				      		}
                   		   						});
				
				break;
			}
			case PAIR_COINS: {
				mainCoin = new BitmapImageView(this, 0, 0, scale(110), scale(20), R.drawable.plus_two);
				
				coins = new BitmapImageView[2];
				for (int i = 0; i < 2; ++i) {
					coins[i] = new BitmapImageView(this, 0, 0, scale(38), scale(37), R.drawable.coin);
					final BitmapImageView coinView = coins[i];
					// Coin 0 rests half a coin left of center and coin 1 half a coin right; with a
					// view 200 wide and coins 38 wide, startX is 81 and 119.
					final int coinDirection = i == 0 ? -1 : 1;
					final int startX = halfWidth + (int)(coinDirection * coinView.width / 2f);
					
					// Coin i waits i * 0.025, slides in for 0.175, then holds for 1.125 + i *
					// 0.175, so coin 0 flies out at 1.3 and coin 1 at 0.025 + 0.175 + 1.3 = 1.5,
					// one after the other.
					coinView.animations.add(new CanvasAnimation(i * 0.025f, 
							   			       		new CanvasAnimation(0.175f,
							   			       				new CanvasAnimation(i * 0.175f + 1.125f,
							   							   		new CanvasAnimation(0.175f, 						   										                  						
														   		i == 0 ? new CanvasAnimation(0.175f, null) {
														   			// Extra 0.175 no-op step that only coin 0 gets,
														   			// ending its chain at 1.3 + 0.175 + 0.175 = 1.65;
														   			// coin 1 ends at 1.675.
														   			@Override
														   			public boolean animationFunction() { return true; }
														   		} : null) {
														   			@Override
														   			public boolean animationFunction() {
														   				coinView.setAlpha(Utils.lerp(1.0f, 0.0f, progress));
														   				coinView.setCenter(Utils.lerp(startX, 0, progress), 
																		   				   Utils.lerp(height / 2, height * 2 / 3, progress));
														   				coinView.rotation = Utils.lerp(0.0f, 180.0f, progress);
														   				return true;
														   			}
														   		}) {
														   			@Override
														   			public boolean animationFunction() { return true; }
														   		}) {
							   				 						@Override
							   				 						public boolean animationFunction() { 
							   				 							coinView.setAlpha(Utils.lerp(0.0f, 1.0f, progress));
							   				 							coinView.setCenter(Utils.lerp(width, startX, progress), height / 2);
							   				 							return true;
							   				 						}
							   				 					}) {
							   				 						@Override
							   				 						public boolean animationFunction() { 
							   				 							if (progress == 1.0f) {
								   				 							coinView.setAlpha(0);
								   				 							coinView.setCenter(width, height / 2);
								   				 							coinView.setHidden(false);								   				 						
							   				 							}
							   				 							return true; 
							   				 						}
							   				 					});
				}
				
				// Fires animationEvent twice, at 1.225 and at 1.225 + 0.175 = 1.4, one call per
				// coin.
				animations.add(new CanvasAnimation(1.225f,
												   		new CanvasAnimation(0.175f, null){
												   				@Override
												   				public boolean animationFunction() { 
									   				 	        	if (AnimationView.this.delegate != null && progress == 1) AnimationView.this.delegate.animationEvent(AnimationView.this);
								   	                   		   		return true; 
												   				}
												   			}) {
												   				@Override
												   				public boolean animationFunction() {
												   					if (AnimationView.this.delegate != null && progress == 1) AnimationView.this.delegate.animationEvent(AnimationView.this);
												   					return true; 
												   				}
												    });
				
				break;
			}
			case TRIPLE_COINS: {
				mainCoin = new BitmapImageView(this, 0, 0, scale(110), scale(20), R.drawable.plus_three);
				
				coins = new BitmapImageView[3];
				for (int i = 0; i < 3; ++i) {
					coins[i] = new BitmapImageView(this, 0, 0, scale(38), scale(37), R.drawable.coin);						
					final BitmapImageView coinView = coins[i];
					// For i = 0, 1 and 2 the coins rest one coin width left of center, at the
					// center, and one width right of it.
					final int startX = halfWidth + coinView.width * (i - 1);
					
					// A stagger of i * 0.025 and a hold of 0.95 + i * 0.175 send the coins out at
					// 1.125, 1.325 and 1.525.
					coinView.animations.add(new CanvasAnimation(i * 0.025f, 
							   			       		new CanvasAnimation(0.175f,
							   								 			 		new CanvasAnimation(0.95f + i * 0.175f,
														   						new CanvasAnimation(0.175f, 						   										                  						
																		   					i == 2 ? 
																		   						null :
																		   						new CanvasAnimation(0.175f, i == 1 ? 
																		   																		null : 
																		   																		new CanvasAnimation(0.175f, null) { 
																	   								 						// No-op padding after the fly-out: coin 0 gets two
																	   								 						// 0.175 steps, coin 1 gets one and coin 2 none, so
																	   								 						// the chains end at 1.65, 1.675 and 1.7.
																	   								 						@Override
																										   	public boolean animationFunction() { return true; }
																	   								 		}) {
																	   								 		@Override
																										   	public boolean animationFunction() { return true; }
																	   								 	}) {
														   						@Override
														   						public boolean animationFunction() {
														   							coinView.setAlpha(Utils.lerp(1.0f, 0.0f, progress));
														   							coinView.setCenter(Utils.lerp(startX, 0, progress), 
 																		   	   			   Utils.lerp(height / 2, height * 2 / 3, progress));
														   							coinView.rotation = Utils.lerp(0.0f, 180.0f, progress);
														   							return true;
														   						}
														   					}) {
														   						@Override
														   						public boolean animationFunction() {return true;}
														   					}) {
														   						@Override
														   						public boolean animationFunction() {
														   							coinView.setAlpha(Utils.lerp(0.0f, 1.0f, progress));
														   							coinView.setCenter(Utils.lerp(width, startX, progress), height / 2);
														   							return true;
														   						}
														   					}) {
														   						@Override
														   						public boolean animationFunction() {
														   							if (progress == 1) {
															   								coinView.setAlpha(0);
															   								coinView.setCenter(width, height / 2); 
															   								coinView.setHidden(false);								   				 						
														   								}
													   									return true;	
												   						}
												   					});
				}
				
				// Three animationEvent calls, at 1.05, 1.225 and 1.4, one per coin.
				animations.add(new CanvasAnimation(1.05f, 
						                           new CanvasAnimation(0.175f, 
		                   		   								 	   	   new CanvasAnimation(0.175f, null) { 
				   				 	        	   	   			@Override
			   				      					   			public boolean animationFunction() { 
								   				 	        			if (AnimationView.this.delegate != null && progress == 1) AnimationView.this.delegate.animationEvent(AnimationView.this); 
								   				      					return true; 
								   				      				}
		                   		   						}) {
                   		   									@Override
                   		   									public boolean animationFunction() { 
                   		   										if (AnimationView.this.delegate != null && progress == 1) AnimationView.this.delegate.animationEvent(AnimationView.this);
                   		   										return true; 
                   		   									}
                   		   								}) {
                   		   									@Override
                   		   									public boolean animationFunction() { 
                   		   										if (AnimationView.this.delegate != null && progress == 1) AnimationView.this.delegate.animationEvent(AnimationView.this);
                   		   										return true; 
                   		   									}
                   		   								});
				
				break;
			}
		}
		
		// The label waits 0.175 before resetting, fades in while rising for 0.35, holds for 0.3,
		// then fades out over 0.825.
		mainCoin.animations.add(new CanvasAnimation(0.175f, new CanvasAnimation(0.35f, 
																			 	new CanvasAnimation(0.3f, 
																			 						new CanvasAnimation(0.825f, null) {
																						   		 		@Override
																						   		 		public boolean animationFunction() {
																						   		 			mainCoin.setAlpha(Utils.lerp(1.0f, 0.0f, progress));
																						   		 			return true;
																						   		 		}
																									}) {
																									@Override
																									public boolean animationFunction() { return true; }
																							}) {
																							 @Override
																							 public boolean animationFunction() {
																								 mainCoin.setAlpha(Utils.lerp(0.0f, 1.0f, progress));
																								 // Rises from one label height below the middle to
																								 // one and a half heights above it; with a view
																								 // height of 100 and a label 20 tall, y goes from 70
																								 // to 20.
																								 mainCoin.setCenter(width / 2, Utils.lerp(height / 2 + mainCoin.height, height / 2 - mainCoin.height * 3/2, progress));
																								 return true;
																							 }
																						 }) {
																							 @Override
																					   		 public boolean animationFunction() { 
																							 	 if (progress == 1.0f) {
																							 		mainCoin.setAlpha(0);
																							 		mainCoin.setCenter(width / 2, height / 2 + mainCoin.height); 
																									mainCoin.setHidden(false);	
																							 	 }
																							 	 return true;
																							 }
																						 });
		
		// Label and coins stay invisible and frozen until start(); onAnimate skips paused views,
		// so their chains do not advance before then.
		mainCoin.setHidden(true);
		mainCoin.paused = true;
		
		for (BitmapImageView coinView : coins) {
			coinView.setHidden(true);
			coinView.paused = true;
		}
		
		// Callers must pass a non-null delegate; it is told here that the view is fully built,
		// before start() is called.
		this.delegate.animationLoaded(this);
	}
		
	/**
	 * Unpausing lets every chain built in the constructor begin on the next onAnimate pass.
	 */
	public void start() {
		mainCoin.paused = false;
		
		for (BitmapImageView coinView : coins) {
			coinView.paused = false;
		}
		
		// Reports completion after 1.65, the length of the label's chain and of the single-coin
		// chain.
		animations.add(new CanvasAnimation(1.65f, null) { 
            @Override
            public boolean animationFunction() { 
            	if (delegate != null && progress == 1) delegate.animationComplete(AnimationView.this);
            	return true; 
            }
		});
	}
	
	/**
	 * animationLoaded is called once from the constructor, animationEvent from the per-coin
	 * timers, and animationComplete from the timer that start() adds.
	 */
	public interface AnimationViewDelegate {
		void animationEvent (AnimationView animationView);
		void animationLoaded (AnimationView animationView);
		void animationComplete (AnimationView animationView);
	}
}
