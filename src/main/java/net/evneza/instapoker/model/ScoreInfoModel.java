/*
 * Holds one pack's name, author and score figures, with getters and setters for each. The pack
 * constructor copies every field from a PackModel and stores the pack's bonus as the maximum
 * score. The context-only constructor leaves the defaults of "No Name" and zero.
 */
package net.evneza.instapoker.model;

import android.content.Context;

public class ScoreInfoModel extends BaseModel {

	String packName = "No Name";
	String authorName = "No Name";
	/**
	 * The score fields are boxed Integers, so the setters accept null and the getters can return
	 * it.
	 */
	Integer firstScore = 0;
	Integer bestScore = 0;
	Integer score = 0;
	Integer maxScore = 0;
	
	/**
	 * pack must be non-null, since its getters are called directly.
	 */
	public ScoreInfoModel(Context context, PackModel pack) {
		setPackName(pack.getName());
		setAuthorName(pack.getAuthor());
		setFirstScore(pack.getFirstScore());
		setBestScore(pack.getBestScore());
		// The maximum score is taken from getBonus, not from a separate maximum on the pack.
		setMaxScore(pack.getBonus());
		setScore(pack.getCurrentScore());
	}
	
	public String getPackName() {
		return packName;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	
	public Integer getFirstScore() {
		return firstScore;
	}
	public void setFirstScore(Integer firstScore) {
		this.firstScore = firstScore;
	}
	public Integer getBestScore() {
		return bestScore;
	}
	public void setBestScore(Integer bestScore) {
		this.bestScore = bestScore;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public Integer getMaxScore() {
		return maxScore;
	}
	public void setMaxScore(Integer maxScore) {
		this.maxScore = maxScore;
	}


	/**
	 * Sets nothing, so every field keeps the default given at its declaration.
	 */
	public ScoreInfoModel(Context cntxt) {
	}

}
