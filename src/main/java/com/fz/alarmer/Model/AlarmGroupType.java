/*
 * Holds one alarm classification node as a serializable bean. Each node carries its category name,
 * the colours for its own button and the colours shared by its group, and a reference to the form
 * it has enabled. It can also hold a nested list of finer sub-classifications of the same type,
 * attached one at a time through addItem.
 */
package com.fz.alarmer.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlarmGroupType implements Serializable {
	private String class_name;	//警情分类名
	private String col_press;	//分类信息按钮背景色
	private String col_val;		//分类信息按钮字体色
	/**
	 * Boxed Integer, so it reads null when never set rather than defaulting to zero.
	 */
	private Integer form_count;
	private String form_id;		//已启用表单编号
	private String g_col_press; //同组分类信息按钮背景色
	private String g_col_val;	//同组分类信息按钮字体色
	private String group_id;	//所属组编号
	private String group_name;	//所属组名称
	/**
	 * Package-private, unlike its neighbours, so other classes in this package can read or write
	 * it without the setter.
	 */
	String id;
	/**
	 * Stays null until the first addItem call, so callers of getItems must handle null. There is
	 * no setter, so children can only be appended one by one.
	 */
	private List<AlarmGroupType> items;	//精细分类列表
	private String name;		//精细分类名
	
	/**
	 * Creates the list on first use, then appends without any check. The same child or a null can
	 * therefore be added twice.
	 */
	public void addItem(AlarmGroupType alarmGroupType) {
		if (items == null)
			items = new ArrayList<AlarmGroupType>();
		items.add(alarmGroupType);
	}
	public String getClass_name() {
		return class_name;
	}
	public String getCol_press() {
		return col_press;
	}
	public String getCol_val() {
		return col_val;
	}
	public Integer getForm_count() {
		return form_count;
	}
	public String getForm_id() {
		return form_id;
	}
	public String getG_col_press() {
		return g_col_press;
	}
	public String getG_col_val() {
		return g_col_val;
	}
	public String getGroup_id() {
		return group_id;
	}
	public String getGroup_name() {
		return group_name;
	}
	public String getId() {
		return id;
	}
	public List<AlarmGroupType> getItems() {
		return items;
	}
	public String getName() {
		return name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public void setCol_press(String col_press) {
		this.col_press = col_press;
	}
	public void setCol_val(String col_val) {
		this.col_val = col_val;
	}
	public void setForm_count(Integer form_count) {
		this.form_count = form_count;
	}
	public void setForm_id(String form_id) {
		this.form_id = form_id;
	}
	public void setG_col_press(String g_col_press) {
		this.g_col_press = g_col_press;
	}
	public void setG_col_val(String g_col_val) {
		this.g_col_val = g_col_val;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
