/*
 * Paging state for a list query. Page number, page size and total rows come from the constructors,
 * the setters or a parameter map, and recount derives the page count and the neighbouring page
 * numbers from them. recount must run after size and totalRows are set; until then pages, prev and
 * next stay zero.
 */
package com.fz.model;

import java.io.Serializable;
import java.util.Map;

public class PageBean implements Serializable {
	private int no = 1;
	private int size = 15;
	private int totalRows;
	private int pages;
	private int prev;
	private int next;

	/**
	 * Accepts an Integer or a numeric String. A missing key, any other type or an unparsable
	 * string gives null, so the caller keeps its default.
	 */
	public Integer getInt(Map<String, Object> paramMap, String attrName) {
		Integer val = null;
		if (paramMap.containsKey(attrName)) {
			Object obj = paramMap.get(attrName);
			if (obj instanceof Integer)
				val = (Integer) obj;
			else if (obj instanceof String) {
				try {
					val = Integer.parseInt((String) obj);
				} catch (Exception e) {
				}
			}
		}
		return val;
	}

	public int getNext() {
		return next;
	}

	public int getNo() {
		return no;
	}

	public int getPages() {
		return pages;
	}

	public int getPrev() {
		return prev;
	}

	public int getSize() {
		return size;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void recount() {
		// Ceiling division with at least one page: 31 rows at size 15 give quotient 2 and
		// remainder 1, so 3 pages. A size of 0 makes % and / throw ArithmeticException.
		int remainder = this.totalRows % this.size;
		int quotient = this.totalRows / this.size;
		if (remainder != 0)
			quotient++;
		this.pages = quotient;
		if (this.pages == 0) {
			this.pages = 1;
		}

		if (this.no <= 1) {
			if (this.no == 0)
				this.no = 1;
			this.prev = 1;
			this.next = (this.no + 1);
		} else {
			this.next = (this.no + 1);
			this.prev = (this.no - 1);
		}
	}

	public void setNext(int next) {
		this.next = next;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public void setPrev(int prev) {
		this.prev = prev;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public PageBean(int no, int size) {
		this.no = no;
		this.size = size;
	}

	public PageBean(Map<String, Object> paramMap) {
		Integer val = getInt(paramMap, "pageNo");
		if (val != null)
			this.no = val;
		val = getInt(paramMap, "pageSize");
		if (val != null)
			this.size = val;
		val = getInt(paramMap, "totalRows");
		if (val != null)
			this.totalRows = val;
	}

	public PageBean() {
	}
}
