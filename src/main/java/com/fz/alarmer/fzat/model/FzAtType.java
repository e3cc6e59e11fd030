/*
 * Represents one node in a tree of service types. A node can nest further nodes in childrens, and
 * parentName can be filled in after loading to record its parent's name. isSelected is a per-node
 * flag that starts false. Apart from that flag, all fields are references that default to null.
 * FzatViewActivity builds these from JSON, stamps parentName on each child it shows, and sends a
 * child as JSON to the next screen.
 */
package com.fz.alarmer.fzat.model;

import java.util.Date;
import java.util.List;

public class FzAtType {

    /**
     * Starts false. Because its accessors are isSelected()/setSelected(), bean-based serializers
     * name this property selected.
     */
    private boolean isSelected = false;

    private String sid;

    private String name;

    /**
     * Null when the source had no children. FzatViewActivity checks for null before iterating, and
     * any new caller should too.
     */
    private List<FzAtType> childrens;

    private String code;

    private Date createDate;

    private String creatorId;

    private Integer dr;

    private Date drDate;

    private String drUserName;

    private String fullCode;

    private String iconUrl;

    private Long id;

    private String noteInfo;

    private String ownerId;

    private String parentId;

    /**
     * Set by FzatViewActivity from the parent's name when a child is copied into the grid list. It
     * then stays on the object and is included when the child is serialized.
     */
    private String parentName;

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentName() {
        return parentName;
    }

    private Integer sn;

    private Integer state;

    private Date updateDate;

    private String updatorId;

    /**
     * Leaves isSelected false and every other field null.
     */
    public FzAtType() {
    }

    /**
     * Sets only sid and name; childrens, parentName and the rest stay null.
     */
    public FzAtType(String sid, String name) {
        this.sid = sid;
        this.name = name;
    }

    /**
     * Returns the stored list itself, so changes made to its elements, such as setParentName, are
     * seen through the parent node as well.
     */
    public List<FzAtType> getChildrens() {
        return childrens;
    }

    public void setChildrens(List<FzAtType> childrens) {
        this.childrens = childrens;
    }

    public String getCode() {
        return code;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public Integer getDr() {
        return dr;
    }

    public Date getDrDate() {
        return drDate;
    }

    public String getDrUserName() {
        return drUserName;
    }

    public String getFullCode() {
        return fullCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNoteInfo() {
        return noteInfo;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getSid() {
        return sid;
    }

    public Integer getSn() {
        return sn;
    }

    public Integer getState() {
        return state;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getUpdatorId() {
        return updatorId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setDr(Integer dr) {
        this.dr = dr;
    }

    public void setDrDate(Date drDate) {
        this.drDate = drDate;
    }

    public void setDrUserName(String drUserName) {
        this.drUserName = drUserName;
    }

    public void setFullCode(String fullCode) {
        this.fullCode = fullCode;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoteInfo(String noteInfo) {
        this.noteInfo = noteInfo;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSn(Integer sn) {
        this.sn = sn;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setUpdatorId(String updatorId) {
        this.updatorId = updatorId;
    }
}
