/*
 * Holds one muted-time entry made of an id, start and end times and a status, all strings. Nothing
 * here parses the times or checks that the end comes after the start. The class implements
 * Serializable.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;

public class MutedTimeModel implements Serializable {

	private String id;
	private String startTime;
	private String endTime;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
