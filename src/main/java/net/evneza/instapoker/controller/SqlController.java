/*
 * Creates and migrates the app's SQLite database of purchases, player profiles, packs and pack
 * hands, and offers helpers that count or delete rows. The constructor builds one create-table
 * statement per table from string resources, keeping them in createStatements and the table names
 * in tableNames; SQLiteOpenHelper then calls onCreate or onUpgrade, which consume those lists. The
 * static hand counter and onUpgrade look up table and column names through
 * InstaPokerActivity.instance, so that context must be set before they run. A hand belongs to a
 * pack when its pack-id column equals the pack's id column, and every delete statement here relies
 * on that link to remove hands together with their packs.
 */
package net.evneza.instapoker.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.PackModel;

public class SqlController extends SQLiteOpenHelper {
    /**
     * File name handed to SQLiteOpenHelper; the same name always opens the same database file.
     */
    private static String databaseName = "InstaPokerSql.db";
    private static String currentDatabasePath = null;
    /**
     * When this exceeds the version stored in an existing database, SQLiteOpenHelper calls
     * onUpgrade with both numbers; only the step from 1 to 2 migrates in place.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Set at the end of the constructor and run in insertion order by onCreate.
     */
    Collection<String> createStatements;
	/**
	 * One name per create statement; onUpgrade drops exactly these tables, so a new table must be
	 * added here as well as to the statements.
	 */
	List<String> tableNames = new ArrayList<String>();

