/*
 * A tree node for a picker: an item can hold child items, with parentId and parentName pointing
 * back up, and selected marks the current choice.
 */
package com.fz.alarmer.fzat.model;

import java.util.List;

/**
 * 选择器（类别、地区）中的一项
 */
public class BaseSpinnerData {
    private String name;
    private String code;
    private String parentId;
    private String parentName;
    /**
     * A primitive, so it is false until set.
     */
    private boolean selected;
    private List<BaseSpinnerData> childrens;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChildrens(List<BaseSpinnerData> childrens) {
        this.childrens = childrens;
    }
}
