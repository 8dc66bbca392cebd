/*
 * Bundles one event source for the event table: a FunctionDataElement plus its caption, icon,
 * group names and the categories chosen for display. EventGrass reads the element and the selected
 * categories to produce items.
 */
package org.obtenex.digest.controller;

import java.util.List;

import org.obtenex.digest.element.FunctionDataElement;

public class EventEntry {
	private String captionID;
	private FunctionDataElement element;
	private String[] selectedCategories;
	private String iconURL;
	private List<String> groups;
	
	public EventEntry(String captionID, FunctionDataElement element, String[] selectedCategories, String iconURL, List<String> groups) {
		this.captionID = captionID;
		this.element = element;
		this.selectedCategories = selectedCategories;
		this.iconURL = iconURL;
		this.groups = groups;
	}
	
	public String getCaptionID() {
		return this.captionID;
	}

	public FunctionDataElement getElement() {
		return this.element;
	}
    
	public String getIconURL() {
		return this.iconURL;
	}
	
	/**
	 * The full list comes from the element, while getSelectedCategories returns the constructor's
	 * array; EventGrass treats a null array as no filter.
	 */
	public String[] getAllCategories() {
		return this.element.getCategories();
	}
	
	public String[] getSelectedCategories() {
		return this.selectedCategories;
	}
	
	public List<String> getGroups() {
		return groups;
	}

}
