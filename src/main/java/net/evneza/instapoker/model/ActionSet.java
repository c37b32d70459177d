/*
 * Holds the ordered list of Action events for one hand. deserialize parses JSON into a temporary
 * ActionSet and copies only its list here, and serialize writes this object back with the same
 * Gson mapping.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An Action Set for a particular HandInfo
 */
public class ActionSet extends BaseModel {
    @Expose
    @SerializedName("actions")
    List<Action> actionList;

    /**
     * Creates and stores an empty list on first use, so callers never get null and can add to the
     * result.
     */
    public List<Action> actions() {
        if (actionList == null){
            actionList = new ArrayList<Action>();
        }
        return actionList;
    }


    public ContentValues toContentValues() {
        return null;
    }

    public BaseModel cursorToModel(Cursor cursor) {
        return null;
    }

    @Override
    protected void deserialize(Gson gson, String jsonString) {
        ActionSet as = gson.fromJson(jsonString, ActionSet.class);
        this.actionList = as.actionList;
    }

    @Override
    protected String serialize(Gson gson) {
        return gson.toJson(this, ActionSet.class);
    }

    @Override
    public void loadFromGson(){

    }
}
