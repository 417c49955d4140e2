/*
 * Carries the account fields of the signed-in user as plain strings, with no checks or
 * conversions. The base activities read it back from preferences in onCreate and again in onResume
 * and cast the result to User. Being Serializable with no transient fields, a Java-serialized User
 * carries every field, password and hxpassword included.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;

/** The signed-in user, kept in preferences under "user". */
public class User implements Serializable {

	/**
	 * userId is what screens send as the userId request parameter; FamousSchoolListActivity sends
	 * an empty string instead when no user is loaded.
	 */
	private String userId;
	private String username;
	private String password;
	private String mobile;
	/**
	 * roleCode and roleName are separate fields; setting one leaves the other unchanged, so a
	 * caller that changes the role must set both.
	 */
	private String roleCode;
	private String roleName;
	private String realName;
	private String nickname;
	private String photo;
	private String sex;
	private String email;
	private String card;
	/**
	 * This regionId is separate from the regionId preference that FamousSchoolListActivity reads,
	 * and setting one does not change the other.
	 */
	private String regionId;
	private String hasclass;
	/**
	 * hxpassword is a second password string, stored apart from password and returned exactly as
	 * set.
	 */
	private String hxpassword;
	/**
	 * familyaddress and familyphone are free-form strings with no format checks.
	 */
	private String familyaddress;
	private String familyphone;
	/**
	 * The teacher fields hold the teacher's number, phone and school (id, name, region and region
	 * id) as independent strings, so keeping the school id, name and region consistent is up to
	 * the caller.
	 */
	private String teacherno;
	private String teacherphone;
	private String teacherschid;
	private String teacherschname;
	private String teacherschreg;
	private String teacherschregid;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void setHasclass(String hasclass) {
		this.hasclass = hasclass;
	}

	public String getHxpassword() {
		return hxpassword;
	}

	public void setHxpassword(String hxpassword) {
		this.hxpassword = hxpassword;
	}

	public String getFamilyaddress() {
		return familyaddress;
	}

	public void setFamilyaddress(String familyaddress) {
		this.familyaddress = familyaddress;
	}

	public String getFamilyphone() {
		return familyphone;
	}

	public void setFamilyphone(String familyphone) {
		this.familyphone = familyphone;
	}

	public String getTeacherno() {
		return teacherno;
	}

	public void setTeacherno(String teacherno) {
		this.teacherno = teacherno;
	}

	public void setTeacherphone(String teacherphone) {
		this.teacherphone = teacherphone;
	}

	public String getTeacherschid() {
		return teacherschid;
	}

	public void setTeacherschid(String teacherschid) {
		this.teacherschid = teacherschid;
	}

	public String getTeacherschname() {
		return teacherschname;
	}

	public void setTeacherschname(String teacherschname) {
		this.teacherschname = teacherschname;
	}

	public String getTeacherschreg() {
		return teacherschreg;
	}

	public void setTeacherschreg(String teacherschreg) {
		this.teacherschreg = teacherschreg;
	}

	public String getTeacherschregid() {
		return teacherschregid;
	}

	public void setTeacherschregid(String teacherschregid) {
		this.teacherschregid = teacherschregid;
	}
}
