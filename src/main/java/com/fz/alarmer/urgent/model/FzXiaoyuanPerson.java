/*
 * Serializable data holder for a person record: seven String or Integer fields, each with a bare
 * getter and setter and no checks. The Integer fields read as null until set.
 */
package com.fz.alarmer.urgent.model;

import java.io.Serializable;

public class FzXiaoyuanPerson implements Serializable {

    private Integer ftp;
    private String id;
    private String mobile_no;
    private String name;
    private Integer sync_server;
    /**
     * Holds only a string; this class keeps no object reference to an FzXiaoyuan, which
     * FzXiaoyuanPersonExt adds.
     */
    private String xiaoyuan_sid;
    private String zhiwu;

    public Integer getFtp() {
        return ftp;
    }

    public String getId() {
        return id;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getName() {
        return name;
    }

    public Integer getSync_server() {
        return sync_server;
    }

    public String getXiaoyuan_sid() {
        return xiaoyuan_sid;
    }

    public String getZhiwu() {
        return zhiwu;
    }

    public void setFtp(Integer ftp) {
        this.ftp = ftp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSync_server(Integer sync_server) {
        this.sync_server = sync_server;
    }

    public void setXiaoyuan_sid(String xiaoyuan_sid) {
        this.xiaoyuan_sid = xiaoyuan_sid;
    }

    public void setZhiwu(String zhiwu) {
        this.zhiwu = zhiwu;
    }
}
