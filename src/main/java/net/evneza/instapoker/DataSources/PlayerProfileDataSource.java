/*
 * Stores player profiles in one table, looked up by the player's name column. Each method opens a
 * handle, runs one query or write, and closes it. Reads turn rows into PlayerProfile objects
 * through cursorToModel on a freshly built profile.
 */
package net.evneza.instapoker.DataSources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.PlayerProfile;

public class PlayerProfileDataSource extends DataSource{
	
	
	String logTag = "IP-PlayerProfileDataSource";
	public PlayerProfileDataSource(Context context) {
		super(context,context.getString(R.string.database_player_profile_table_name));
	}
	
	public List<PlayerProfile> getProfilesFromNames(List<String> names) {
		List<PlayerProfile> profiles = new ArrayList<PlayerProfile>();
		// One query per name; the result has the same size and order as names, with default
		// profiles for names not found.
		for (String name : names) {
			profiles.add(getProfileFromName(name));
		}
		return profiles;
	}
	
	
	public PlayerProfile getProfileFromName(String name) {
		SQLiteDatabase db = openReadableDatabse();
		Cursor profileCursor = db.query(tableName, null,
											  context.getString(R.string.database_player_profile_column_name) + " =?",
											  new String[]{name}, null, null, null);
		// A PlayerProfile is always returned: the matching row, or the defaults when no row
		// matches.
		PlayerProfile player =  new PlayerProfile(context);
		if (profileCursor.moveToFirst()) player = player.cursorToModel(profileCursor);
		profileCursor.close();
		close(db);
		return player;
	}
	
	public void insertOrUpdate(PlayerProfile profile) {
		SQLiteDatabase db = openWriteableDatabse();
		ContentValues content = profile.toContentValues();
		try {
			// replace inserts the row, or first removes a row that conflicts on a unique key; its
			// result is not checked.
			db.replace(tableName, null, content);
		} catch (Exception e) {
		}
		close(db);
	}
	
	public void removeAllPlayers() {
		SQLiteDatabase db = openWriteableDatabse();
		try {
			// A null where clause deletes every row in the table.
			db.delete(tableName, null, null);
		} catch (Exception e) {
		}
		close(db);
	}
	
	public List<String> getPlayerNames() {
		SQLiteDatabase db = openReadableDatabse();
		final String [] colNames = new String [] {context.getString(R.string.database_player_profile_column_name) } ;
		final Cursor result = db.query(tableName, colNames, 
				null,
				null, null, null, null);
		List<String> names = new ArrayList<String>();
		result.moveToFirst();
		while (!result.isAfterLast()){
			// Index 0 is the name, the only column requested.
			names.add(result.getString(0));
			result.moveToNext();
		}
		result.close();
		close(db);
		return names;
	}
	
	public void insertProfile(PlayerProfile profile) {
		SQLiteDatabase db = openWriteableDatabse();
		try {
			// insert returns -1 on failure; that case and any other exception end in the empty
			// catch, so the caller never learns of a failed insert.
			boolean error = db.insert(tableName, null, profile.toContentValues()) == -1;
			if (error)
				throw new SQLException();
		} catch (Exception e) {
		}
		close(db);
	}
	public <P> PlayerProfile getItem(P id) {
		SQLiteDatabase db = openReadableDatabse();
		// The id is turned into text with String.valueOf and matched against the name column, so
		// any type whose string form is the name works.
		Cursor cursor = db.query(tableName, null, context.getString(R.string.database_player_profile_column_name) + " = ?", new String[]{String.valueOf(id)}, null, null, null);
		cursor.moveToFirst();
		final PlayerProfile player = new PlayerProfile(context).cursorToModel(cursor);
		close(db);
		return player;
	}
	
	public List<PlayerProfile> getAllPlayers() {
		SQLiteDatabase db = openReadableDatabse();
		List<PlayerProfile> players = new ArrayList<PlayerProfile>();
		Cursor cursor = db.query(tableName, null, null, null, null, null, null);
		cursor.moveToFirst();
		// Every row becomes one profile, in the order the cursor returns them.
		while (!cursor.isAfterLast()) {
			PlayerProfile player = new PlayerProfile(context).cursorToModel(cursor);
			players.add(player);
			cursor.moveToNext();
		}
		cursor.close();
		close(db);
		return players;
	}
}
