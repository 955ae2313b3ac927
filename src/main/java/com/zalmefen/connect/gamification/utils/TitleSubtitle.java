/*
 * Holds a title and a subtitle string, each assigned through its own setter after no-argument
 * construction.
 */
package com.zalmefen.connect.gamification.utils;

public class TitleSubtitle {

	private String title;
	private String subtitle;

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TitleSubtitle() {

	}
}
