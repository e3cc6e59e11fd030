/*
 * Holds one administrative area record: codes, names, pinyin, coordinates, zip code and two level
 * strings. The class is plain storage with getters and setters. The three string constants are
 * meant for comparing an area's level, but nothing in this class performs that comparison.
 */
package com.fz.alarmer.fzat.model;

public class BaseAreaInfo {
    private String areacode;
    private String areaname;
    private String citycode;
    private Integer id;
    /**
     * lat and lng are boxed Doubles that stay null when absent, so unboxing them without a null
     * check throws NullPointerException.
     */
    private Double lat;
    private String level;
    /**
     * level and leveltype are both free strings; the class does not tie either of them to the
     * constants below.
     */
    private String leveltype;
    private Double lng;
    private String mergername;
    private String pinyin;
    private String shortname;
    private String specialarea;
    private Integer uppk;
    /**
     * uppk and id are boxed Integers and can be null.
     */
    private String zipcode;

    /**
     * Lowercase values for the three area levels. Callers should compare them with equals, not ==,
     * since strings read from JSON are separate objects.
     */
    public static final String Type_Province="province";//省
    public static final String Type_City="city";//市
    public static final String Type_District="district";//区县

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLeveltype() {
        return leveltype;
    }

    public void setLeveltype(String leveltype) {
        this.leveltype = leveltype;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getMergername() {
        return mergername;
    }

    public void setMergername(String mergername) {
        this.mergername = mergername;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getSpecialarea() {
        return specialarea;
    }

    public void setSpecialarea(String specialarea) {
        this.specialarea = specialarea;
    }

    public Integer getUppk() {
        return uppk;
    }

    public void setUppk(Integer uppk) {
        this.uppk = uppk;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
