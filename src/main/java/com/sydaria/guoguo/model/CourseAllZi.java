/*
 * Holds a paystate string and a list of word entries; each entry pairs a zi string with a ziinfo
 * object that holds a replace string and a vid. Every class here implements Serializable, so the
 * full tree can be serialized in one piece.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;
import java.util.List;

public class CourseAllZi implements Serializable {

	private String paystate;
	private List<WordBean> word;

	public String getPaystate() {
		return paystate;
	}

	public List<WordBean> getWord() {
		return word;
	}

	public void setWord(List<WordBean> word) {
		this.word = word;
	}

	public static class WordBean implements Serializable {

		private String zi;
		private ZiinfoBean ziinfo;

		public String getZi() {
			return zi;
		}

		public void setZi(String zi) {
			this.zi = zi;
		}

		public ZiinfoBean getZiinfo() {
			return ziinfo;
		}

		public void setZiinfo(ZiinfoBean ziinfo) {
			this.ziinfo = ziinfo;
		}

		public static class ZiinfoBean implements Serializable {

			private String replace;
			private String vid;

			public String getReplace() {
				return replace;
			}

			public String getVid() {
				return vid;
			}
		}
	}
}
