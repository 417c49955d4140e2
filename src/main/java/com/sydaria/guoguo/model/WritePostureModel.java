/*
 * Wraps a list of writing entries, each with a number, title, image URL and vid string. Only
 * WritingBean is Serializable, so single entries can go into a Bundle while the wrapper cannot.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;
import java.util.List;

public class WritePostureModel {

	private List<WritingBean> writing;

	public List<WritingBean> getWriting() {
		return writing;
	}

	public static class WritingBean implements Serializable {

		private String number;
		private String title;
		private String imgurl;
		private String vid;

		public String getNumber() {
			return number;
		}

		public String getTitle() {
			return title;
		}

		public String getImgurl() {
			return imgurl;
		}

		public String getVid() {
			return vid;
		}
	}
}
