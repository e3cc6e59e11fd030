/*
 * Plain Serializable data holder with sixteen String or Integer fields, each with a bare getter
 * and setter and no validation. Numeric fields are boxed Integer, so they stay null until set, and
 * unboxing an unset one to int throws NullPointerException.
 */
package com.fz.alarmer.urgent.model;

import java.io.Serializable;

public class FzXiaoyuan implements Serializable {

    private String address;
    /**
     * Kept apart from district_id; nothing in this class relates the two values.
     */
    private Integer alarm_district_id;
    private Integer city_id;
    private String city_name;
    private Integer district_id;
    private String district_name;
    private Integer ftp;
    /**
     * The id is a String, while the other ids here are Integer.
     */
    private String id;
    /**
     * Stored as Integer rather than Boolean; how the value is encoded is left to the code that
     * sets it.
     */
    private Integer is_city_school;
    /**
     * Two separate phone fields, mobile_no and telphone; neither is checked or formatted.
     */
    private String mobile_no;
    private String name;
    private String police_station;
    private Integer province_id;
    private String province_name;
    private Integer sync_server;
    private String telphone;

    public String getAddress() {
        return address;
    }

    public Integer getAlarm_district_id() {
        return alarm_district_id;
    }

    public Integer getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public Integer getDistrict_id() {
        return district_id;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public Integer getFtp() {
        return ftp;
    }

    public String getId() {
        return id;
    }

    public Integer getIs_city_school() {
        return is_city_school;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getName() {
        return name;
    }

    public String getPolice_station() {
        return police_station;
    }

    public Integer getProvince_id() {
        return province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public Integer getSync_server() {
        return sync_server;
    }

    public String getTelphone() {
        return telphone;
    }

    /**
     * Setters assign as given, so null or empty values pass straight through.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlarm_district_id(Integer alarm_district_id) {
        this.alarm_district_id = alarm_district_id;
    }

    public void setCity_id(Integer city_id) {
        this.city_id = city_id;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setDistrict_id(Integer district_id) {
        this.district_id = district_id;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public void setFtp(Integer ftp) {
        this.ftp = ftp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_city_school(Integer is_city_school) {
        this.is_city_school = is_city_school;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPolice_station(String police_station) {
        this.police_station = police_station;
    }

    public void setProvince_id(Integer province_id) {
        this.province_id = province_id;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public void setSync_server(Integer sync_server) {
        this.sync_server = sync_server;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }
}
