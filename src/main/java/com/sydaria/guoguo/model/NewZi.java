/*
 * Holds a list of text entries; each has shownum, number, title and coursecode strings and a list
 * of new-word items that each carry one zi string. No class here has setters, so on a new instance
 * every field stays null.
 */
package com.sydaria.guoguo.model;

import java.util.List;

public class NewZi {

	private List<TextBean> text;

	public List<TextBean> getText() {
		return text;
	}

	public static class TextBean {

		private String shownum;
		private String number;
		private String title;
		private String coursecode;
		private List<NewwordBean> newword;

		public String getShownum() {
			return shownum;
		}

		public String getNumber() {
			return number;
		}

		public String getTitle() {
			return title;
		}

		public String getCoursecode() {
			return coursecode;
		}

		public List<NewwordBean> getNewword() {
			return newword;
		}

		public static class NewwordBean {

			private String zi;

			public String getZi() {
				return zi;
			}
		}
	}
}
