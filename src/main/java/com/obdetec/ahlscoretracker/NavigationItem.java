package com.obdetec.ahlscoretracker;

/**
 * Plain holder for a navigation entry's title, id and selected flag; nothing is validated.
 */
public class NavigationItem {		
	private String title;
	private boolean selected;
	private int id;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isSelected() {
		return selected;
	}
}
