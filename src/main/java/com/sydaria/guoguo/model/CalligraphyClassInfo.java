/*
 * Holds a paystate string and two lists of numbered, titled groups, each group carrying its own
 * list of lesson items with a vid, a lesson title and an image URL. The two group classes, and
 * their two item classes, have the same fields but stay distinct types, so code built for one list
 * can't take the other list's items. Only the nested beans implement Serializable; the holder
 * itself does not, so it can't be serialized whole.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;
import java.util.List;

public class CalligraphyClassInfo {

	private String paystate;
	private List<CalligraphyybBean> calligraphyyb;
	private List<CalligraphymbBean> calligraphymb;

	public String getPaystate() {
		return paystate;
	}

	/**
	 * Returns the stored list itself rather than a copy, and null until it is filled, so callers
	 * must check it before iterating.
	 */
	public List<CalligraphyybBean> getCalligraphyyb() {
		return calligraphyyb;
	}

	public List<CalligraphymbBean> getCalligraphymb() {
		return calligraphymb;
	}

	public static class CalligraphyybBean implements Serializable {

		private String number;
		private String title;
		private List<JieinfoBeanX> jieinfo;

		public String getNumber() {
			return number;
		}

		public String getTitle() {
			return title;
		}

		public List<JieinfoBeanX> getJieinfo() {
			return jieinfo;
		}

		public static class JieinfoBeanX implements Serializable {

			private String vid;
			private String lessiontitle;
			private String imgurl;

			public String getVid() {
				return vid;
			}

			public String getLessiontitle() {
				return lessiontitle;
			}

			public String getImgurl() {
				return imgurl;
			}
		}
	}

	public static class CalligraphymbBean implements Serializable {

		private String number;
		private String title;
		private List<JieinfoBean> jieinfo;

		public String getNumber() {
			return number;
		}

		public String getTitle() {
			return title;
		}

		public List<JieinfoBean> getJieinfo() {
			return jieinfo;
		}

		public static class JieinfoBean implements Serializable {

			private String vid;
			private String lessiontitle;
			private String imgurl;

			public String getVid() {
				return vid;
			}

			public String getLessiontitle() {
				return lessiontitle;
			}

			public String getImgurl() {
				return imgurl;
			}
		}
	}
}
