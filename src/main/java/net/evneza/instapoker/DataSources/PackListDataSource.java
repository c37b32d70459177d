/*
 * Keeps the pack menu's state in memory and mirrors it into the SQLite pack and pack-hand tables.
 * That state is three static lists (purchased, not purchased, bonus) plus the pack and hand being
 * played, and every instance shares it. Loading runs on AsyncTasks that fetch the server pack
 * list, confirm store purchases with the server and save new or changed packs through
 * savePackToDB. loadPacksFromDB then rebuilds the lists in list order, and onPostExecute sets
 * packsLoaded and runs packsLoadedCallback. Play goes through gameCompete or
 * powerTrainHandComplete, which update scores, unlock the next hand by queue number or mark the
 * pack completed. Purchases start at purchaseCurrentPackAsyc, which feeds PurchaseCurrentPack.
 */
package net.evneza.instapoker.DataSources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.ApiController;
import net.evneza.instapoker.model.GsonReturnType;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackEntry;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.model.billing.PurchasableItem;
import net.evneza.instapoker.model.billing.PurchasedItem;
import net.evneza.instapoker.utils.InAppPurchaseService;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.utils.Utils;
import net.evneza.instapoker.view.PackMenuLoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;

public class PackListDataSource extends DataSource {
	
	/**
	 * Log tag, the simple class name with an "IP-" prefix.
	 */
	public static final String TAG = "IP-" + PackListDataSource.class.getSimpleName();
	
	/**
	 * Hand the player is on; gameCompete and powerTrainHandComplete move it to the newly unlocked
	 * entry after each hand.
	 */
	static HandMenuEntry currentHandEntry = null;
	/**
	 * Hand entries of the current pack in queue order; the code indexes it by the pack's
	 * games-played count, so entry n is the hand with queue number n.
	 */
	static List<HandMenuEntry> currentHandEntries = new ArrayList<HandMenuEntry>();
	/**
	 * Pack being played; handComplete, gameCompete, powerTrainHandComplete and resetPack read it
	 * without a null check, so it must be set before any of them runs.
	 */
	static PackModel currentPackEntry = null;
	/**
	 * Set by loadPacksFromDB for an unpurchased pack whose type is none of free, in-app, bonus or
	 * bundle; if several rows qualify, the last one in list order wins.
	 */
	static PackModel powerTrainPack = null;
	static int currentPackIndex = 0;

	/**
	 * loadPacksFromDB replaces these references instead of clearing them, so code that kept an
	 * earlier list reference goes on seeing the old contents.
	 */
	protected static List<PackModel> purchasedPacks = Collections.synchronizedList(new ArrayList<PackModel>());
	protected static List<PackModel> nonPurchasedPacks = Collections.synchronizedList(new ArrayList<PackModel>());
	protected static List<PackModel> bonusPacks = Collections.synchronizedList(new ArrayList<PackModel>());
	
	/**
	 * Starts as LOADING; the two loading tasks in this class set it to LOADED from onPostExecute
	 * on the UI thread.
	 */
	public static loadingStatus packsLoaded = loadingStatus.LOADING;
	/**
	 * One-shot listener: each loading task runs it once after setting packsLoaded and then sets it
	 * back to null.
	 */
	public static Runnable packsLoadedCallback = null;
	
	public enum loadingStatus {
		LOADED, LOADING, CONNECTION_ERROR
	}
	
	/**
	 * PREVIEW is requested for paid packs the user does not own and for version refreshes;
	 * FULL_PACK for free packs and for bonus purchases.
	 */
	public enum FetchType  {
		PREVIEW,
		FULL_PACK,
	}
	
	/**
	 * Slots of the four-element score arrays built by getScoresForPack and getScoresForHand. The
	 * indexes are declared 0 to 3 in declaration order, so ordinal() gives the same slot, which
	 * gameCompete relies on. MAX carries the bonus column for packs and the max score column for
	 * hands.
	 */
	public enum SCORE_LIST {
		BEST(0),
		CURRENT(1),
		FIRST(2),
		MAX(3);
		
		Integer index;
		
		SCORE_LIST(Integer i) {
			index = i;
		}
	}
	
	/**
	 * The hand entry is looked up by the games-played count read before
	 * currentPackEntry.handComplete runs. After that call the count is read again. If it is still
	 * below the number of hands, the entry at that position is marked not played. For example, if
	 * the call moves the count from 2 to 3 in a five-hand pack, entry 2 gets the total and entry 3
	 * opens.
	 */
	public static void handComplete(Integer total) {
		
		currentHandEntries.get(
				currentPackEntry.getNumberOfGamesPlayed()).completeHand(total);
		currentPackEntry.handComplete(total);

		if (currentPackEntry.getNumberOfGamesPlayed() < currentPackEntry.getNumberOfHands()) {
			currentHandEntries.get(currentPackEntry.getNumberOfGamesPlayed()).setState(
				PackHand.HandState.HAND_NOT_PLAYED);
		}
	}



    public static PackModel getPowerTrainPack() {
        return powerTrainPack;
    }

    public static void setPowerTrainPack(PackModel powerTrainPack) {
        PackListDataSource.powerTrainPack = powerTrainPack;
    }

	public static HandMenuEntry getCurrentHandEntry() {
		return currentHandEntry;
	}

	public static void setCurrentHandEntry(HandMenuEntry aCurrentHandEntry) {
		currentHandEntry = aCurrentHandEntry;
	}

	public static List<HandMenuEntry> getCurrentHandEntries() {
		return currentHandEntries;
	}

	/**
	 * The list given here is indexed by games-played count, so it must be in queue order.
	 */
	public static void setCurrentHandEntries(List<HandMenuEntry> aCurrentHandEntries) {
		currentHandEntries = aCurrentHandEntries;
	}

	public static PackModel getCurrentPackEntry() {
		return currentPackEntry;
	}

	public static void setCurrentPackEntry(PackModel aCurrentPackEntry) {
		currentPackEntry = aCurrentPackEntry;
	}
	
	public static List<PackModel> getPurchasedPacks() {
		return purchasedPacks;
	}

	/**
	 * The list is stored as given, without a synchronized wrapper.
	 */
	public static void setPurchasedPacks(List<PackModel> aPurchasedPacks) {
		purchasedPacks = aPurchasedPacks;
	}

	public static List<PackModel> getNonPurchasedPacks() {
		return nonPurchasedPacks;
	}

	public static void setNonPurchasedPacks(List<PackModel> aNonPurchasedPacks) {
		nonPurchasedPacks = aNonPurchasedPacks;
	}

	public static List<PackModel> getBonusPacks() {
		return bonusPacks;
	}

	public static void setBonusPacks(List<PackModel> aBonusPacks) {
		bonusPacks = aBonusPacks;
	}

	
	/**
	 * Looks in purchased, then bonus, then non-purchased packs and returns the position inside the
	 * list where the id matched, or null if no list holds it. Returning right after remove keeps
	 * iteration from continuing over the changed list. The index is per list: with purchased [A,
	 * B] and bonus [C], removing C returns 0, which fits addPackToBonusPacks for putting a pack
	 * back in the same place.
	 */
	public static Integer removePackFromCache(String packId) {
		
		Integer i = 0;
		for (PackModel pack : purchasedPacks) {
			if (pack.getId().equals(packId)) {
				purchasedPacks.remove(pack);
				return i;
			}
			i++;
		}
		
		i = 0;
		for (PackModel pack : bonusPacks) {
			if (pack.getId().equals(packId)) {
				bonusPacks.remove(pack);
				return i;
			}
			i++;
		}
		
				
		i = 0;
		for (PackModel pack : nonPurchasedPacks) {
			if (pack.getId().equals(packId)) {
				nonPurchasedPacks.remove(pack);
				return i;
			}
			i++;
		}
		
		return null;
	}
	
	/**
	 * A null index appends. Otherwise the index must lie between 0 and the list size, or List.add
	 * throws IndexOutOfBoundsException.
	 */
	public static void addPackToPurchasedPacks(Integer i, PackModel pack) {
		if (i == null) {
			purchasedPacks.add(pack);	
		} else {
			purchasedPacks.add(i, pack);
		}		
	}
	
	public static void addPackToBonusPacks(Integer i, PackModel pack) {
		if (i == null) {
			bonusPacks.add(pack);	
		} else {
			bonusPacks.add(i, pack);
		}		
	}
	
