/*
 * Holder of one score entry: where it came from, the score and its time, all kept as strings with
 * no parsing, conversion or checks.
 */
package com.sydaria.guoguo.model;

public class ScoreModel {

	private String scoreFrom;
	private String score;
	private String time;

	public String getScoreFrom() {
		return scoreFrom;
	}

	public void setScoreFrom(String scoreFrom) {
		this.scoreFrom = scoreFrom;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
