/*
 * Plain record of one user, filled from the server by ApiCallback.signIn and from the register
 * forms.
 */
package com.pridevio.model;

/**
 * The signed-in user, as the server describes it and as the settings provider keeps it. The
 * register forms fill the pupil fields for a pupil and the plain fields for a parent.
 */
public class UserInfo {
	/**
	 * -1 marks no known user, the same value the requests send when no one is signed in.
	 */
	public int userId = -1;
	/** 1 pupil, 2 parent; 3 and 4 also count as pupils' accounts. */
	public int userType;
	/** 1 own account, 2 third-party account. */
	public int loginType = 1;
	public String userName;
	public String nickName;
	public String realName;
	public String parentName;
	public String account;
	public String grade;
	public String qrCodeUrl;
	public String avatarUrl;
	public String thirdAvatarUrl;
	public String phoneNumber;
	public String password;
	public String pupilUserName;
	public String pupilPhoneNumber;
	public String pupilPassword;
}
