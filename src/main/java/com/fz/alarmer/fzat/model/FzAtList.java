/*
 * Flat record describing one service listing. It holds location (province, city and district ids
 * and names, address, coordinates), contact details, service text and type fields, numeric
 * ratings, flag-like Integers, and creation and update audit data. Every field is a boxed type or
 * a String, so any field can be null. Getters and setters only read and write fields, with no
 * checks or conversions. The three Date fields carry Jackson formatting rules that apply only when
 * Jackson serializes or deserializes this class.
 */
package com.fz.alarmer.fzat.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class FzAtList {
    private String address;

    private Integer bizZoneId;

    /**
     * callRatio, like readValue and scoreValue below, is a nullable Double. Read it with a null
     * check before arithmetic.
     */
    private Double callRatio;

    /**
     * Ids and names for province, city and district are stored side by side. Nothing here keeps a
     * name consistent with its id.
     */
    private Integer cityId;

    private String cityName;

    private String code;

    /**
     * companyApproved, isInvoice, isRecommend, spotService and state are boxed Integers whose
     * allowed values are not defined here. Compare them with equals, or unbox only after a null
     * check.
     */
    private Integer companyApproved;
    /**
     * Under Jackson, this date is written and parsed as "yyyy-MM-dd HH:mm:ss" wall-clock time in
     * GMT+8. For example, an instant at 00:00:00 UTC appears as 08:00:00 of the same day, and
     * parsing a string applies that offset in reverse.
     */
    @JsonFormat(locale="zh", timezone="GMT+8", pattern="yyyy-MM-dd HH:mm:ss")
    private Date createDate;

    private String creatorId;

    private Integer districtId;

    private String districtName;

    /**
     * dr is a boxed Integer, and it sits beside drDate and drUserName below.
     */
    private Integer dr;
    /**
     * Uses the same GMT+8 pattern as createDate.
     */
    @JsonFormat(locale="zh", timezone="GMT+8", pattern="yyyy-MM-dd HH:mm:ss")
    private Date drDate;

    private String drUserName;

    private String fullCode;

    private String iconUrl;

    /**
     * id is a Long, while parentId is a String, so relating a record to its parent needs a type
     * conversion.
     */
    private Long id;

    /**
     * Two separate image URL strings, each nullable.
     */
    private String idCardImgUrl1;

    private String idCardImgUrl2;

    private Integer isInvoice;

    private Integer isRecommend;

    private Integer level;

    private String linkerName;

    private String linkerPhone;

    /**
     * Latitude is held as a String while longitude is a Double, so numeric use of the latitude
     * needs parsing first.
     */
    private String locLat;

    private Double locLng;

    private String name;

    private String noteInfo;

    private String ownerId;

    private String parentId;

    private Integer provinceId;

    private String provinceName;

    private Double readValue;

    private Double scoreValue;

    /**
     * serviceAreas, servicePics and tags are each a single String. Any splitting into separate
     * items happens outside this class.
     */
    private String serviceAreas;

    private String serviceDesc;

    private String serviceDetailInfo;

    private String servicePics;

    /**
     * Three type strings: serviceType, serviceTypeName and serviceTypeSub. The typeName and
     * typeSid fields further down are separate from them.
     */
    private String serviceType;

    private String serviceTypeName;

    private String serviceTypeSub;

    private String sid;

    /**
     * Boxed Integer, so it is null when absent, and sorting on it needs a null-safe comparator.
     */
    private Integer sn;

    private Integer spotService;

    private Integer state;

    private String tags;

    private String title;

    private String typeName;

    private String typeSid;
    /**
     * Same GMT+8 pattern as createDate and drDate.
     */
    @JsonFormat(locale="zh", timezone="GMT+8", pattern="yyyy-MM-dd HH:mm:ss")
    private Date updateDate;

    private String updatorId;

    /**
     * Getters return the stored references directly. A Date obtained here is the same mutable
     * object held by this instance.
     */
    public String getAddress() {
        return address;
    }

    public Integer getBizZoneId() {
        return bizZoneId;
    }

    public Double getCallRatio() {
        return callRatio;
    }

    public Integer getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCode() {
        return code;
    }

    public Integer getCompanyApproved() {
        return companyApproved;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public Integer getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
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

    public String getIdCardImgUrl1() {
        return idCardImgUrl1;
    }

    public String getIdCardImgUrl2() {
        return idCardImgUrl2;
    }

    public Integer getIsInvoice() {
        return isInvoice;
    }

    public Integer getIsRecommend() {
        return isRecommend;
    }

    public Integer getLevel() {
        return level;
    }

    public String getLinkerName() {
        return linkerName;
    }

    public String getLinkerPhone() {
        return linkerPhone;
    }

    public String getLocLat() {
        return locLat;
    }

    public Double getLocLng() {
        return locLng;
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

    public Integer getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public Double getReadValue() {
        return readValue;
    }

    public Double getScoreValue() {
        return scoreValue;
    }

    public String getServiceAreas() {
        return serviceAreas;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public String getServiceDetailInfo() {
        return serviceDetailInfo;
    }

    public String getServicePics() {
        return servicePics;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public String getServiceTypeSub() {
        return serviceTypeSub;
    }

    public String getSid() {
        return sid;
    }

    public Integer getSn() {
        return sn;
    }

    public Integer getSpotService() {
        return spotService;
    }

    public Integer getState() {
        return state;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeSid() {
        return typeSid;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getUpdatorId() {
        return updatorId;
    }

    /**
     * Setters store whatever they are given, null included, without validation.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setBizZoneId(Integer bizZoneId) {
        this.bizZoneId = bizZoneId;
    }

    public void setCallRatio(Double callRatio) {
        this.callRatio = callRatio;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompanyApproved(Integer companyApproved) {
        this.companyApproved = companyApproved;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setDistrictId(Integer districtId) {
        this.districtId = districtId;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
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

    public void setIdCardImgUrl1(String idCardImgUrl1) {
        this.idCardImgUrl1 = idCardImgUrl1;
    }

    public void setIdCardImgUrl2(String idCardImgUrl2) {
        this.idCardImgUrl2 = idCardImgUrl2;
    }

    public void setIsInvoice(Integer isInvoice) {
        this.isInvoice = isInvoice;
    }

    public void setIsRecommend(Integer isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setLinkerName(String linkerName) {
        this.linkerName = linkerName;
    }

    public void setLinkerPhone(String linkerPhone) {
        this.linkerPhone = linkerPhone;
    }

    /**
     * Takes a String, unlike setLocLng, which takes a Double.
     */
    public void setLocLat(String locLat) {
        this.locLat = locLat;
    }

    public void setLocLng(Double locLng) {
        this.locLng = locLng;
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

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setReadValue(Double readValue) {
        this.readValue = readValue;
    }

    public void setScoreValue(Double scoreValue) {
        this.scoreValue = scoreValue;
    }

    public void setServiceAreas(String serviceAreas) {
        this.serviceAreas = serviceAreas;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public void setServiceDetailInfo(String serviceDetailInfo) {
        this.serviceDetailInfo = serviceDetailInfo;
    }

    public void setServicePics(String servicePics) {
        this.servicePics = servicePics;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setServiceTypeSub(String serviceTypeSub) {
        this.serviceTypeSub = serviceTypeSub;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSn(Integer sn) {
        this.sn = sn;
    }

    public void setSpotService(Integer spotService) {
        this.spotService = spotService;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeSid(String typeSid) {
        this.typeSid = typeSid;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setUpdatorId(String updatorId) {
        this.updatorId = updatorId;
    }
}
