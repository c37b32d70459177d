package net.evneza.instapoker.DataSources;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.model.ScoreInfoModel;

/**
 * The player's ProCoins. Lifetime coins are the best scores of all stored hands, recomputed after
 * each hand is saved; available coins are those less what was spent on bonus packs.
 */
public class ScoreDataSource extends DataSource {

	static final String lifetimeCoinsKey = "score_lifetime_coins";
	static final String spentCoinsKey = "score_spent_coins";

	public ScoreDataSource(Context context) {
		super(context, context.getString(R.string.database_pack_table_name));
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(InstaPokerActivity.SHARED_PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
	}

	public Integer getLifetimeCoins() {
		return prefs().getInt(lifetimeCoinsKey, 0);
	}

	public Integer getAvaliableCoins() {
		return getLifetimeCoins() - prefs().getInt(spentCoinsKey, 0);
	}

	public void subtractCoins(int coins) {
		prefs().edit().putInt(spentCoinsKey, prefs().getInt(spentCoinsKey, 0) + coins).commit();
	}

	/**
	 * Adds up the best score of every stored hand. A hand's best score never drops, so the coins
	 * once earned stay earned when a pack is restarted.
	 */
	public void updateScore() {
		SQLiteDatabase db = openReadableDatabse();
		Cursor cursor = db.rawQuery("SELECT SUM(" + context.getString(R.string.database_pack_hand_column_best_score)
				+ ") FROM " + context.getString(R.string.database_pack_hand_table_name), null);
		int lifetime = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		close(db);
		prefs().edit().putInt(lifetimeCoinsKey, Math.max(lifetime, getLifetimeCoins())).commit();
	}

	/**
	 * One score snapshot for each pack the player owns, in list order.
	 */
	public List<ScoreInfoModel> getPackScoresFromDatabase() {
		List<ScoreInfoModel> scores = new ArrayList<ScoreInfoModel>();
		SQLiteDatabase db = openReadableDatabse();
		Cursor cursor = db.query(tableName, PackModel.columns,
				context.getString(R.string.database_pack_column_purchased) + " =? ", new String[] {"1"},
				null, null, context.getString(R.string.database_pack_column_order_in_list) + " ASC");
		while (cursor.moveToNext()) {
			scores.add(new ScoreInfoModel(context, PackModel.fromCursor(cursor)));
		}
		cursor.close();
		close(db);
		return scores;
	}
}
