/*
 * Mutable company bean used in both directions: code fills it through setters before it becomes a
 * request body, and reads replies through getters. Some fields are one-way. comId, loginAccount
 * and loginPassword can be set but not read back here, while authType, phone, the three place
 * names and comErWeiMaUrl can be read but not set. Province, city and district carry ids that
 * callers set; their matching name fields are only read.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * A company of the REST company/* calls. Gson writes it as the request body, so the fields are
 * the request keys; scale, nature, industry and comType hold parameter ids; authType is
 * "-1" pending, "0" failed, "1" passed.
 */
public class NewCompany implements Serializable {
	/**
	 * Set-only: there is no getter, so the id goes out with the object but code can't read it back
	 * from this class.
	 */
	private String comId;
	private String comName;
	private String comLogo;
	private String descrImage1;
	private String descrImage2;
	private String descrImage3;
	private String description;
	/**
	 * These four hold parameter ids as text, not display names, so showing them to a user needs a
	 * lookup in the parameter list.
	 */
	private String scale;
	private String nature;
	private String industry;
	private String comType;
	private String accountType;
	/**
	 * Read-only; compare it as text with "-1", "0" or "1". An unset value is null and matches none
	 * of them.
	 */
	private String authType;
	private String contactWay;
	private String linkman;
	private String email;
	private String weiXin;
	/**
	 * phone has a getter but no setter, unlike the other contact fields, so here it is only read.
	 */
	private String phone;
	private String license;
	/**
	 * Ids of the three place levels; callers set these, while the name fields below have only
	 * getters.
	 */
	private String province;
	private String city;
	private String district;
	private String provinceName;
	private String cityName;
	private String districtName;
	private String address;
	private String comErWeiMaUrl;
	/**
	 * Login account and password are set-only: they go out with the object but have no getter
	 * here.
	 */
	private String loginAccount;
	private String loginPassword;

	public void setComId(String comId) {
		this.comId = comId;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getComLogo() {
		return comLogo;
	}

	public void setComLogo(String comLogo) {
		this.comLogo = comLogo;
	}

	public String getDescrImage1() {
		return descrImage1;
	}

	public void setDescrImage1(String descrImage1) {
		this.descrImage1 = descrImage1;
	}

	public String getDescrImage2() {
		return descrImage2;
	}

	public void setDescrImage2(String descrImage2) {
		this.descrImage2 = descrImage2;
	}

	public String getDescrImage3() {
		return descrImage3;
	}

	public void setDescrImage3(String descrImage3) {
		this.descrImage3 = descrImage3;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getComType() {
		return comType;
	}

	public void setComType(String comType) {
		this.comType = comType;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAuthType() {
		return authType;
	}

	public String getContactWay() {
		return contactWay;
	}

	public void setContactWay(String contactWay) {
		this.contactWay = contactWay;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeiXin() {
		return weiXin;
	}

	public void setWeiXin(String weiXin) {
		this.weiXin = weiXin;
	}

	public String getPhone() {
		return phone;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getDistrictName() {
		return districtName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getComErWeiMaUrl() {
		return comErWeiMaUrl;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}
}
