/*
 * Reads and writes hand rows keyed by pack id and hand id. Lookups return either full PackHand
 * objects or lighter HandMenuEntry objects built from HandMenuEntry.columns. Each query runs on
 * its own handle, which is closed before the method returns. Writes funnel through
 * insertOrReplace, which the list methods call once per hand.
 */
package net.evneza.instapoker.DataSources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;

public class PackHandDataSource extends DataSource{
	protected static final String TAG = "IP-PackHandDataSource";

	public PackHandDataSource(Context context) {
		super(context, context.getString(R.string.database_pack_hand_table_name));
	}
	
	public ArrayList<PackHand> getHands(String packId) {
		 SQLiteDatabase db = openReadableDatabse();
		 Cursor result = null;
		 ArrayList<PackHand> hands = new ArrayList<PackHand>();
		 try {
			 result = db.query(tableName, null, context.getString(R.string.database_pack_hand_column_pack_id) + "=?", new String[]{packId},null, null, null);
		 } catch (Exception e) {
		 }	
		 // A null cursor only arises when the query threw, so null means a failed query, while a
		 // pack with no hands gives an empty list.
		 if (result == null) {
			 close(db);
			 return null;
		 }
		 result.moveToFirst();
		 while (!result.isAfterLast()) {
			 hands.add(PackHand.fromCursor(result, context));
			 result.moveToNext();
		 }
		 result.close();
		 close(db);
	 	return hands;	
	}
	
	/**
	 * Only the first row matching handId is used. Returns null when no row matches.
	 */
	public PackHand getPackHandFromId(String handId) {
		 SQLiteDatabase db = openReadableDatabse();
		 Cursor result = null;
		 PackHand hand;
		 try {
			 result = db.query(tableName, null, context.getString(R.string.database_pack_hand_column_id) + "=?", new String[]{handId},null, null, null);
		 } catch (Exception e) {
		 }	
		 if (result == null || !result.moveToFirst()) {
			 if (result != null) result.close();
			 close(db);
			 return null;
		 }
		 hand = PackHand.fromCursor(result, context);
		 result.close();
		 close(db);
	 	return hand;	
	}
	
	/**
	 * This method is responinble for retriving a hand for a pack id which is the first 
	 * in the queue
	 * @param packId - the packId of the pack the hand belongs to
	 * @return the entry, or null if there is none
	 */
	public HandMenuEntry getFirstHandEntryForPackId(String packId) {
		 SQLiteDatabase db = openReadableDatabse();
		 Cursor result = null;
		 HandMenuEntry hand;
		 try {
			 // The hand first in the queue is the row whose queue number is 0 for this pack; if
			 // several match, only the first is used.
			 String criteria = context.getString(R.string.database_pack_hand_column_pack_id) + "=? AND " +
					 		   context.getString(R.string.database_pack_hand_column_number_in_queue) + "=?";
			 result = db.query(tableName, HandMenuEntry.columns, criteria, new String[]{packId, "0"},null, null, null);
		 } catch (Exception e) {
		 }	
		 if (result == null || !result.moveToFirst()) {
			 if (result != null) result.close();
			 close(db);
			 return null;
		 }
		 hand = HandMenuEntry.fromCursor(result);
		 result.close();
		 close(db);
	 	return hand;	
	}
	
	public ArrayList<HandMenuEntry> getHandEntriesForPackId(String packId) {
		 SQLiteDatabase db = openReadableDatabse();
		 Cursor result = null;
		 ArrayList<HandMenuEntry> hands = new ArrayList<HandMenuEntry>();
		 try {
			 result = db.query(tableName, HandMenuEntry.columns, context.getString(R.string.database_pack_hand_column_pack_id) + "=?", new String[]{packId},null, null, null);
		 } catch (Exception e) {
		 }	
		 // As with getHands, null signals a failed query and an empty list signals no matching
		 // rows.
		 if (result == null) {
			 hands = null;
			 close(db);
		 } else {
			 result.moveToFirst();
			 while (!result.isAfterLast()) {
				 hands.add(HandMenuEntry.fromCursor(result));
				 result.moveToNext();
			 }
			 result.close();
			 close(db);
		 }
	 	return hands;	
	}
	
	public void insertOrReplace(PackHand hand) {
		SQLiteDatabase db = openWriteableDatabse();
		ContentValues content = hand.toContentValues();
		 try {
			 // A row whose key matches an existing one replaces it; failures are caught and not
			 // reported.
			 db.replaceOrThrow(tableName, null, content);
		 } catch (Exception e) {
		 }
		 close(db);
	}
	public void addHandsToDatabaseAsync(final List<PackHand> hands) {
			// run() is called directly, so every insert completes on the calling thread before
			// this method returns.
			Runnable addHands = new Runnable(){
				@Override
				public void run() {
					for (PackHand hand : hands) {
						insertOrReplace(hand);
					}
				}};
			addHands.run();
	}

	public void saveHandList(List<PackHand> hands) {
		for (PackHand hand : hands) {
			// Each hand opens and closes its own database handle, and an exception from one hand
			// is caught so the loop goes on to the rest.
			try {
				insertOrReplace(hand);
			} catch (Exception e) {
			}
		}
	}	
}
