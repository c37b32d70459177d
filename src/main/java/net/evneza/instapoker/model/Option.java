package net.evneza.instapoker.model;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of a choice action, as read by Gson.
 */
public class Option {
    @SerializedName("title")
    public String title;

    @SerializedName("feedback")
    public String feedback;

    @SerializedName("note")
    public String note;

    @SerializedName("points")
    public int points;

    @SerializedName("action")
    public Action action;
}
