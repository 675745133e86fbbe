/*
 * Groups requested additions in one bean that extends BaseMetadata: a single base object, a single
 * base object column, and three lists. Setters store what they are given and getters return it, so
 * every member is null until its setter is called.
 */
package mda.metadata.infa;

import java.util.List;

import mda.metadata.entites.BaseMetadata;

public class Changes extends BaseMetadata {

	private AddBaseObject addBaseObject;
	private AddBaseObjectColumn addBaseObjectColumn;
	/**
	 * The lists are typed List<Object>, so nothing checks that their elements are AddBaseObject,
	 * AddBaseObjectColumn or AddLandingTableColumn instances; readers must cast each element.
	 */
	private List<Object> addBaseObjectList;
	private List<Object> addBaseObjectColumnList;
	private List<Object> addLandingTableColumnList;
	
	public AddBaseObject getAddBaseObject() {	return addBaseObject;	}
	public void setAddBaseObject(AddBaseObject addBaseObject) {	this.addBaseObject = addBaseObject;	}

	public AddBaseObjectColumn getAddBaseObjectColumn() {	return addBaseObjectColumn;	}
	public void setAddBaseObjectColumn(AddBaseObjectColumn addBaseObjectColumn) {	this.addBaseObjectColumn = addBaseObjectColumn;	}

	public List<Object> getAddBaseObjectList() {	return addBaseObjectList;	}
	public List<Object> getAddLandingTableColumnList() {	return addLandingTableColumnList;	}
	public void setAddLandingTableColumnList(List<Object> addLandingTableColumnList) {	this.addLandingTableColumnList = addLandingTableColumnList;	}

	/**
	 * The setter keeps the caller's list itself, not a copy, so later changes to that list show up
	 * through the getter.
	 */
	public void setAddBaseObjectList(List<Object> addBaseObjectList) {	this.addBaseObjectList = addBaseObjectList;	}
	public List<Object> getAddBaseObjectColumnList() {	return addBaseObjectColumnList;	}

	public void setAddBaseObjectColumnList(List<Object> addBaseObjectColumnList) {	this.addBaseObjectColumnList = addBaseObjectColumnList;	}
}
