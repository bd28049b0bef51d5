package com.albetra.models;

/**
 * A row of the side menu: an icon and a title string resource.
 */
public class SideMenuItem {

	private int icon;
	private int title;

	public SideMenuItem(int icon, int title) {
		this.icon = icon;
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public int getTitle() {
		return title;
	}
}
