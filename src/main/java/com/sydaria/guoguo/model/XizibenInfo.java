/*
 * Wraps a list of workbook entries, each with a name, image URL, grade level and count.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;
import java.util.List;

public class XizibenInfo {

	private List<WorkbooklistBean> workbooklist;

	public List<WorkbooklistBean> getWorkbooklist() {
		return workbooklist;
	}

	public static class WorkbooklistBean implements Serializable {

		private String name;
		private String imgurl;
		private String gradelevel;
		/**
		 * A primitive int, so it reads 0 until setNum is called; it is the only entry field that
		 * can be changed here.
		 */
		private int num;

		public String getName() {
			return name;
		}

		public String getImgurl() {
			return imgurl;
		}

		public String getGradelevel() {
			return gradelevel;
		}

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}
	}
}
