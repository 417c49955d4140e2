/*
 * Holds a paystate string and a list of poems; each poem has a title, an image URL and a list of
 * verse items carrying a vid and an item title. The nested poem and verse beans implement
 * Serializable, but the holder does not.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;
import java.util.List;

public class Poems {

	private String paystate;
	private List<PoemBean> poem;

	public String getPaystate() {
		return paystate;
	}

	public List<PoemBean> getPoem() {
		return poem;
	}

	public static class PoemBean implements Serializable {

		private String title;
		private String imgurl;
		private List<VerseBean> verse;

		public String getTitle() {
			return title;
		}

		public String getImgurl() {
			return imgurl;
		}

		public List<VerseBean> getVerse() {
			return verse;
		}

		public static class VerseBean implements Serializable {

			private String vid;
			private String itemtitle;

			public String getVid() {
				return vid;
			}

			public String getItemtitle() {
				return itemtitle;
			}
		}
	}
}
