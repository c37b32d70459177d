/*
 * Reads and writes pack rows, and the hand rows tied to them, in the local SQLite database. Each
 * method opens its own database handle from the base class, runs its queries or writes, and closes
 * the handle before returning, so calls need no set-up order. Lookups by id or web name also check
 * the pack's hand rows. Bulk inserts go through an AsyncTask, so the caller's thread is not held.
 */
package net.evneza.instapoker.DataSources;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.ApiController;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.FileCache;

public class PackDataSource extends DataSource {
	protected static final String TAG = "IP-PackDataSource";
	
	public PackDataSource(Context context) {
		super(context, context.getString(R.string.database_pack_table_name));
	}
	
	public void removePack(PackModel pack) {
		SQLiteDatabase db =  openWriteableDatabse();
		// Hand rows carrying the pack's id are deleted before the pack row itself, both on the
		// same handle.
		db.delete(context.getString(R.string.database_pack_hand_table_name), context.getString(R.string.database_pack_hand_column_pack_id) + "=?", new String[]{pack.getId()});
		db.delete(tableName, context.getString(R.string.database_pack_column_id) + "=?", new String[]{pack.getId()});
		close(db);
	}
	
	
	public  void getPackArt(String packName, ImageView target, Activity ctx) {
		String urlToImage = ApiController.buildImageUrl(packName);
		// the constructor creates the image cache folder when it is missing
		new FileCache(context);
		// The shared Universal Image Loader instance fetches the image off the calling thread and
		// sets it on target when it arrives.
		ImageLoader.getInstance().displayImage(urlToImage, target);
	}
	
	
	/**
	 * @param state enum state to set the pack to
	 */
	public void setPackState(String packId,  PackModel.PackState state) {
		SQLiteDatabase db = openWriteableDatabse();
		ContentValues values = new ContentValues();
		// The enum's ordinal is stored, so reordering the PackState constants changes what
		// existing rows mean.
		values.put(context.getString(R.string.database_pack_column_state), state.ordinal());
		db.update(tableName, values, context.getString(R.string.database_pack_column_id) + " =? ", new String[] {packId.toString()});	
		db.close();
	}
	
	/**
	 * find a pack from its web name
	 * @param webName the web name of the pack
	 */
	public PackModel getPackByWebName(String webName) {
		SQLiteDatabase db = openReadableDatabse();
		Cursor packsCursor = null;
		try {
			String criteria = context.getString(R.string.database_pack_column_web_name) + "=?";
			packsCursor = db.query(tableName, null, criteria, new String[]{webName}, null, null, null);
		 } catch (Exception e) {
		 }
		// A pack row alone is not enough: the pack is returned only when at least one hand row
		// shares its id, and null comes back both for an unknown web name and for a pack with no
		// hands.
		if (packsCursor.getCount() > 0) {
			packsCursor.moveToFirst();
			PackModel result = PackModel.fromCursor(packsCursor);
			packsCursor.close();
			Cursor packHands = null;
			ArrayList tmpPackHands = new ArrayList();
			 try {
				 String criteria = context.getString(R.string.database_pack_hand_column_pack_id) + "=?";
				packHands = db.query(context.getString(R.string.database_pack_hand_table_name), null, criteria, new String[]{result.getId()}, null, null, null);
			 } catch (Exception e) {
			 }
			
			if (packHands.getCount() == 0) {
				packHands.close();
				close(db);
				return null;
			}
			packHands.moveToFirst();
			// Walks every hand row for the pack, building a PackHand from each.
			while (!packHands.isAfterLast()) {
				PackHand hand = new PackHand();
				hand.fromCursor(packHands);
				tmpPackHands.add(hand);
				packHands.moveToNext();
			}	
			packHands.close();
			close(db);
			return result;
		}
		packsCursor.close();
		close(db);
		return null;
	}
	
	public void insertOrReplace(PackModel packToInsert) {
		SQLiteDatabase db = openWriteableDatabse();
		 try {
			 ContentValues _content = packToInsert.toContentValues();
			 // replaceOrThrow deletes any row that conflicts on a unique or primary key and
			 // inserts the new one; the exception it throws on failure is caught, so the caller
			 // gets no signal.
			 db.replaceOrThrow(tableName, null, _content);
		 } catch (Exception e) {
		 }
		 close(db);
	}
	
	/**
	 * Writes a list of packs on a background thread, one replace per pack.
	 */
	final class AddPacksTask extends AsyncTask<List<PackModel>, Void, Void>
	{
		
