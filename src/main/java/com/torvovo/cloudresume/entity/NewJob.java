/*
 * Carries one job posting as a flat record of String fields covering the position, its company and
 * HR ids, location and coordinates, pay and welfare, requirements, audit and delete states, and
 * several time and count values. Data enters either all at once through the positional constructor
 * or field by field through setters after the empty constructor, and leaves only through getters.
 * No method validates, parses or converts anything, so numbers such as coordinates, ages and head
 * counts remain text that callers must parse. Because it is Serializable, whole instances can be
 * written and read with Java object serialization.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or renaming a field changes it, and previously serialized instances then fail to deserialize.
 */
public class NewJob implements Serializable{
    /**
     * id : jobid
     */
    private String id;

    /**
     * name : 岗位名称
     */
    private String name;

    /**
     * category : 岗位分类
     */
    private String category;

    /**
     * releaseTime : 公司发布职位时间
     */
    private String releaseTime;

    /**
     * comId : 公司id
     */
    private String comId;

    /**
     * workplace : 工作地点
     */
    private String workplace;

    /**
     * contactPhone : 公司联系电话
     */
    private String contactPhone;

    /**
     * interviewTime : 面试时间
     */
    private String interviewTime;

    /**
     * workPay : 薪资待遇
     */
    private String workPay;

    /**
     * welfare : 福利待遇
     */
    private String welfare;

    /**
     * requreEducation : 学历要求
     */
    private String requreEducation;

    /**
     * requreExperience : 工作经验
     */
    private String requreExperience;

    /**
     * recruitingNumbers : 招聘人数
     */
    private String recruitingNumbers;

    /**
     * requirements : 岗位要求
     */
    private String requirements;

    /**
     * lng : 经度
     */
    private String lng;

    /**
     * lat : 纬度
     */
    private String lat;

    /**
     * auditStatus : 招聘审核状态
     */
    private String auditStatus;

    /**
     * remarks : 审核失败原因
     */
    private String remarks;

    /**
     * deleteStatus : 删除状态
     */
    private String deleteStatus;

    /**
     * hrId : HR的id
     */
    private String hrId;

    /**
     * orderTime : 交易时间
     */
    private String orderTime;

    /**
     * phoneStatus : 电话联系状态
     */
    private String phoneStatus;

    /**
     * Like applysum below, send and sendendtime carry no description here; the class only stores
     * them and hands them back through their getter and setter.
     */
    private String send;

    private String sendendtime;

    /**
     * vipTime : 置顶时间
     */
    private String vipTime;

    /**
     * requirementsCondition : 要求条件
     */
    private String requirementsCondition;

    /**
     * sex : 性别
     */
    private String sex;

    /**
     * minAge : 最小年龄
     */
    private String minAge;

    /**
     * MaxAge : 最大年龄
     */
    private String MaxAge;

    /**
     * endTime : 招聘结束时间
     */
    private String endTime;

    private String applysum;

    /**
     * workProperty : 用工性质
     */
    private String workProperty;


    /**
     * Leaves every field null; a caller then fills only the fields it needs through the setters.
     */
    public NewJob(){

    }