	public static void addPackToNonPurchasedPacks(Integer i, PackModel pack) {
		if (i == null) {
			nonPurchasedPacks.add(pack);	
		} else {
			nonPurchasedPacks.add(i, pack);
		}		
	}
	
	/**
	 * Builds a PackHandDataSource on InstaPokerActivity.instance so it can be called statically;
	 * that activity instance must already exist.
	 */
	public static PackHand getHand(String id) {
		PackHandDataSource ds = new PackHandDataSource(InstaPokerActivity.instance);
		return ds.getPackHandFromId(id);
	}

    /**
     * Score path of the power-train pack, and unlike gameCompete it accumulates per-hand scores.
     * In memory the pack's current score grows by handScore, best follows it upward, games played
     * goes up by one and the hand is marked completed. In the stored arrays both pack and hand
     * CURRENT add handScore and BEST is raised to CURRENT. FIRST takes handScore only while it is
     * still 0. Example: stored current 40, best 50, hand 20 gives current 60, best 60.
     */
    public void powerTrainHandComplete(Integer handScore) {

        currentPackEntry.setCurrentScore(currentPackEntry.getCurrentScore() + handScore);

        if (currentPackEntry.getCurrentScore() > currentPackEntry.getBestScore()) {
            currentPackEntry.setBestScore(currentPackEntry.getCurrentScore());
        }

        currentPackEntry.setNumberOfGamesPlayed(currentPackEntry.getNumberOfGamesPlayed() + 1);

        // On completion of hand score for that hand and pack and compare to best score update 
        // if needed
        currentHandEntry.setState(PackHand.HandState.HAND_COMPLETED);

        currentHandEntry.setScore(handScore);

        if (currentHandEntry.getScore() > currentHandEntry.getBestScore()) {
            currentHandEntry.setBestScore(handScore);
        }

        // getScoresForPack returns null when no row has this id, so the pack row must exist before
        // a hand is scored.
        Integer[] powerTrainScores = getScoresForPack(currentPackEntry.getId());
        powerTrainScores[SCORE_LIST.CURRENT.index] += handScore;

        if (powerTrainScores[SCORE_LIST.BEST.index] <
                powerTrainScores[SCORE_LIST.CURRENT.index]) {
            powerTrainScores[SCORE_LIST.BEST.index] = powerTrainScores[SCORE_LIST.CURRENT.index];
        }

        // Zero doubles as "not yet recorded", so a real first score of 0 is replaced by the next
        // hand's score.
        if (powerTrainScores[SCORE_LIST.FIRST.index] == 0) {
            powerTrainScores[SCORE_LIST.FIRST.index] = handScore;
        }

        setScoresForPack(currentPackEntry.getId(), powerTrainScores);

        // also update high scores of hand
        Integer[] handScores = getScoresForHand(currentHandEntry.getHandId());
        handScores[SCORE_LIST.CURRENT.index] += handScore;

        if (handScores[SCORE_LIST.BEST.index] <
                handScores[SCORE_LIST.CURRENT.index]) {
            handScores[SCORE_LIST.BEST.index] = handScores[SCORE_LIST.CURRENT.index];
        }

        if (handScores[SCORE_LIST.FIRST.index] == 0) {
            handScores[SCORE_LIST.FIRST.index] = handScore;
        }

        setScoresForHand(currentHandEntry.getHandId(), handScores);

        // Update on DB level state of current pack, hand to completed, new scores, and next hand to unlocked
        // update score/state for pack
        SQLiteDatabase db = openWriteableDatabse();

        ContentValues values = new ContentValues();
        // Persisting the games-played count lets the pack resume at the right hand after a
        // restart.
        values.put(context.getString(R.string.database_pack_column_number_of_games_played),
                currentPackEntry.getNumberOfGamesPlayed());

        db.update(tableName,
                values,
                context.getString(R.string.database_pack_column_id) + " =? ",
                new String[]{currentPackEntry.getId()});

        // update score/state for hand
        ContentValues valuesHand = new ContentValues();
        valuesHand.put(context.getString(R.string.database_pack_hand_column_state),
                PackHand.HandState.HAND_COMPLETED.ordinal());

        db.update(context.getString(R.string.database_pack_hand_table_name),
                valuesHand,
                context.getString(R.string.database_pack_hand_column_id) + " =? ",
                new String[]{currentHandEntry.getHandId()});

        // update next hand - only unlock if it's not the last hand
        String[] handColumns = {context.getString(R.string.database_pack_hand_column_state),
                context.getString(R.string.database_pack_hand_column_id)};

        // Queue numbers start at 0 (resetPack unlocks queue "0"), so after three hands the count
        // is 3 and selects the fourth hand. When the count reaches the number of hands, nothing is
        // unlocked and the pack is marked completed instead.
        if (currentPackEntry.getNumberOfGamesPlayed() < currentPackEntry.getNumberOfHands()) {

            Cursor cursor = db.query(
                    context.getString(R.string.database_pack_hand_table_name),
                    handColumns,
                    context.getString(R.string.database_pack_hand_column_pack_id) + " =? AND " +
                            context.getString(R.string.database_pack_hand_column_number_in_queue) + " =?",
                    new String[]{currentPackEntry.getId(), currentPackEntry.getNumberOfGamesPlayed().toString()},
                    null,
                    null,
                    null
            );

            // A hand row with this pack id and queue number has to exist, since the first row is
            // read without a count check.
            cursor.moveToFirst();
            String nextHandId = cursor.getString(
                    cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_id)));
            valuesHand = new ContentValues();
            valuesHand.put(context.getString(R.string.database_pack_hand_column_state),
                    PackHand.HandState.HAND_NOT_PLAYED.ordinal());

            db.update(context.getString(R.string.database_pack_hand_table_name),
                    valuesHand,
                    context.getString(R.string.database_pack_hand_column_id) + " =? ",
                    new String[]{nextHandId});

