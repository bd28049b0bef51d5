package com.albetra.models;

/**
 * A row of the settings list; the screen acts on its type code.
 */
public class Setting {

	private int type;
	private String text;
	private int icon;

	public Setting(int type, String text, int icon) {
		this.type = type;
		this.text = text;
		this.icon = icon;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public int getIcon() {
		return icon;
	}
}
