/*
 * PackHand holds one poker hand in a pack: its content (HandInfo, ActionSet and the key of the
 * hand file) and the player's progress (state, scores, last played time, position in the pack).
 * The hand can be read from JSON through deserialize, where an object keyed by file name supplies
 * the content. It can be written to and read from a database row through toContentValues and
 * fromCursor, and turned into a HandMenuEntry for display. Both row methods look up column names
 * in string resources through InstaPokerActivity.instance, so that instance must exist before
 * either is called. The player's two cards are always rebuilt from player 0's cards in HandInfo,
 * both on deserialize and on row load.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.UUID;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

public class PackHand extends BaseModel implements JsonDeserializer<PackHand> {
	
	@Expose()
	@SerializedName("hand-info")
	public HandInfo handInfo = new HandInfo();
	
	@Expose()
	@SerializedName("action-set")
	public ActionSet actionSet = new ActionSet();
	
	@Expose()
	@SerializedName("hand-file")
	public String handFile = "Undefined";
	
	/**
	 * Each new hand, including one built by deserialize, starts with a fresh random UUID until
	 * setId or fromCursor replaces it.
	 */
	@Expose()
	@SerializedName("id")
	String id = UUID.randomUUID().toString();

	String name = "Unnamed";
	
	/**
	 * Rows store a state as its ordinal, so reordering these constants changes what existing rows
	 * mean.
	 */
	public enum HandState { HAND_LOCKED, HAND_NOT_PLAYED, HAND_PLAYED, HAND_COMPLETED }

	HandState state = HandState.HAND_LOCKED;

	Integer score = 0;
	
	Integer firstScore = 0;
	
	Integer maxScore = 0;
	
	Integer bestScore = 0;
	
	String lastPlayed = "Never";

	/**
	 * Stays -1 until setPositionInPack or a loaded row supplies a position.
	 */
	Integer positionInPack = -1;
	String packID = null;
	
	String image = "undefined";
	
	public PackHand() {
	}


	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Both static fromCursor overloads ignore their context argument, because the instance method
	 * reads InstaPokerActivity.instance instead.
	 */
	public static PackHand fromCursor(Cursor cursor, Context context) {
		PackHand hand = new PackHand();
		hand.fromCursor(cursor);
		return hand;
	}

	public Integer getPositionInPack() {
		return positionInPack;
	}

	public void setPositionInPack(Integer positionInPack) {
		this.positionInPack = positionInPack;
	}

	public String getPackID() {
		return packID;
	}

	public void setPackID(String packID) {
		this.packID = packID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public HandInfo getHandInfo() {
		return handInfo;
	}
	
	public void setHandInfo(HandInfo handInfo) {
		this.handInfo = handInfo;
	}
	
	public ActionSet getActionSet() {
		return actionSet;
	}
	
	public void setActionSet(ActionSet actionSet) {
		this.actionSet = actionSet;
	}
	
	public String getHandFile() {
		return handFile;
	}

	public void setHandFile(String handFile) {
		this.handFile = handFile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public HandState getState() {
		return state;
	}
	
	public void setState(HandState state) {
		this.state = state;
	}
	
	public Integer getScore() {
		return score;
	}
	
	/**
	 * Besides the latest score, this updates the derived scores: firstScore takes the value only
	 * while it is still 0, and bestScore rises only when beaten. Example: from all zeros, scores
	 * 5, 8, 3 leave firstScore 5, bestScore 8, score 3. A first score of 0 leaves firstScore at 0,
	 * so the next nonzero score becomes first. A null argument throws on unboxing in the
	 * comparisons.
	 */
	public void setScore(Integer score) {
		this.score = score;
		if(firstScore == 0) {
			firstScore = score;
		}
		if(bestScore < score) {
			bestScore = score;
		}
	}
	
	public Integer getFirstScore() {
		return firstScore;
	}

	public void setFirstScore(Integer firstScore) {
		this.firstScore = firstScore;
	}

	public Integer getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(Integer maxScore) {
		this.maxScore = maxScore;
	}

	public Integer getBestScore() {
		return bestScore;
	}

	public void setBestScore(Integer bestScore) {
		this.bestScore = bestScore;
	}

	public String getLastPlayed() {
		return lastPlayed;
	}

	public void setLastPlayed(String lastPlayed) {
		this.lastPlayed = lastPlayed;
	}
	
	/**
	 * Only the state is reset; score, firstScore, bestScore and lastPlayed keep their values.
	 */
	public void resetState() {
		state = HandState.HAND_LOCKED;
	}

	/**
	 * firstScore starts at 0, not null, so this returns true unless null was set through
	 * setFirstScore.
	 */
	public boolean hasFirstScore()
	{
		return firstScore != null;
	}

	@Override
	public PackHand deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

		JsonObject jsonObject = json.getAsJsonObject();
		
		PackHand packHand = new PackHand();
		Gson gson = new GsonBuilder().create();
		
		// Each key names a hand file. When the object has several entries, the last one wins. An
		// empty object returns a default hand with a fresh id and unset player cards.
		for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
			packHand.handFile = entry.getKey();
			// getAsJsonObject throws if an entry's value is not a JSON object.
			JsonObject anyRandomIdObject = entry.getValue().getAsJsonObject();
			packHand.actionSet = gson.fromJson(anyRandomIdObject.get("action-set"), ActionSet.class);
			packHand.handInfo = gson.fromJson(anyRandomIdObject.get("hand-info"), HandInfo.class);
			// The display name is taken from the tournament in the hand info.
			packHand.name = packHand.handInfo.tournament();
			packHand.setPlayerCards(packHand.handInfo.cardsForPlayer(0));
		}
		
		return packHand;
	}

	/**
	 * Each column name comes from a string resource. An IllegalStateException thrown during the
	 * puts is swallowed, and the method returns only the values added before it.
	 */
	public ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		
		final Context c = InstaPokerActivity.instance;
		try
		{
			values.put(c.getString(R.string.database_pack_hand_column_id), id);
			values.put(c.getString(R.string.database_pack_hand_column_state), state.ordinal());
			values.put(c.getString(R.string.database_pack_hand_column_score), score);
			values.put(c.getString(R.string.database_pack_hand_column_first_score), firstScore);
			values.put(c.getString(R.string.database_pack_hand_column_best_score), bestScore);
			values.put(c.getString(R.string.database_pack_hand_column_max_score), maxScore);
			values.put(c.getString(R.string.database_pack_hand_column_last_played), lastPlayed);

			// HandInfo and ActionSet are stored as JSON text, which fromCursor parses back with
			// Gson.
			values.put(c.getString(R.string.database_pack_hand_column_hand_info), (new Gson()).toJson(handInfo));
			values.put(c.getString(R.string.database_pack_hand_column_action_set), (new Gson()).toJson(actionSet));

			values.put(c.getString(R.string.database_pack_hand_column_file_name), handFile);
			values.put(c.getString(R.string.database_pack_hand_column_pack_id), getPackID());

			values.put(c.getString(R.string.database_pack_hand_column_name), getName());
			values.put(c.getString(R.string.database_pack_hand_column_image), getImage());
			// playerCards must hold at least two entries; a shorter array throws an exception that
			// the catch below does not handle.
			values.put(c.getString(R.string.database_pack_hand_column_player_left_card), getPlayerCards()[0]);
			values.put(c.getString(R.string.database_pack_hand_column_player_right_card), getPlayerCards()[1]);
			
			values.put(c.getString(R.string.database_pack_hand_column_number_in_queue), positionInPack);
		}
		catch(IllegalStateException e)
		{
		}
		
		return values;
	}
	
	public static PackHand fromCursor(Context context, Cursor cursor)
	{
		PackHand h = new PackHand();
		h.fromCursor(cursor);
		return h;
	}

	/**
	 * The order matters. setScore runs before setFirstScore and setBestScore, so the stored first
	 * and best values replace whatever setScore derived. setPlayerCards runs after setHandInfo
	 * because it reads the hand info just loaded. The stored card columns are never read back.
	 */
	public void fromCursor(Cursor c)
	{
		final Context context = InstaPokerActivity.instance;
		setId(c.getString(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_id))));
		// A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
		setState(HandState.values()[c.getInt(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_state)))]);
		setScore(c.getInt(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_score))));
		setFirstScore(c.getInt(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_first_score))));
		setBestScore(c.getInt(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_best_score))));
		setMaxScore(c.getInt(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_max_score))));
		setLastPlayed(c.getString(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_last_played))));
		
		setHandInfo((new Gson()).fromJson(c.getString(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_hand_info))), HandInfo.class));
		setActionSet((new Gson()).fromJson(c.getString(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_action_set))), ActionSet.class));
		setPackID(c.getString(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_pack_id))));
		setImage(c.getString(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_image))));
		setPositionInPack(c.getInt(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_number_in_queue))));
		setPlayerCards(getHandInfo().cardsForPlayer(0));
		setName(c.getString(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_name))));
		setHandFile(c.getString(c.getColumnIndex(context.getString(R.string.database_pack_hand_column_file_name))));
	}

	public HandMenuEntry toHandMenuEntry() {
		HandMenuEntry e = new HandMenuEntry();
		e.fromHand(this);
		return e;
	}
	
	/**
	 * Starts as two nulls. setPlayerCards keeps the array reference it is given, so later changes
	 * to that array show here.
	 */
	String[] playerCards = new String[2];
	public void setPlayerCards(String[] playerCards) {
		this.playerCards = playerCards;
	}
	
	public String[] getPlayerCards() {
		return playerCards;
	}
	
}
