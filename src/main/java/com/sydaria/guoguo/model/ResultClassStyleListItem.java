package com.sydaria.guoguo.model;

/**
 * Holds one listed entry: id, title, cover image, deployer, month, picture size and deploy time
 * strings, plus imgType, enjoyCount, an isEnjoyed flag and deployId. Only deployTime, enjoyCount
 * and isEnjoyed have setters.
 */
public class ResultClassStyleListItem {

	private String id;
	private String title;
	private String coverImg;
	private String deployer;
	private String timeMonth;
	private String picSize;
	private String deployTime;
	private int imgType;
	private int enjoyCount;
	private boolean isEnjoyed;
	private int deployId;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public String getDeployer() {
		return deployer;
	}

	public String getTimeMonth() {
		return timeMonth;
	}

	public String getPicSize() {
		return picSize;
	}

	public String getDeployTime() {
		return deployTime;
	}

	public void setDeployTime(String deployTime) {
		this.deployTime = deployTime;
	}

	public int getImgType() {
		return imgType;
	}

	public int getEnjoyCount() {
		return enjoyCount;
	}

	public void setEnjoyCount(int enjoyCount) {
		this.enjoyCount = enjoyCount;
	}

	public boolean isEnjoyed() {
		return isEnjoyed;
	}

	/**
	 * Set separately from enjoyCount, and nothing here keeps the count in step with the flag, so a
	 * caller that flips one must adjust the other.
	 */
	public void setIsEnjoyed(boolean isEnjoyed) {
		this.isEnjoyed = isEnjoyed;
	}

	public int getDeployId() {
		return deployId;
	}
}
