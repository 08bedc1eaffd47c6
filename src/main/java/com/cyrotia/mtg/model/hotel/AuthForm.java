package com.cyrotia.mtg.model.hotel;

/**
 * Login, registration or profile request: login and password, the user's names, or the token of
 * a social network sign-in.
 */
public class AuthForm {

	private String login;
	private String password;
	private String firstName;
	private String lastName;
	private String socialType;
	private String socialToken;
	private String companyName;
	private String nickName;

	public AuthForm(String login, String password) {
		this.login = login;
		this.password = password;
	}

	public AuthForm(String login, String password, String firstName, String lastName) {
		this(login, password);
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public AuthForm(String login, String password, String firstName, String socialType, String socialToken) {
		this(login, password);
		this.firstName = firstName;
		this.socialType = socialType;
		this.socialToken = socialToken;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
