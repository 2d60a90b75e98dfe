package com.obdetec.ahlscoretracker;

/**
 * Plain holder for a navigation entry's title, id and separator flag; nothing is validated.
 */
public class NavigationItem {		
	private String title;
	private boolean separator;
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
	
	public void setSeparator(boolean separator) {
		this.separator = separator;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isSeparator() {
		return separator;
	}
}