		@Override
		protected final  Void doInBackground(List<PackModel>... tasks) {
			for (PackModel item : tasks[0]) {
				// Each pack gets its own handle and its own catch, so one failed row does not stop
				// the rest.
				SQLiteDatabase db = openWriteableDatabse();
				 try {
					 db.replaceOrThrow(tableName, null, item.toContentValues());
				 } catch (Exception e) {
				 } 
				close(db);
			}	
			return null;
		}
		
		@Override
		protected final  void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
		}
	
	}
	
	
	public void addPacksToDatabaseAsync(List<PackModel> packs) {
		AddPacksTask thread  = new AddPacksTask();
		// Returns at once; the writes finish later and nothing reports completion.
		thread.execute(packs);
	}
	
	/**
	 * This method looks up a pack by the passed in sku and, if one is found, writes the purchased state
	 * @param sku the sku of the pack
	 * @param purchased the purchased state
	 * 
	 */
	public boolean updatePurchasedFromSku(final String sku, Integer purchased) {
		SQLiteDatabase db = openWriteableDatabse();
		Cursor findPack = db.query(tableName, null,
											   context.getString(R.string.database_pack_column_sku) +" =?",
											   new String[] {sku}, null, null, null);
		
		// Example: a sku with a stored row yields true once its whole row, with the new purchased
		// value, is written back; an unknown sku or a failed update yields false.
		if (findPack != null && findPack.getCount() > 0) {
			// sku found so update the database
			findPack.moveToFirst();
			// The full row is read into a model so every other column is written back unchanged
			// along with the new purchased value.
			PackModel tmpPack = PackModel.fromCursor(findPack);
			tmpPack.setPurchased(purchased);
			try {
				db.update(tableName, tmpPack.toContentValues(), context.getString(R.string.database_pack_column_sku) + " =?", new String[] {sku});
			} catch (Exception e) {
				close(db);
				return false;
			}
			close(db);
			return true;
		}
		close(db);
		return false;
	}
	
	/**
	 * This method gets a web name of the pack from the database from a passed in sku
	 * @param sku the sku of the product on the market
	 * @return the web name of the pack
	 */
	public String getPackWebNameFromSku(final String sku) {
		SQLiteDatabase db = openWriteableDatabse();
		Cursor query = db.query(tableName, new String[] { context.getString(R.string.database_pack_column_web_name) }, 
											context.getString(R.string.database_pack_column_sku) +" =?",
											new String[] {sku}, null, null, null);
		// Only the first matching row's web name is returned; null when no row matches or reading
		// the column fails.
		if (query != null && query.getCount() > 0) {
			query.moveToFirst();
			try {
				int index = query.getColumnIndex(context.getString(R.string.database_pack_column_web_name));
				String wname = query.getString(index);
				close(db);
				return wname;
			} catch (Exception e) {
			}
		}
		close(db);
		return null;
	}
	
	/**
	 * find a pack from its id
	 */
	public PackModel getPackFromId(String packId) {
		SQLiteDatabase db = openReadableDatabse();
		Cursor packsCursor = null;
		try {
			String criteria = context.getString(R.string.database_pack_column_id) + "=?";
			packsCursor = db.query(tableName, null, criteria, new String[]{packId}, null, null, null);
		 } catch (Exception e) {
		 }
		// Same rule as getPackByWebName, keyed by id: null when the pack is missing or has no hand
		// rows.
		if (packsCursor.getCount() > 0) {
			packsCursor.moveToFirst();
			PackModel result = PackModel.fromCursor(packsCursor);
			packsCursor.close();
			Cursor packHands = null;
			ArrayList tmpPackHands = new ArrayList();
			 try {
				 String criteria = context.getString(R.string.database_pack_hand_column_pack_id) + "=?";
				packHands = db.query(context.getString(R.string.database_pack_hand_table_name), null, criteria, new String[]{result.getId()}, null, null, null);
			 } catch (Exception e) {
			 }
			
			if (packHands.getCount() == 0) {
				packHands.close();
				close(db);
				return null;
			}
			packHands.moveToFirst();
			while (!packHands.isAfterLast()) {
				PackHand hand = new PackHand();
				hand.fromCursor(packHands);
				tmpPackHands.add(hand);
				packHands.moveToNext();
			}	
			packHands.close();
			close(db);
			return result;
		}
		packsCursor.close();
		close(db);
		return null;
	}
	
}