    /**
     * Takes all 32 fields in their declaration order. Since every parameter is a String, two
     * arguments swapped by mistake, such as lng and lat, still compile and silently land in the
     * wrong fields.
     */
    public NewJob(String id, String name, String category, String releaseTime, String comId, String workplace,  String contactPhone, String interviewTime, String workPay, String welfare, String requreEducation, String requreExperience, String recruitingNumbers, String requirements, String lng, String lat, String auditStatus,  String remarks, String deleteStatus, String hrId, String orderTime, String phoneStatus, String send, String sendendtime, String vipTime, String requirementsCondition, String sex, String minAge, String maxAge, String endTime, String applysum, String workProperty) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.releaseTime = releaseTime;
        this.comId = comId;
        this.workplace = workplace;
        this.contactPhone = contactPhone;
        this.interviewTime = interviewTime;
        this.workPay = workPay;
        this.welfare = welfare;
        this.requreEducation = requreEducation;
        this.requreExperience = requreExperience;
        this.recruitingNumbers = recruitingNumbers;
        this.requirements = requirements;
        // Coordinates are kept exactly as passed, so "12.5" stays the string "12.5"; converting,
        // for example with Double.parseDouble, is left to callers and throws on empty or
        // non-numeric text.
        this.lng = lng;
        this.lat = lat;
        this.auditStatus = auditStatus;
        this.remarks = remarks;
        this.deleteStatus = deleteStatus;
        this.hrId = hrId;
        this.orderTime = orderTime;
        this.phoneStatus = phoneStatus;
        this.send = send;
        this.sendendtime = sendendtime;
        this.vipTime = vipTime;
        this.requirementsCondition = requirementsCondition;
        this.sex = sex;
        // Ages are text, so comparing minAge with MaxAge as strings misorders them:
        // "9".compareTo("18") is positive because '9' sorts after '1', so any range check must
        // parse both values first.
        this.minAge = minAge;
        // No this prefix is needed here because the field MaxAge differs in case from the
        // parameter maxAge, so the parameter does not shadow it.
        MaxAge = maxAge;
        this.endTime = endTime;
        this.applysum = applysum;
        this.workProperty = workProperty;
    }

    /**
     * The accessors below do no checking: setters overwrite unconditionally and accept null or
     * empty strings, and getters return whatever was stored last.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getComId() {
        return comId;
    }

    public void setComId(String comId) {
        this.comId = comId;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getInterviewTime() {
        return interviewTime;
    }

    public void setInterviewTime(String interviewTime) {
        this.interviewTime = interviewTime;
    }

    /**
     * Pay is free text, not a number, so sorting or filtering by pay needs parsing by the caller.
     */
    public String getWorkPay() {
        return workPay;
    }

    public void setWorkPay(String workPay) {
        this.workPay = workPay;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getRequreEducation() {
        return requreEducation;
    }

    public void setRequreEducation(String requreEducation) {
        this.requreEducation = requreEducation;
    }

    public String getRequreExperience() {
        return requreExperience;
    }

    public void setRequreExperience(String requreExperience) {
        this.requreExperience = requreExperience;
    }

    public String getRecruitingNumbers() {
        return recruitingNumbers;
    }

    public void setRecruitingNumbers(String recruitingNumbers) {
        this.recruitingNumbers = recruitingNumbers;
    }

    public String getRequirements() {
        return requirements;
    }

    public void setRequirements(String requirements) {
        this.requirements = requirements;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    /**
     * Any string is accepted as a status, and changing it leaves remarks untouched, so an earlier
     * failure reason stays until setRemarks replaces it.
     */
    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDeleteStatus() {
        return deleteStatus;
    }

    /**
     * Only stores the given value; nothing in this class acts on the delete state.
     */
    public void setDeleteStatus(String deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public String getHrId() {
        return hrId;
    }

    public void setHrId(String hrId) {
        this.hrId = hrId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPhoneStatus() {
        return phoneStatus;
    }

    public void setPhoneStatus(String phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public String getSend() {
        return send;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public String getSendendtime() {
        return sendendtime;
    }

    public void setSendendtime(String sendendtime) {
        this.sendendtime = sendendtime;
    }

    public String getVipTime() {
        return vipTime;
    }

    /**
     * Stored as text like the other time fields, with no format enforced, so callers comparing
     * times must agree on one format.
     */
    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public String getRequirementsCondition() {
        return requirementsCondition;
    }

    public void setRequirementsCondition(String requirementsCondition) {
        this.requirementsCondition = requirementsCondition;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMinAge() {
        return minAge;
    }

    public void setMinAge(String minAge) {
        this.minAge = minAge;
    }

    /**
     * Accessor-based tools derive the property name maxAge from this getter and setMaxAge, while
     * the backing field itself is named MaxAge, so field-based and accessor-based mapping see
     * different names.
     */
    public String getMaxAge() {
        return MaxAge;
    }

    public void setMaxAge(String maxAge) {
        MaxAge = maxAge;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getApplysum() {
        return applysum;
    }

    public void setApplysum(String applysum) {
        this.applysum = applysum;
    }

    public String getWorkProperty() {
        return workProperty;
    }

    public void setWorkProperty(String workProperty) {
        this.workProperty = workProperty;
    }
}
