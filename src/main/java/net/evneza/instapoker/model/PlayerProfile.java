/*
 * Describes a computer opponent's playing style with five text fields and moves it between the
 * database and memory: toContentValues writes the fields under resource column names, and
 * cursorToModel reads them back by column position.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

public class PlayerProfile extends BaseModel {

    /**
     * Used by cursorToModel to create an empty profile before filling it.
     */
    private PlayerProfile() {

    }

    public PlayerProfile(Context context) {
    }
    public PlayerProfile(int index, String name, String skill, String startHand, String risk, String description, Context context) {
        this.name = name;
        this.skill = skill;
        this.startHand = startHand;
        this.riskTaking = risk;
        this.description = description;
    }

    /**
     * These defaults stay until a constructor or setter replaces them; the Context-only
     * constructor keeps all five.
     */
    private String name = "unnamed";
    private String skill = "unknown";
    private String startHand = "unknown";
    private String riskTaking = "unknown";
    private String description = "unknown";


    @Override
    protected void deserialize(Gson gson, String serializedObject) {

    }

    @Override
    public void loadFromGson() {

    }

    /**
     * Returns an empty ContentValues when no activity instance exists; otherwise it writes the
     * five text fields.
     */
    public ContentValues toContentValues() {
        Context context = InstaPokerActivity.instance;
        ContentValues contentValues = new ContentValues();
        if (context != null) {
            contentValues.put(context.getString(R.string.database_player_profile_column_name), getName());
            contentValues.put(context.getString(R.string.database_player_profile_column_skill), getSkill());
            contentValues.put(context.getString(R.string.database_player_profile_column_start_hand), getStartHand());
            contentValues.put(context.getString(R.string.database_player_profile_column_risk_taking), getRiskTaking());
            contentValues.put(context.getString(R.string.database_player_profile_column_description), getDescription());
        }
        return contentValues;
    }

    /**
     * Reads columns 0 to 4 by position, so the query must select name, skill, start hand, risk
     * taking and description in exactly that order, or fields are swapped without any error. The
     * cursor must already sit on a row. The receiver is left unchanged, and a new profile is
     * returned.
     */
    public PlayerProfile cursorToModel(Cursor cursor) {
        PlayerProfile playerProfile = new PlayerProfile();
        playerProfile.setName(cursor.getString(0));
        playerProfile.setSkill(cursor.getString(1));
        playerProfile.setStartHand(cursor.getString(2));
        playerProfile.setRiskTaking(cursor.getString(3));
        playerProfile.setDescription(cursor.getString(4));
        return playerProfile;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getStartHand() {
        return startHand;
    }

    public void setStartHand(String startHand) {
        this.startHand = startHand;
    }

    public String getRiskTaking() {
        return riskTaking;
    }

    public void setRiskTaking(String riskTaking) {
        this.riskTaking = riskTaking;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