    /**
     * Only builds the SQL text; no database is opened until getWritableDatabase or
     * getReadableDatabase is called on the helper.
     */
    public SqlController(Context context) {
        super(context, databaseName, null, DATABASE_VERSION);

        Collection<String> tDatabaseCreateStatements = new ArrayList<String>();

        // Purchased :
        tDatabaseCreateStatements.add("create table "
                + (context.getString(R.string.database_purchased_table_name))
                + "("
                + (context.getString(R.string.database_purchased_column_sku))
                + " text primary key not null , "
                + (context.getString(R.string.database_purchased_table_name))
                + " text not null"
                + ");");

        // Each name is added right after its statement, keeping both lists in the same order.
        tableNames.add(context.getString(R.string.database_purchased_table_name));

        // Player profile table create statement:
        tDatabaseCreateStatements.add("create table "
                + (context.getString(R.string.database_player_profile_table_name))
                + "("
                + (context.getString(R.string.database_player_profile_column_name))
                + " text primary key not null , "
                + (context.getString(R.string.database_player_profile_column_skill))
                + " text not null , "
                + (context.getString(R.string.database_player_profile_column_start_hand))
                + " text not null , "
                + (context.getString(R.string.database_player_profile_column_risk_taking))
                + " text not null , "
                + (context.getString(R.string.database_player_profile_column_description))
                + " text not null);");

        tableNames.add(context.getString(R.string.database_player_profile_table_name));

        // Pack Hands table create statement:
        tDatabaseCreateStatements
                .add("create table "
                        + (context.getString(R.string.database_pack_hand_table_name))
                        + " ( "
                        + (context.getString(R.string.database_pack_hand_column_id))
                        + " text primary key not null , "
                        + (context.getString(R.string.database_pack_hand_column_state))
                        + " INTEGER not null , "
                        + (context.getString(R.string.database_pack_hand_column_score))
                        + " INTEGER not null , "
                        + (context.getString(R.string.database_pack_hand_column_first_score))
                        + " INTEGER not null , "
                        + (context.getString(R.string.database_pack_hand_column_best_score))
                        + " INTEGER not null , "
                        + (context.getString(R.string.database_pack_hand_column_max_score))
                        + " INTEGER not null , "
                        + (context.getString(R.string.database_pack_hand_column_last_played))
                        + " text not null , "
                        + (context.getString(R.string.database_pack_hand_column_hand_info))
                        + " text not null , "
                        + (context.getString(R.string.database_pack_hand_column_action_set))
                        + " text not null , "
                        + (context.getString(R.string.database_pack_hand_column_pack_id))
                        + " text not null , "
                        + (context.getString(R.string.database_pack_hand_column_player_left_card))
                        + " text not null , "
                        + (context.getString(R.string.database_pack_hand_column_player_right_card))
                        + " text not null , "
                        + (context.getString(R.string.database_pack_hand_column_file_name))
                        + " text not null , "
                        + (context.getString(R.string.database_pack_hand_column_hand_name))
                        + " text not null , "
                        + (context.getString(R.string.database_pack_hand_column_image))
                        + " text not null , "
                        + (context.getString(R.string.database_pack_hand_column_number_in_queue))
                        + " INTEGER "
                        + ");"
        );

        tableNames.add(context.getString(R.string.database_pack_hand_table_name));

        // Pack table create statement:
        tDatabaseCreateStatements.add("create table "
                + (context.getString(R.string.database_pack_table_name)) + " ( "
                + (context.getString(R.string.database_pack_column_id))
                + " text not null , "
                + (context.getString(R.string.database_pack_column_name))
                + " text not null , "
                + (context.getString(R.string.database_pack_column_author))
                + " text not null , "
                + (context.getString(R.string.database_pack_column_description))
                + " text not null , "
                + (context.getString(R.string.database_pack_column_bio))
                + " text not null , "
                + (context.getString(R.string.database_pack_column_image_name))
                + " text not null , "
                + (context.getString(R.string.database_pack_column_level))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_price))
                + " REAL not null , "
                + (context.getString(R.string.database_pack_column_sku))
                + " INTEGER primary key not null , "
                + (context.getString(R.string.database_pack_column_version))
                + " REAL not null , "
                + (context.getString(R.string.database_pack_column_bonus))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_first_play))
                + " text not null , "
                + (context.getString(R.string.database_pack_column_pack_type))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_best_score))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_first_score))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_score))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_order_in_list))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_state))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_web_name))
                + " text  not null unique , "
                + (context.getString(R.string.database_pack_column_new_pack))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_number_of_hands))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_number_of_games_played))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_purchased))
                + " INTEGER not null , "
                + (context.getString(R.string.database_pack_column_bundle_pack_list))
                + " text not null , "
                + (context.getString(R.string.database_pack_column_belong_to_bundle))
                + " INTEGER "
                + "); ");

        tableNames.add(context.getString(R.string.database_pack_table_name));

        createStatements = tDatabaseCreateStatements;

    }

    /**
     * Called by SQLiteOpenHelper when the database file is first created, and by onUpgrade after
     * dropping the tables. The statements use plain "create table" without IF NOT EXISTS, so a
     * table that already exists makes its statement fail and be logged.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Statement for creating the database; a statement that fails is logged and the
        // remaining tables are still created.
        for(String create_table_SQL_statement: createStatements)
        {
            try
            {
                database.execSQL(create_table_SQL_statement);
            }
            catch (Exception e)
            {
                // Creating database error:
                String tErrorMessage = "failed to create database error =" + e.getMessage();
                Log.e("IP-SqlController", tErrorMessage);
            }
        }

    }

    /**
     * Counts a pack's hands by querying all matching rows and taking the cursor's row count. The
     * pack id is bound as a "?" argument, so it needs no quoting. Any exception, including a
     * missing InstaPokerActivity.instance, is swallowed and gives 0, as does a null cursor, so 0
     * means either no hands or a failed query. The caller owns the database object and keeps it
     * open.
     */
    public static int getNumberOfHandsForPack(String i_PackID,
                                              SQLiteDatabase i_DatabaseObject) {
        Context tAppContext = InstaPokerActivity.instance;
        try {

            // Query to get all hands for specific pack:
            Cursor tCursor = i_DatabaseObject
                    .query(tAppContext
                                    .getString(R.string.database_pack_hand_table_name),
                            null,
                            (tAppContext
                                    .getString(R.string.database_pack_hand_column_pack_id) + "=?"),
                            new String[]{i_PackID}, null, null, null);

            if (tCursor != null) {
                int tCount = tCursor.getCount();
                // The cursor is closed before returning the count so it does not stay open.
                tCursor.close();
                return tCount;
            }
        } catch (Exception q) {
        }
        return 0;
    }

    /**
     * Opens its own helper and writable database from i_Context, empties the player profile and
     * purchased tables, deletes every hand and pack that is not a bonus pack, then closes that
     * database.
     */
    public void clearAllExceptBonus(Context i_Context) {
        SqlController tSqlController = new SqlController(i_Context);
        SQLiteDatabase tDatabaseObject = tSqlController.getWritableDatabase();
        tSqlController.resetTable(tDatabaseObject, i_Context.getString(R.string.database_player_profile_table_name));
        tSqlController.resetTable(tDatabaseObject, i_Context.getString(R.string.database_purchased_table_name));
        // The pack type column holds enum ordinals, so the bonus ordinal is spliced into the SQL
        // text as a number; reordering PackType would change which rows match.
        Integer tBonusPackId = PackModel.PackType.PACK_BONUS.ordinal();

        // SQL statement to delete hands that are not part of a bonus pack:
        tDatabaseObject.execSQL("delete FROM "
                + i_Context.getString(R.string.database_pack_hand_table_name)
                + " WHERE "
                + i_Context.getString(R.string.database_pack_hand_column_pack_id)
                + " NOT IN (SELECT  "
                + i_Context.getString(R.string.database_pack_column_id)
                + " FROM "
                + i_Context.getString(R.string.database_pack_table_name)
                + " WHERE "
                + i_Context.getString(R.string.database_pack_column_pack_type)
                + " = " + tBonusPackId.toString() + " );");

        // Keeps only packs whose type equals the bonus ordinal.
        tDatabaseObject.execSQL("delete FROM "
                + i_Context.getString(R.string.database_pack_table_name)
                + " WHERE "
                + i_Context.getString(R.string.database_pack_column_pack_type)
                + " <> " + tBonusPackId.toString() + ";");

        // Closes the connection opened at the start of this method.
        tDatabaseObject.close();
    }


    /**
     * A null where clause deletes every row but keeps the table and its schema.
     */
    public void resetTable(SQLiteDatabase i_DatabaseObject, String i_TableName) {
        i_DatabaseObject.delete(i_TableName, null, null);
    }

    /**
     * A database at version 1 opened as version 2 only loses its bundle packs and their hands;
     * every other version pair drops all tables listed in tableNames and recreates them empty,
     * discarding all stored data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if( (oldVersion == 1) && (newVersion == 2))
        {
            // just remove the power packs
            Context tAppContext = InstaPokerActivity.instance;
            // The pack type column stores enum ordinals, so bundle packs are matched by
            // PACK_BUNDLE's ordinal.
            Integer tPowerPackId = PackModel.PackType.PACK_BUNDLE.ordinal();

            // SQL statement to delete hands that belong to power packs:
            db.execSQL("delete FROM "
                    + tAppContext.getString(R.string.database_pack_hand_table_name)
                    + " WHERE "
                    + tAppContext.getString(R.string.database_pack_hand_column_pack_id)
                    + " IN (SELECT  "
                    + tAppContext.getString(R.string.database_pack_column_id)
                    + " FROM "
                    + tAppContext.getString(R.string.database_pack_table_name)
                    + " WHERE "
                    + tAppContext.getString(R.string.database_pack_column_pack_type)
                    + " = " + tPowerPackId.toString() + " );");

            db.execSQL("delete FROM "
                    + tAppContext.getString(R.string.database_pack_table_name)
                    + " WHERE "
                    + tAppContext.getString(R.string.database_pack_column_pack_type)
                    + " = " + tPowerPackId.toString() + ";");
        }
        else
        {

            // IF EXISTS lets the drop succeed even when a table was never created, for example
            // after its create statement failed.
            for(String table: tableNames)
            {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }

            // Rebuilds every table through the same statements used on first creation.
            onCreate(db);
        }

    }
}
