package com.sydaria.guoguo.model;

import java.io.Serializable;

/** Player credentials from the "info" object of the alyunPlayer response; kept in preferences under Constant.ALIYUN_PLAYER. */
public class AliyunParams implements Serializable {

	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}
}