            // Moves the current hand to the unlocked entry so the next game plays it; the list
            // entry is the same index the database just unlocked.
            currentHandEntry = currentHandEntries.get(currentPackEntry.getNumberOfGamesPlayed());
            currentHandEntry.setState(PackHand.HandState.HAND_NOT_PLAYED);
            currentHandEntries.get(currentPackEntry.getNumberOfGamesPlayed()).setState(
                    PackHand.HandState.HAND_NOT_PLAYED
            );

        } else {
            // Only the stored pack state changes here; the cached pack lists keep their previous
            // state until they are reloaded.
            PackDataSource packDataSource = new PackDataSource(context);
            packDataSource.setPackState(currentPackEntry.getId(), PackModel.PackState.PACK_COMPLETED);
        }

        db.close();
    }

    /**
     * States are stored as enum ordinals, so the filter compares against the ordinal as text;
     * reordering PackModel.PackState would change what stored rows mean. Every matching row
     * becomes a PackModel in query order.
     */
    public List<PackModel> getCompletedPackEntries() {
		
		List<PackModel> completedPacks = new ArrayList<PackModel>();
    	
    	SQLiteDatabase db = openReadableDatabse();
    	
    	Cursor cursor = db.query(
				tableName, 
				null,
				context.getString(R.string.database_pack_column_state) + " =?" ,
				new String[] {String.valueOf(PackModel.PackState.PACK_COMPLETED.ordinal())}, 
				null, 
				null, 
				null
		);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			
			PackModel pack = PackModel.fromCursor(cursor);
			completedPacks.add(pack);
			
			cursor.moveToNext();
		}
		cursor.close();
        db.close();
		return completedPacks;
	}
    
    /**
     * Rereads the current pack's row by id, so the result reflects persisted scores and state
     * rather than the cached object. It returns null when the row is missing, and a failing query
     * is logged.
     */
    public PackModel getPackModelExcludingHands() {
	    
    	PackModel packEntry = null;
    	
    	SQLiteDatabase db = openReadableDatabse();
		
		Cursor cursor = null;
		try {
	    	
			String query = context.getString(R.string.database_pack_column_id) + "=?";
	    	
	    	cursor = db.query(
	    			tableName, 
	    			null, 
	    			query,
	    			new String[] {currentPackEntry.getId()},
	    			null,
	    			null,
	    			null
	    	);
    		
    	} catch (Exception ex) {
    		Log.e(TAG, "Could not find pack table in database " + ex.toString());
    	}
    	
    	if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			packEntry = PackModel.fromCursor(cursor);
	        close(db);
    	} else {
	        close(db);
    	}
    	
    	return packEntry;
	}
    
    /**
     * Finds the pack id for the web name, then deletes its hand rows before the pack row, so no
     * hands are left pointing at a removed pack. A row with this web name has to exist, as the
     * first cursor row is read unchecked.
     */
    public void removePackByWebName(String webName) {
    	
    	SQLiteDatabase db = openWriteableDatabse();
		
		String[] columns = {context.getString(R.string.database_pack_column_id)};
		
		String query = context.getString(R.string.database_pack_column_web_name) + " =? ";
		Cursor cursor = db.query(
				tableName, 
				columns,
				query,
				new String[] {webName}, 
				null, 
				null, 
				null);
		
		cursor.moveToFirst();
		
		String id = cursor.getString(
				cursor.getColumnIndex(context.getString(R.string.database_pack_column_id)));
		
		db.delete(context.getString(R.string.database_pack_hand_table_name),
				context.getString(R.string.database_pack_hand_column_pack_id) + " =?",
				new String[] {id});

		db.delete(tableName,
				context.getString(R.string.database_pack_column_id) + " =?",
				new String[] {id});
		
		db.close();
    }
	
	/**
	 * Counts completed packs straight from the table, so it covers every stored pack whatever list
	 * it sits in.
	 */
	public Integer getCountOfCompletedPacksFromDatabase() {
		
		SQLiteDatabase db = openReadableDatabse();
		Long nbCompletedPacks = DatabaseUtils.queryNumEntries(db, tableName,
				 context.getString(R.string.database_pack_column_state) + " =? ",
				 new String[] {String.valueOf(PackModel.PackState.PACK_COMPLETED.ordinal())});    		
        db.close();
        
        return nbCompletedPacks.intValue();
	}
	
	/**
	 * Counts only packs in the cached purchased list. An exception while iterating is swallowed,
	 * and the count reached so far is returned.
	 */
	public Integer getCountOfCompletedPacks() {
		
		Integer count = 0;
		
		try {
			for (PackModel pack : purchasedPacks) {
				count = (pack.getState() == PackModel.PackState.PACK_COMPLETED) ? count + 1 : count;
			}
		} catch (Exception ex) {
		}
		
		return count;
	}
	
	/**
	 * Has a side effect: when the check passes the price is deducted at once. Coins must be
	 * strictly greater than the price, so 100 coins against a price of 100 returns false and
	 * deducts nothing.
	 */
	public boolean canPurchaseBonusPack(int price) {
		
		boolean canPurchase = false;
		
		ScoreDataSource ds = new ScoreDataSource(context);
		Integer coins = ds.getAvaliableCoins();
		
		if (coins > price) {
			ds.subtractCoins(price);
			canPurchase = true;
		}
		
		return canPurchase;
	}
	
	/**
	 * Reads the four score columns of one pack row into an array laid out by SCORE_LIST. The best
	 * score goes to slot 0, current to 1, first to 2 and the bonus column to 3. It returns null
	 * when no row has this id.
	 */
	public Integer[] getScoresForPack(String packId) {
		
		SQLiteDatabase db = openWriteableDatabse();
		
		Integer[] scores = new Integer[4];
		
		String[] columns = {
				InstaPokerActivity.instance.getString(R.string.database_pack_column_best_score),
				InstaPokerActivity.instance.getString(R.string.database_pack_column_first_score),				
				InstaPokerActivity.instance.getString(R.string.database_pack_column_score),				
				InstaPokerActivity.instance.getString(R.string.database_pack_column_bonus),
		};
		
		Cursor cursor = db.query(tableName, columns, 
				InstaPokerActivity.instance.getString(R.string.database_pack_column_id) + " =? ", 
				new String[] {packId}, null, null, null);
		
		if (cursor != null) {
			int count = cursor.getCount();
			
			if (count > 0) {
				
				cursor.moveToFirst();
				
				scores[SCORE_LIST.BEST.index] = cursor.getInt(
					cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_best_score)));
				scores[SCORE_LIST.FIRST.index] = cursor.getInt(
					cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_first_score)));
				scores[SCORE_LIST.CURRENT.index] = cursor.getInt(
					cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_score)));				
				scores[SCORE_LIST.MAX.index] = cursor.getInt(
					cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_bonus)));
				
				db.close();				
				return scores;
				
			} else {
				db.close();
				return null;
			}
		}
		
		db.close();
		return null;
	}
	
	/**
	 * Overwrites all four columns from the array, so callers read with getScoresForPack, change
	 * slots and write the whole array back.
	 */
	public void setScoresForPack(String packId, Integer[] scores) {
		
		SQLiteDatabase db = openWriteableDatabse();
		
		ContentValues values = new ContentValues();
		values.put(InstaPokerActivity.instance.getString(R.string.database_pack_column_best_score),
				scores[SCORE_LIST.BEST.index]);
		values.put(InstaPokerActivity.instance.getString(R.string.database_pack_column_score),
				scores[SCORE_LIST.CURRENT.index]);
		values.put(InstaPokerActivity.instance.getString(R.string.database_pack_column_bonus),
				scores[SCORE_LIST.MAX.index]);
		values.put(InstaPokerActivity.instance.getString(R.string.database_pack_column_first_score),
				scores[SCORE_LIST.FIRST.index]);
		
		db.update(tableName, values, 
				InstaPokerActivity.instance.getString(R.string.database_pack_column_id) + "=?",
				new String[] {packId});
		
		db.close();
	}
	
	/**
	 * Same layout as getScoresForPack but over the hand table, with the max score column in the
	 * MAX slot; null when the hand id has no row.
	 */
	public Integer[] getScoresForHand(String handId) {
		
		SQLiteDatabase db = openWriteableDatabse();
		
		Integer[] scores = new Integer[4];
		
		String[] columns = {
				InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score),
				InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score),
				InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_first_score),
				InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score),
		};
		
		Cursor cursor = db.query(
				InstaPokerActivity.instance.getString(R.string.database_pack_hand_table_name), 
				columns, 
				InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_id) + " =? ", 
				new String[] {handId}, null, null, null);
		
		if (cursor != null) {
			int count = cursor.getCount();
			
			if (count > 0) {
				
				cursor.moveToFirst();
				
				scores[SCORE_LIST.BEST.index] = cursor.getInt(
					cursor.getColumnIndex(
							InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score)));
				scores[SCORE_LIST.FIRST.index] = cursor.getInt(
					cursor.getColumnIndex(
							InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_first_score)));
				scores[SCORE_LIST.CURRENT.index] = cursor.getInt(
					cursor.getColumnIndex(
							InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score)));				
				scores[SCORE_LIST.MAX.index] = cursor.getInt(
					cursor.getColumnIndex(
							InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score)));
				
				db.close();
				return scores;
			} else {
				db.close();
				return null;
			}
		}
		
		db.close();
		return null;
	}
	
	/**
	 * Writes every slot back to the hand row, so the array must hold all four SCORE_LIST slots.
	 */
	public void setScoresForHand(String handId, Integer[] scores) {
		
		SQLiteDatabase db = openWriteableDatabse();
		
		ContentValues values = new ContentValues();
		values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score),
				scores[SCORE_LIST.BEST.index]);
		values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score),
				scores[SCORE_LIST.CURRENT.index]);
		values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score),
				scores[SCORE_LIST.MAX.index]);
		values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_first_score),
				scores[SCORE_LIST.FIRST.index]);
		
		db.update(InstaPokerActivity.instance.getString(R.string.database_pack_hand_table_name), 
				values, 
				InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_id) + "=?",
				new String[] {handId});
		
		db.close();
	}
		

	/**
	 * Score path of ordinary packs. The pack's stored CURRENT accumulates across hands, while the
	 * hand's stored CURRENT is replaced by this game's total. FIRST is left alone until the last
	 * hand, when the pack's FIRST is filled from the pack's whole running score. Example with
	 * stored current 0 and games of 10, 20 and 30: pack CURRENT goes 10, 30, 60, and on completion
	 * FIRST becomes 60 if it was still 0.
	 */
	public void gameCompete(Integer total) {

		// On completion of hand score for that hand and pack and compare to best score update 
		// if needed
		currentPackEntry.setCurrentScore(currentPackEntry.getCurrentScore() + total);

		if (currentPackEntry.getCurrentScore() > currentPackEntry.getBestScore()) {
			currentPackEntry.setBestScore(currentPackEntry.getCurrentScore());
		}

		currentPackEntry.setNumberOfGamesPlayed(currentPackEntry.getNumberOfGamesPlayed() + 1);
		currentHandEntry.setState(PackHand.HandState.HAND_COMPLETED);
		currentHandEntry.setScore(total);
		
		if (currentHandEntry.getScore() > currentHandEntry.getBestScore()) {
			currentHandEntry.setBestScore(total);
		}
	
		// update high scores of pack
		Integer[] scores = getScoresForPack(currentPackEntry.getId());
		// The stored running total is kept apart from the in-memory current score updated above,
		// and BEST follows the stored value.
		scores[SCORE_LIST.CURRENT.index] += total;
		
		if (scores[SCORE_LIST.BEST.index] < scores[SCORE_LIST.CURRENT.index]) {
			scores[SCORE_LIST.BEST.index] = scores[SCORE_LIST.CURRENT.index];
		}

		setScoresForPack(currentPackEntry.getId(), scores);

		// also update high scores of hand
		Integer[] scoresHand = getScoresForHand(currentHandEntry.getHandId());
		// Assigned, not added: a hand's stored CURRENT is the score of its latest play, and BEST
		// keeps the highest of them.
		scoresHand[SCORE_LIST.CURRENT.index] = total;
		
		if (scoresHand[SCORE_LIST.BEST.index] < scoresHand[SCORE_LIST.CURRENT.index]) {
			scoresHand[SCORE_LIST.BEST.index] = scoresHand[SCORE_LIST.CURRENT.index];
		}
		
		setScoresForHand(currentHandEntry.getHandId(), scoresHand);
		
		// Update on DB level state of current pack, hand to completed, new scores, and next hand to unlocked
		// update score/state for pack
		SQLiteDatabase db = openWriteableDatabse();

		ContentValues values = new ContentValues();
		values.put(context.getString(R.string.database_pack_column_number_of_games_played), 
				currentPackEntry.getNumberOfGamesPlayed());
		
		db.update(tableName, 
				values, 
				context.getString(R.string.database_pack_column_id) + " =? ", 
				new String[] {currentPackEntry.getId()});

		// update score/state for hand
		ContentValues valuesHand = new ContentValues();
		valuesHand.put(context.getString(R.string.database_pack_hand_column_state), 
				PackHand.HandState.HAND_COMPLETED.ordinal());

		db.update(
				context.getString(R.string.database_pack_hand_table_name), 
				valuesHand, 
				context.getString(R.string.database_pack_hand_column_id) + " =? ", 
				new String[] {currentHandEntry.getHandId()});

		// update next hand - only unlock if it's not the last hand
		String[] columns = {
				context.getString(R.string.database_pack_hand_column_state), 
				context.getString(R.string.database_pack_hand_column_id)};

		Log.v(TAG, "currentPackEntry.getNumberOfGamesPlayed() = " + currentPackEntry.getNumberOfGamesPlayed());
		Log.v(TAG, "currentPackEntry.getNumberOfHandsTotal() = " + currentPackEntry.getNumberOfHands());
		
		// Same unlock rule as powerTrainHandComplete: the next hand is the one whose queue number
		// equals the new games-played count.
		if (currentPackEntry.getNumberOfGamesPlayed() < currentPackEntry.getNumberOfHands()) {
			Cursor cursor = db.query(
					context.getString(R.string.database_pack_hand_table_name), 
					columns, 
					context.getString(R.string.database_pack_hand_column_pack_id) + " =? AND " +
							context.getString(R.string.database_pack_hand_column_number_in_queue) + " =?", 
					new String[] {currentPackEntry.getId(), currentPackEntry.getNumberOfGamesPlayed().toString()}, 
					null, 
					null, 
					null
			);

			cursor.moveToFirst();
			String id = cursor.getString(
					cursor.getColumnIndex(context.getString(R.string.database_pack_hand_column_id)));
			valuesHand = new ContentValues();
			valuesHand.put(context.getString(R.string.database_pack_hand_column_state), 
					PackHand.HandState.HAND_NOT_PLAYED.ordinal());

			db.update(
					context.getString(R.string.database_pack_hand_table_name), 
					valuesHand, 
					context.getString(R.string.database_pack_hand_column_id) + " =? ", 
					new String[] {id});			

			currentHandEntry = currentHandEntries.get(currentPackEntry.getNumberOfGamesPlayed());
			currentHandEntry.setState(PackHand.HandState.HAND_NOT_PLAYED);
			currentHandEntries.get(currentPackEntry.getNumberOfGamesPlayed()).setState(PackHand.HandState.HAND_NOT_PLAYED);

		} else {

			// skip showing the twitter series if we've already shown it once
			Integer twitterShown = SettingsDataSource.getTwitterShown();
			// Zero means the twitter series has not been shown, so the flag to show it is raised
			// once the first pack is finished.
			if (twitterShown == 0) {
				SettingsDataSource.setTwitterShouldShow(true);
			}

			currentPackEntry.setState(PackModel.PackState.PACK_COMPLETED);
			
            // Matched by id rather than by reference, so the cached entry is updated whether or
            // not it is the same object as currentPackEntry; the menu then shows the pack
            // completed without a reload.
            for (PackModel pack : purchasedPacks) {
				if (pack.getId().equals(currentPackEntry.getId())) {
					pack.setState(PackModel.PackState.PACK_COMPLETED);
				}
            }
            
            // update db
    		PackDataSource packDataSource = new PackDataSource(context);
            packDataSource.setPackState(currentPackEntry.getId(), PackModel.PackState.PACK_COMPLETED);

    		// Besides the state, this clears the new-pack flag so a finished pack is no longer
    		// marked new.
    		values = new ContentValues();
    		values.put(context.getString(R.string.database_pack_column_new_pack), 0);
    		values.put(context.getString(R.string.database_pack_column_state), currentPackEntry.getState().ordinal());

    		db.update(tableName, 
    				values, 
    				context.getString(R.string.database_pack_column_id) + " =? ", 
    				new String[] {currentPackEntry.getId()});
    		
    		// Read back after setScoresForPack above, so CURRENT already includes this last hand.
    		Integer[] completedPackScores = getScoresForPack(currentPackEntry.getId());
    		
    		if (completedPackScores[SCORE_LIST.FIRST.ordinal()] == 0) {
    			completedPackScores[SCORE_LIST.FIRST.ordinal()] =
    					completedPackScores[SCORE_LIST.CURRENT.ordinal()];
    		}
    		
    		setScoresForPack(currentPackEntry.getId(), completedPackScores);
		}

		db.close();
		
		// update score
		ScoreDataSource dataSource = new ScoreDataSource(context);
        dataSource.updateScore();
	}
	
	/**
	 * Zeroes the pack's current score and games played in memory and in the pack row. Best and
	 * first scores are left untouched, so records survive a reset. Which cached list also gets
	 * updated depends on the purchased flag first and then on type. Purchased packs are searched
	 * in purchasedPacks and go back to not played. Unpurchased in-app packs are searched in
	 * nonPurchasedPacks, and any other type in bonusPacks.
	 */
	public void resetPack() {
		
		currentPackEntry.setCurrentScore(0);
		currentPackEntry.setNumberOfGamesPlayed(0);
		
		if (currentPackEntry.getPurchased() == 1) {
			for (PackModel pack : purchasedPacks) {
				if (pack.getId().equals(currentPackEntry.getId())) {
					pack.setCurrentScore(0);
					pack.setNumberOfGamesPlayed(0);
					pack.setState(PackModel.PackState.PACK_NOT_PLAYED);
				}
			}
		} else {
			if (currentPackEntry.getPackType() == PackModel.PackType.PACK_INAPP) {
				for (PackModel pack : nonPurchasedPacks) {
					if (pack.getId().equals(currentPackEntry.getId())) {
						pack.setCurrentScore(0);
						pack.setNumberOfGamesPlayed(0);
					}
				}				
			} else {
				for (PackModel pack : bonusPacks) {
					if (pack.getId().equals(currentPackEntry.getId())) {
						pack.setCurrentScore(0);
						pack.setNumberOfGamesPlayed(0);
					}
				}
			}
		}
		
		// Every hand is locked with score 0, then the entry at index 0 is opened;
		// currentHandEntries must hold at least one entry or get(0) throws.
		for (HandMenuEntry entry : currentHandEntries) {
			entry.setScore(0);
			entry.setState(PackHand.HandState.HAND_LOCKED);
		}
		
		currentHandEntries.get(0).setState(PackHand.HandState.HAND_NOT_PLAYED);		
		SQLiteDatabase db = openWriteableDatabse();

		ContentValues valuesPack  = new ContentValues();
		valuesPack.put(context.getString(R.string.database_pack_column_number_of_games_played), 0);
		valuesPack.put(context.getString(R.string.database_pack_column_score), 0);
			
		db.update(tableName, 
				valuesPack, 
				context.getString(R.string.database_pack_column_id) + " =? ", 
				new String[] {currentPackEntry.getId()});
		
		ContentValues values = new ContentValues();
		values.put(context.getString(R.string.database_pack_hand_column_score), 0);
		values.put(context.getString(R.string.database_pack_hand_column_state), 
				PackHand.HandState.HAND_LOCKED.ordinal());
		
		// Locks every hand row of the pack first, then the next update opens only queue number 0,
		// so exactly one hand is playable after a reset.
		db.update(
				context.getString(R.string.database_pack_hand_table_name), 
				values, 
				context.getString(R.string.database_pack_hand_column_pack_id) + " =? ",
				new String[] {currentPackEntry.getId()});
		
		values = new ContentValues();
		values.put(context.getString(R.string.database_pack_hand_column_state), 
				PackHand.HandState.HAND_NOT_PLAYED.ordinal());

		db.update(
				context.getString(R.string.database_pack_hand_table_name), 
				values, 
				context.getString(R.string.database_pack_hand_column_pack_id) + " =? AND " +
						context.getString(R.string.database_pack_hand_column_number_in_queue) + " =? ",
				new String[] {currentPackEntry.getId(), "0"});
		
		db.close();
	}
	
	/**
	 * callback interface for completed pack loading
	 */
	public interface PackListDataSourceCallback {
		public void packLoadingComplete(List<PackModel> packs);
	}
	
	/**
	 * Called on the UI thread from PurchaseCurrentPack.onPostExecute with the newly saved pack, or
	 * with null when the server step returned nothing or threw.
	 */
	public interface PackPurchaseCompleteCallback {
		public void packPurchaseComplete(PackModel pack);
	}
	
	/**
	 * Invoked when the store purchase flow reports failure; the server step never runs in that
	 * case.
	 */
	public interface PackPurchaseFailedCallback {
		public void packPurchaseFailed();
	}

	/**
	 * Non-static inner class, so it uses the enclosing instance's context and table name. It turns
	 * a completed store purchase, or a coin purchase for bonus packs, into a saved, purchased
	 * pack. It then replaces the old pack in the cached lists and makes it the current pack.
	 */
	public class PurchaseCurrentPack extends AsyncTask<PackPurchaseCompleteCallback, Void, PackModel> {
		
		PackPurchaseCompleteCallback completeCallback;
		PackEntry.MenuType menuType;
		PackModel pack;
		
		public PurchaseCurrentPack(PackEntry.MenuType aMenuType, PackModel aPack) {
			menuType = aMenuType;
			pack = aPack;
		}
		
		/**
		 * Runs off the UI thread. The web name comes from the pack's row. A null server answer or
		 * any exception returns null, and onPostExecute forwards that null to the callback.
		 */
		public PackModel doInBackground(PackPurchaseCompleteCallback... cb) {
			PackModel newPack = null;
			completeCallback = (PackPurchaseCompleteCallback) cb[0];
			SQLiteDatabase db = openReadableDatabse();
	        
	        // get pack name from db
			String[] columns = { context.getString(R.string.database_pack_column_web_name) };
	        Cursor cursor = db.query(
	        		tableName, 
	        		columns, 
	        		context.getString(R.string.database_pack_column_id) + " =? ", 
	        		new String[] {pack.getId()}, 
	        		null, 
	        		null, 
	        		null
	        );
	        
	        cursor.moveToFirst();
	        
	        String packName = cursor.getString(
	        		cursor.getColumnIndex(context.getString(R.string.database_pack_column_web_name)));
	        db.close();
	        
	        String params = "";
			GsonReturnType gsonReturnType;
			
	        try {
	        	
	        	// Paid path: the token and JSON come from InAppPurchaseService's last purchase, so
	        	// this must run after the store flow has filled them. They are URL-encoded in
	        	// UTF-8 because they are appended to request parameters.
	        	if (menuType != PackEntry.MenuType.BONUS_MODE) {
	        		params = "&purchase_token=" + 
			        		URLEncoder.encode(InAppPurchaseService.lastPurchasedToken, "UTF-8") +
			                "&purchase_json=" +  
			                URLEncoder.encode(InAppPurchaseService.lastPurchasedJSON, "UTF-8");

	    	        gsonReturnType = ApiController.buyPack(context, 
			        		packName,
			        		params,
			        		InAppPurchaseService.lastPurchasedDataSignature
			        );
				} else {
		        	
		        	gsonReturnType = ApiController.getPack(context, packName, 
		        		PackListDataSource.FetchType.FULL_PACK, "");
				}
		        
		        // A refused or empty answer leaves the stored pack as it is and reports the failure.
		        if (gsonReturnType == null) {
		        	return newPack;
		        }
		        // Removes the row by the current pack entry's web name, not by the pack passed to
		        // the constructor, so the current pack must be the one being bought.
		        removePackByWebName(PackListDataSource.getCurrentPackEntry().getWebName());
		        
		        if (menuType == PackEntry.MenuType.BONUS_MODE) {
		        	ScoreDataSource dataSource = new ScoreDataSource(InstaPokerActivity.instance);
		        	// Coins are charged at the price in the response, rounded to the nearest whole
		        	// coin with halves going up: a price of 2.5 costs 3 coins.
		        	dataSource.subtractCoins(Math.round(gsonReturnType.pack.getPrice().floatValue()));
		        }
		        
			} catch (Exception ex) {
			    return newPack;
			}

	        // A bundle is not marked purchased here; that waits until loadBundlePacks has bought
	        // every member pack.
	        if (menuType != PackEntry.MenuType.BONUS_MODE) {
	        	if (gsonReturnType.pack.getPackType() != PackModel.PackType.PACK_BUNDLE) {
	        		gsonReturnType.pack.setPurchased(1);
	        	}
	        } 

			savePackToDB(gsonReturnType);
			
			// The old object leaves whichever list held it, using List.remove by equality, and the
			// new pack goes to the end of the purchased list.
			purchasedPacks.remove(PackListDataSource.getCurrentPackEntry());
	        bonusPacks.remove(PackListDataSource.getCurrentPackEntry());
	        nonPurchasedPacks.remove(PackListDataSource.getCurrentPackEntry());
	        
			purchasedPacks.add(gsonReturnType.pack);
			PackListDataSource.setCurrentPackEntry(gsonReturnType.pack);	

	        // Member packs are bought with the same params and last signature; on the bonus path
	        // params stays empty. The bundle row is saved again as purchased only if every member
	        // loaded.
	        if (gsonReturnType.pack.getPackType() == PackModel.PackType.PACK_BUNDLE) {
	        	boolean loaded = loadBundlePacks(gsonReturnType.pack, params,
	        			InAppPurchaseService.lastPurchasedDataSignature);
	        	if (loaded) {
	        		gsonReturnType.pack.setPurchased(1);
	        		savePackToDB(gsonReturnType);
	        	}
	        }
	        
			newPack = gsonReturnType.pack;

			return newPack;
		}
		
		/**
		 * Runs on the UI thread with the value from doInBackground.
		 */
		protected void onPostExecute(PackModel pack) {
			completeCallback.packPurchaseComplete(pack);
		}
	}
	
	/**
	 * Returns without starting anything, and without running either callback, when no current pack
	 * or web name is set.
	 */
	public void purchaseCurrentPackFromStore(Invokable onInAppPurchaseResponse,
			Invokable onPurchaseFailed) {

	    if (currentPackEntry == null || currentPackEntry.getWebName() == null) {
	    	return;
	    }

	    InAppPurchaseService inAppPurchaseService = InstaPokerActivity.instance.getInAppPurchaseService();
	    // The SKU is the package-name resource, a dot, and the lowercased web name; with a package
	    // name "p" and web name "STARTER" it is "p.starter".
	    String sku = context.getString(R.string.package_name) + "." + currentPackEntry.getWebName().toLowerCase();

	    // start purchase flow
	    inAppPurchaseService.purchaseItem(sku, onInAppPurchaseResponse, onPurchaseFailed);
	}
	
	/**
	 * Purchase asynchronously the current pack
	 * 
	 * First query inapp store, then confirm the purchase with the server
	 */
	public void purchaseCurrentPackAsyc(PackEntry.MenuType menuType, final PackModel pack,
			final PackPurchaseCompleteCallback complateCallback,
			final PackPurchaseFailedCallback failedCallback) {

		// An AsyncTask can run only once, so a new task is built per purchase. For paid packs the
		// store flow runs first and its success callback starts the task. Bonus packs skip the
		// store and start the task at once, paying in coins inside it.
		final PurchaseCurrentPack purchaseTask = new PurchaseCurrentPack(
				menuType,
				pack);
	   
        // listen for response
        Invokable onInAppPurchaseResponse = new Invokable () {

			@Override
			public void run(Object o) {
				// inapp purchase complete
				// now confirm the purchase with the server
				purchaseTask.execute(complateCallback);
			}
        	
        };
        
        Invokable onPurchaseFailed = new Invokable () {
        	@Override
			public void run(Object o) {
        		failedCallback.packPurchaseFailed();
			}
        };
   
		if (menuType != PackEntry.MenuType.BONUS_MODE) {       
	        PackListDataSource packListDataSource = new PackListDataSource(context);
	        // A separate instance is used for the store call, but it reads the same static current
	        // pack, so the SKU is built from currentPackEntry.
	        packListDataSource.purchaseCurrentPackFromStore(onInAppPurchaseResponse, onPurchaseFailed);	        
		} else {
			// buy bonus pack only after sufficient coins
			purchaseTask.execute(complateCallback);
		}
		
	}
	
	/**
	 * get purchased packs async or throw null pointer exception
	 */	
	public List<PackModel> getPurchasedPacksAsync() {
		// Returns the shared list right away; the only failure is a null reference, for example
		// after setPurchasedPacks(null).
		if (purchasedPacks == null) {
			throw new NullPointerException();
		}
		return purchasedPacks;
	}
	
	/**
	 * get nonPurchased packs async or throw null pointer exception
	 */	
	public List<PackModel> getNonPurchasedPacksAsync() {
		// Same contract as getPurchasedPacksAsync, for the non-purchased list.
		if (nonPurchasedPacks == null) {
			throw new NullPointerException();
		}
		return nonPurchasedPacks;
	}
	
	/**
	 * get bonus packs async or throw null pointer exception
	 */	
	public List<PackModel> getBonusPacksAsync() {
		// Same contract as getPurchasedPacksAsync, for the bonus list.
		if (bonusPacks == null) {
			throw new NullPointerException();
		}
		return bonusPacks;
	}
	
	public void saveAllPacks(List<PackModel> packs) {
		
		SQLiteDatabase db = openWriteableDatabse();
		
		for (PackModel pack : packs) {

	        ContentValues values = pack.toContentValues();
	        Integer sku = pack.getSku();
	        String[] columns = {context.getString(R.string.database_pack_column_sku)};
	        
	        db.query(
	        		tableName, 
	        		columns, 
	        		context.getString(R.string.database_pack_column_sku) +
	        		" = " + sku.toString(), 
	        		null, 
	        		null, 
	        		null, 
	        		null
	        );
		}
		
		close(db);
	}
	
	/**
	 * Exact match on the web-name column, so the caller must use the stored case. It returns null
	 * when there is no row or any exception is thrown, and the first matching row wins.
	 */
	public PackModel getPackModelFromWebNameFromDatabase(String webName) {

		PackModel packModel = null;
		try {
			SQLiteDatabase db = openReadableDatabse();
			Cursor cursor = db.query(tableName, PackModel.columns, 
					context.getString(R.string.database_pack_column_web_name) + "=? ",
					new String[] {webName}, 
					null, 
					null, 
					null);

			if (cursor == null) {
				return null;
			}

			if (cursor.getCount() == 0) {
				cursor.close();
				db.close();
				return null;
			}

			cursor.moveToFirst();

			packModel = PackModel.fromCursor(cursor);
			db.close();
		} catch (Exception ex) {
			return null;
		}

		return packModel;
	}
	
	public PackModel getPackModelFromWebName(String webName) {
		
		// Upper-cased before comparing, so "starter" finds a pack stored as "STARTER". Lists are
		// searched purchased, bonus, then non-purchased, and the first match is returned.
		webName = webName.toUpperCase();
		
		for (PackModel pack : purchasedPacks) {
			if (pack.getWebName().equals(webName)) {
				return pack;
			}
		}
		
		for (PackModel pack : bonusPacks) {
			if (pack.getWebName().equals(webName)) {
				return pack;
			}
		}
		
		for (PackModel pack : nonPurchasedPacks) {
			if (pack.getWebName().equals(webName)) {
				return pack;
			}
		}
		
		return null;
	}
	
	/**
	 * Reads one pack by id from the table rather than from the cached lists; null when no row
	 * matches.
	 */
	public PackModel getPackModelFromId(String id) {
		
		PackModel packModel = null;
		SQLiteDatabase db = openReadableDatabse();
		Cursor cursor = db.query(tableName, 
				PackModel.columns, 
				context.getString(R.string.database_pack_column_id) + "=? ",
				new String[] {id}, 
				null,
				null, 
				null);

		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
			return null;
		}
		
		cursor.moveToFirst();

		packModel = PackModel.fromCursor(cursor);
		db.close();

		return packModel;
	}
	
	/**
	 * Reads every pack row with ApiController.PackName's column set, filling one PackName per row
	 * in table order.
	 */
	public List<ApiController.PackName> getListOfPackNamesFromDatabase() {
		
		List<ApiController.PackName> packNames = new ArrayList<ApiController.PackName>();
		SQLiteDatabase db = openReadableDatabse();
		Cursor cursor = db.query(
				tableName, 
				ApiController.PackName.columns, 
				null,
				null,
				null,
				null,
				null
		);
		
		if (cursor != null || cursor.getCount() > 0) {
 			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ApiController.PackName packName = new ApiController.PackName();
				packName.fromCursor(cursor);
				packNames.add(packName);
				cursor.moveToNext();
			}
		}
		
		db.close();
		return packNames;
		
	}
	
    /**
     * Both the parameter list and the network result are ignored: the task reports LOADED even
     * when reloadPurchasedPacks did nothing because there is no internet.
     */
    public class ReloadPurchasedPacksAsync extends AsyncTask<ArrayList<PurchasableItem>, 
    	Void, loadingStatus> {

        @Override
        protected loadingStatus doInBackground(ArrayList<PurchasableItem>... params) {
            reloadPurchasedPacks();
            return loadingStatus.LOADED;
        }
        
        @Override
        protected void onPostExecute(loadingStatus updated) {        
            PackListDataSource.packsLoaded = updated;
            try {
                if (PackListDataSource.packsLoadedCallback != null) {
                    PackListDataSource.packsLoadedCallback.run();
                }
                PackListDataSource.packsLoadedCallback = null;
            } catch (Exception e) {
            }  
        } 
    }
    
	/**
	 * Binds this data source to the pack table named by the string resource; every query here
	 * without an explicit table uses that name.
	 */
	public PackListDataSource(Context context) {		
		super(context,
				context.getString(R.string.database_pack_table_name));
	}
	
    public void reloadPurchasedPacksAsync() {
        // The empty array only satisfies execute's varargs; doInBackground does not read it.
        new ReloadPurchasedPacksAsync().execute(new ArrayList[0]);
    }
    
    /**
     * Without internet nothing changes, not even a reload from the database. Otherwise store
     * purchases are confirmed with the server before the lists are rebuilt, so new purchases land
     * in the purchased list.
     */
    public void reloadPurchasedPacks() {
        if (Utils.CheckInternet()) {
        	loadPurchasedPacksFromServer();
        	loadPacksFromDB();
        }
    }
	
	public void loadPacksAsync() {
	    new LoadPacksAsync().execute(new ArrayList[0]);
	}

	/**
	 * Keeps trying until at least one list is non-empty. Offline it reads only the database;
	 * online it syncs the pack list, confirms purchases and then reads the database. Each empty
	 * round shows a retry message and waits 2 seconds, and the task ends only when some list has a
	 * pack.
	 */
	public class LoadPacksAsync extends AsyncTask<ArrayList<PurchasableItem>, 
		String, loadingStatus> {
	    
	    @Override
		protected loadingStatus doInBackground(ArrayList<PurchasableItem>... params) {
	    	while (true) {
		        if (!Utils.CheckInternet()) {
		            loadPacksFromDB();
		            
		        } else {
		        	
		        	// A failure anywhere in the online sync is logged, and the emptiness check
		        	// below still decides whether to try again.
		        	try {
			        	loadPacksFromServer();
			        	loadPurchasedPacksFromServer();
			            loadPacksFromDB();
		        	} catch (Exception ex) {
		        		Log.e(TAG, "LoadPacksAsync doInBackground exception " + ex.toString());
		        	}
		        }
		        
		        if (!isPackListEmtpy()) {
		        	break;
		        }
		        
				PackMenuLoadingDialog loadingDialog = InstaPokerActivity.instance.getLoadingDialog();
				if (loadingDialog != null && loadingDialog.isVisible()) {
					loadingDialog.setLoadingText("Error loading packs, retrying please wait...");			
				}
				
				try {
					Thread.sleep(2000);
				} catch (Exception ex) {
	        		Log.e(TAG, "LoadPacksAsync doInBackground exception " + ex.toString());
				}
	    	}

	        return loadingStatus.LOADED;
	    }
	
	    @Override
	    protected void onProgressUpdate(String... arg) {
	    	
	    	PackMenuLoadingDialog loadingDialog = InstaPokerActivity.instance.getLoadingDialog();
			if (loadingDialog != null && loadingDialog.isVisible()) {
				loadingDialog.setLoadingText(
						InstaPokerActivity.instance.getString(R.string.label_loading) + " " + arg[0]);
			}
	    }
	
	    @Override
	    protected void onPostExecute(loadingStatus loaded) {
	    	// Same completion handling as ReloadPurchasedPacksAsync: status set, callback run
	    	// once, then cleared.
	    	PackListDataSource.packsLoaded = loaded;
	        try {
	            if (PackListDataSource.packsLoadedCallback != null) {
	                PackListDataSource.packsLoadedCallback.run();
	            }
	            PackListDataSource.packsLoadedCallback = null;
	        } catch (Exception e) {
	        }
	    }
	}
	
	/**
	 * True only when all three cached lists are empty; LoadPacksAsync uses it to decide whether to
	 * retry.
	 */
	public Boolean isPackListEmtpy() {
		return  (purchasedPacks.isEmpty() && nonPurchasedPacks.isEmpty() && bonusPacks.isEmpty());
	}
	
	/**
	 * Syncs the local pack table with the server list and returns the listed names, or an empty
	 * list when the server answered nothing. packOrder goes up for every listed pack even when a
	 * fetch fails, so each stored order matches the pack's position in the server list. If the
	 * second pack fails, the third still gets order 2.
	 */
	public ArrayList<String> loadPacksFromServer() {

		ArrayList<String> packNames = new ArrayList<String>();
		ApiController.PackListResponse response = ApiController.getListOfPacks();

		if (response != null) {

			// keep track of supported Version
			Integer supportedVersion = Integer.parseInt(response.lowestVersion);
			Log.d(TAG, "supportedVersion: " + supportedVersion.toString());
			SettingsDataSource.setSupportedVersion(supportedVersion);

			// iterate over packNames
			Integer packOrder = 0;
			for (ApiController.PackName packName : response.packs) {
				packNames.add(packName.getName());

				PackModel checkPack = (new PackListDataSource(InstaPokerActivity.instance)).getPackModelFromWebNameFromDatabase(packName.getName());

				if (checkPack == null) {
					GsonReturnType packOut = null;
					// Free packs are downloaded in full with their hands; every other type gets
					// only a preview until it is bought.
					if (PackModel.packTypeFromString(packName.getType()) == PackModel.PackType.PACK_FREE) {
						packOut = ApiController.getPack(InstaPokerActivity.instance, packName.getName(),
								FetchType.FULL_PACK);
					} else {
						packOut = ApiController.getPack(
								InstaPokerActivity.instance, packName.getName(), FetchType.PREVIEW);
					}

					if (packOut == null) {
						Log.d(TAG, "loadPacksFromServer: preview fetch error for pack " + packName.getName());
						packOrder++;
					} else {
						// first time loading this pack
						packOut.pack.setOrderInList(packOrder);
						savePackToDB(packOut);
						
						PackModel newPack = (new PackListDataSource(InstaPokerActivity.instance)).getPackModelFromWebNameFromDatabase(packName.getName());
						PackMenuLoadingDialog loadingDialog = InstaPokerActivity.instance.getLoadingDialog();
						if (loadingDialog != null && loadingDialog.isVisible()) {
							loadingDialog.setLoadingText("Loaded : " + newPack.getName());			
						}
				        
						packOrder++;
					}
				} else if (!checkPack.getVersion().equals(packName.getVersion()) &&
						checkPack.getPurchased() == 0) {
					// check if the version has changed for non-purchased packs then reload pack
					GsonReturnType packOut = ApiController.getPack(
							InstaPokerActivity.instance, packName.getName(),FetchType.PREVIEW);

					if (packOut == null) {
						Log.d(TAG, "loadPacksFromServer: preview fetch error for pack " + packName.getName());
						packOrder++;
					} else {
						(new PackListDataSource(InstaPokerActivity.instance)).removePackByWebName(checkPack.getWebName());
						packOut.pack.setOrderInList(packOrder);
						savePackToDB(packOut);
						packOrder++;
					}
				} else {
			        // otherwise just update the download order to match master server
			        checkPack.setOrderInList(packOrder);
					PackDataSource packDs = new PackDataSource(InstaPokerActivity.instance);
					packDs.insertOrReplace(checkPack);
					
			        packOrder++;
		        }
			}
			
			// remove non-purchased packs that are no longer listed by the server

	        SQLiteDatabase db = openReadableDatabse();
			Cursor cursor = null;
			try {
				cursor = db.query(
		    		tableName, 
		    		PackModel.columns, 
		    		InstaPokerActivity.instance.getString(R.string.database_pack_column_purchased) + "=?", 
		    		new String[] {"0"},
		    		null,
		    		null,
		    		null
				);	            
			}
			catch (Exception e) {
			}
		    
			// Unpurchased rows whose web name is not in the server list are deleted with their
			// hands; purchased packs are kept even when the server no longer lists them.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {
					PackModel packModel = PackModel.fromCursor(cursor);
			    
					if (!packNames.contains(packModel.getWebName())) {
						Log.d(TAG, "loadPacksFromServer: missing pack" + packModel.getWebName());
						removePackByWebName(packModel.getWebName());
					}
					
					cursor.moveToNext();
				}				
			}
			db.close();			
		}
	
		return packNames;
	}
	
	/**
	 * Hands the names to the store service for price lookup; what happens with the prices is up to
	 * that service.
	 */
	public void loadPackPrices(ArrayList<String> packNames) {
		InAppPurchaseService inAppPurchaseService = InstaPokerActivity.instance.getInAppPurchaseService();
		inAppPurchaseService.getPurchasableItemsPrices(packNames);
	}
	
	/**
	 * Builds fresh lists and swaps the static references only at the end, so readers never see a
	 * half-filled list. Rows come in ascending list order. Purchased non-bundle packs go to the
	 * purchased list, while purchased bundles go to no list because their members appear on their
	 * own. Unpurchased free, in-app and bundle packs go to the non-purchased list and bonus packs
	 * to the bonus list. Any other unpurchased type becomes the power-train pack.
	 */
	public void loadPacksFromDB() {

        List<PackModel> pPurchasedPacks = 
        		Collections.synchronizedList(new ArrayList<PackModel>());
        List<PackModel> pNonPurchasedPacks = 
        		Collections.synchronizedList(new ArrayList<PackModel>());
        List<PackModel> pBonusPacks = 
        		Collections.synchronizedList(new ArrayList<PackModel>());
		
        SQLiteDatabase db = openReadableDatabse();
		Cursor cursor = null;
		try {

			String order = context.getString(R.string.database_pack_column_order_in_list) + " ASC";
            
    		cursor = db.query(
	    		tableName, 
	    		PackModel.columns, 
	    		null, 
	    		null,
	    		null,
	    		null,
	    		order
			);

        } catch (Exception ex) {
        	
		}
	    
		// The new lists stay empty when the table has no rows, and the swap below then empties the
		// cached lists.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				PackModel packModel = PackModel.fromCursor(cursor);
		    
				if (packModel.getPurchased() == 1) {
					if (packModel.getPackType() != PackModel.PackType.PACK_BUNDLE) {
						pPurchasedPacks.add(packModel);
					}
				} else if (packModel.getPackType() == PackModel.PackType.PACK_FREE) {
					pNonPurchasedPacks.add(packModel);
				} else if (packModel.getPackType() == PackModel.PackType.PACK_INAPP) {
					pNonPurchasedPacks.add(packModel);
				} else if (packModel.getPackType() == PackModel.PackType.PACK_BONUS) {
					pBonusPacks.add(packModel);
				} else if (packModel.getPackType() == PackModel.PackType.PACK_BUNDLE) {
					pNonPurchasedPacks.add(packModel);
				} else {
                    setPowerTrainPack(packModel);
                }
				
				cursor.moveToNext();
			}
		}
		
        db.close();
        
        purchasedPacks = pPurchasedPacks;
        nonPurchasedPacks = pNonPurchasedPacks;
        bonusPacks = pBonusPacks;
	}
	
    /**
     * A null result is ignored. Otherwise the pack row is written with insertOrReplace, so saving
     * the same pack twice (as bundles do) replaces the row, and its hands go to
     * PackHandDataSource.addHandsToDatabaseAsync.
     */
    protected void savePackToDB(GsonReturnType gsonRet) {
		
    	if (gsonRet != null) {
			PackDataSource packDataSource = new PackDataSource(InstaPokerActivity.instance);
    		packDataSource.insertOrReplace(gsonRet.pack);
    		
    		PackHandDataSource dataSource = new PackHandDataSource(InstaPokerActivity.instance);
    		dataSource.addHandsToDatabaseAsync(gsonRet.hands);

    	}		
		
	}
    
    /**
     * Confirms each store purchase with the server so the local table holds the full pack marked
     * purchased. Packs already marked purchased locally are skipped, so repeated calls do not buy
     * them again. An unknown pack is saved in the server's order, and a known unpurchased one
     * keeps its local order in the list.
     */
    public void loadPurchasedPacksFromServer() {

    	InAppPurchaseService inAppPurchaseService = InstaPokerActivity.instance.getInAppPurchaseService();
    	List<PurchasedItem> purchasedItems = inAppPurchaseService.getPurchasedItemList();
    	
    	for (PurchasedItem purchasedItem : purchasedItems) {
    		
    		Log.d(TAG, "loadPurchasedPacksFromServer: purchased pack " + purchasedItem.getProductId());
            
    		// convert from bundle.sale.pack to pack
    		String webName = "";
    		String packId = purchasedItem.getProductId();
    		// The web name is the last dot-separated part of the product id, upper-cased:
    		// "bundle.sale.pack" gives "PACK".
    		String[] components = packId.split("\\.");
    		if (components != null && components.length > 0) {
    			webName = components[components.length - 1].toUpperCase();
    		}  
            
    		String purchase_token = "";
    		String purchase_json = "";
    		String purchase_datasignature = "";
            
            
    		try {
    			purchase_token = "&purchase_token=" + 
    					URLEncoder.encode(purchasedItem.getPurchaseToken(), "UTF-8");
    			purchase_json =  "&purchase_json=" + 
    					URLEncoder.encode(purchasedItem.getPurchaseJson(), "UTF-8");
                
    		} catch (Exception ex) {
    			Log.e(TAG, "loadPurchasedPacksFromServer encode exception " + ex.toString());
    			// A purchase whose token or JSON cannot be encoded is skipped; the rest of the
    			// list still goes through.
    			continue;
    		}
            
    		purchase_datasignature = purchasedItem.getPurchaseDataSignature();
    		
    		PackModel packModel = new PackListDataSource(InstaPokerActivity.instance).
    				getPackModelFromWebNameFromDatabase(webName);
    		
    		if (packModel == null) {
    	        // Pack was not saved locally

    	        String params = purchase_token + purchase_json;
    	        GsonReturnType gsonRet = ApiController.buyPack(context, 
    	        		webName,
    	        		params,
    	        		purchase_datasignature
    	        );
        	    
                if (gsonRet.pack != null) {
                	// A bundle is first saved unpurchased, and marked purchased and saved again
                	// only when every member pack has been bought.
                	if (gsonRet.pack.isBundle()) {
                    	savePackToDB(gsonRet);
                    	
                    	boolean load = loadBundlePacks(gsonRet.pack, params, purchase_datasignature);
                    	
                    	if (load) {
                    		gsonRet.pack.setPurchased(1);
                    		savePackToDB(gsonRet);
                    	}
                	} else {
	                    gsonRet.pack.setPurchased(1);
	                    savePackToDB(gsonRet);
                	}
                }  	        

    		} else if (packModel.getPurchased() != 1) {
    	        String params = purchase_token + purchase_json;
    	        GsonReturnType gsonRet = ApiController.buyPack(
    	        		context, 
    	        		webName, 
    	        		params,
    	        		purchase_datasignature
    	        );
                
                if (gsonRet.pack != null) {
                	if (packModel.isBundle()) {
                        gsonRet.pack.setOrderInList(packModel.getOrderInList());
                    	savePackToDB(gsonRet);
                    	
                    	// This branch passes the locally stored bundle, so its member list comes
                    	// from the database row.
                    	boolean load = loadBundlePacks(packModel, params, purchase_datasignature);
                    	
                    	if (load) {
                    		gsonRet.pack.setPurchased(1);
                    		savePackToDB(gsonRet);
                    	}
                	} else {
                		gsonRet.pack.setPurchased(1);
	                    gsonRet.pack.setOrderInList(packModel.getOrderInList());
	                    savePackToDB(gsonRet);
                	}
                }  	        
    		}
    	}
    }
    
    /**
     * The bundle's member list is a JSON array of web names. A member missing locally is bought
     * and saved; an unpurchased one is bought and keeps its local order. One already purchased
     * counts as loaded with no request. Returns true only when every member counted: with three
     * names and one empty server answer, count is 2 and the result is false. An empty array gives
     * 0 equals 0, so true.
     */
    public boolean loadBundlePacks(PackModel pack, String params, String datasignature) {
    	
    	try {
    		JSONArray packsArray = new JSONArray(pack.getBundlePackList());
    		
    		int count = 0;
    		
    		for (int j = 0; j < packsArray.length(); j ++) {
    			
    			// Each element is cast to String, so a non-string entry throws ClassCastException,
    			// which the JSONException handler below does not catch.
    			String packName = (String) packsArray.get(j);
    			PackModel packModel = new PackListDataSource(InstaPokerActivity.instance).
    					getPackModelFromWebNameFromDatabase(packName);
        		
        		if (packModel == null) {
        	        // Pack was not saved locally
        			
                	GsonReturnType gsonRet = ApiController.buyPack(
                			context, packName, params, datasignature);		        
                     
                    if (gsonRet.pack != null) {
                        gsonRet.pack.setPurchased(1);
                        savePackToDB(gsonRet);
                    } else {
                    	continue;
                    }
        		} else if (packModel.getPurchased() != 1) {
                	GsonReturnType gsonRet = ApiController.buyPack(
                			context, packName, params, datasignature);		        
                     
                    if (gsonRet.pack != null) {
                        gsonRet.pack.setPurchased(1);
                        gsonRet.pack.setOrderInList(packModel.getOrderInList());
                        savePackToDB(gsonRet);
                    } else {
                    	continue;
                    }
        		}
        		
        		count++;
    		}
    		
    		// JSON parse errors fall through to false, leaving the bundle unpurchased.
    		if (count == packsArray.length()) {
    			return true;
    		}
        
    	} catch (JSONException ex) {
    		Log.e(TAG, "loadBundlePacks: json error " + ex.toString());
    	}
    	
    	return false;
    }
}
