/*
 * Holds one user's profile, contact, login, partner and social-account data as plain fields with
 * getters and setters, plus an AccessRights description of roles. AccessRights is created on first
 * read. obtainUserAccess turns it into a UserAccess through UserAccess.fromAccessRights on every
 * call, so the result reflects the rights at that moment and is not stored in the User.
 */
package com.cyrotia.model.user;

import java.util.List;
import java.util.Map;

public class User {
	public static int SALES_LEVEL_AGENT = 3;

	public static enum Type {
		SALES,
		TEMPACCESS
	}
	
	public static enum Role {
		ADMIN,
		NO,
		LOCK,
		WRITER,
		SALES
	}

	private String               address;
	private String               chatUserId;
	private String               city;
	private String               companyName;
	private String               countryId;
	private long                 dateCreated;
	private long                 dateInvitationSent;
	private long                 dateKeyStamp;
	private long                 dateLastVisit;
	private long                 dateRegister;
	private String               deviceCode;
	private String               destinationId;
	private String               email;
	private String               emailSN;
	private String               facebookUserId;
	private String               firstName;
	private String               hotelId;
	private String               iban;
	private String               id;
	/**
	 * Kept as given, so it may be null; the getter returns the stored list itself.
	 */
	private List<UserIdentification> identifications;
	private String               lastName;
	private String               loggedUserId;
	private int                  level;
	private String               locale;
	private String               login;
	private String               nickName;
	private String               parentId;
	private String               partner;
	private String               passwordCouch;
	private String               passwordHash;
	private String               passwordRandom;
	/**
	 * Unlike accessRights, this map is never created here and stays null until setData is called.
	 */
	private Map<String, String>  data; 
	private int                  percentage;
	private String               salesKey;
	private String               socialNumber;
	private String               socialToken;
	private UserStatus           status;
	private Type                 type;
	private String               tempKey;
	private String               twitterUserId;
	private String               url;
	private String               userKey;
	private String               postCode;
	private AccessRights         accessRights;

	/**
	 * Never returns null: a missing value, including one cleared with setAccessRights(null), is
	 * replaced by a new, empty AccessRights that is then kept.
	 */
	public AccessRights getAccessRights(){
		if(this.accessRights == null) this.accessRights = new AccessRights();
		return this.accessRights;
	}
	
	public String getAddress() {
		return address;
	}

	public String getChatUserId() {
		return chatUserId;
	}

	public String getCity() {
		return city;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCountryId() {
		return countryId;
	}

	public Map<String, String> getData() {
		return data;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	public long getDateInvitationSent() {
		return dateInvitationSent;
	}

	public long getDateKeyStamp() {
		return dateKeyStamp;
	}

	public long getDateLastVisit() {
		return dateLastVisit;
	}

	public long getDateRegister() {
		return dateRegister;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public String getEmail() {
		return email;
	}

	public String getEmailSN() {
		return emailSN;
	}

	public String getFacebookUserId() {
		return facebookUserId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getIban() {
		return iban;
	}

	public String getId() {
		return id;
	}

	public List<UserIdentification> getIdentifications() {
		return identifications;
	}

	public String getLastName() {
		return lastName;
	}

	public int getLevel() {
		return level;
	}

	public String getLocale() {
		return locale;
	}

	public String getLoggedUserId() {
		return loggedUserId;
	}

	public String getLogin() {
		return login;
	}

	public String getNickName() {
		return nickName;
	}

	public String getParentId() {
		return parentId;
	}

	public String getPartner() {
		return partner;
	}

	public String getPasswordCouch() {
		return passwordCouch;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public String getPasswordRandom() {
		return passwordRandom;
	}

	public int getPercentage() {
		return percentage;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getSalesKey() {
		return salesKey;
	}

	public String getSocialNumber() {
		return socialNumber;
	}

	public String getSocialToken() {
		return socialToken;
	}

	public UserStatus getStatus() {
		return status;
	}

	public String getTempKey() {
		return tempKey;
	}

	public String getTwitterUserId() {
		return twitterUserId;
	}

	public Type getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getUserKey() {
		return userKey;
	}

	/**
	 * Builds a new UserAccess each time from the current rights, so later changes to the rights
	 * need a new call to show up.
	 */
	public UserAccess obtainUserAccess(){
		return UserAccess.fromAccessRights(getAccessRights());
	}

	public void setAccessRights(AccessRights accessRights){
		this.accessRights = accessRights;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}

	public void setChatUserId(String chatUserId) {
		this.chatUserId = chatUserId;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateInvitationSent(long dateInvitationSent) {
		this.dateInvitationSent = dateInvitationSent;
	}

	public void setDateKeyStamp(long dateKeyStamp) {
		this.dateKeyStamp = dateKeyStamp;
	}

	public void setDateLastVisit(long dateLastVisit) {
		this.dateLastVisit = dateLastVisit;
	}

	public void setDateRegister(long dateRegister) {
		this.dateRegister = dateRegister;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailSN(String emailSN) {
		this.emailSN = emailSN;
	}

	public void setFacebookUserId(String facebookUserId) {
		this.facebookUserId = facebookUserId;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setIban(String iban) {
		this.iban = iban;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdentifications(List<UserIdentification> identifications) {
		this.identifications = identifications;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setLoggedUserId(String loggedUserId) {
		this.loggedUserId = loggedUserId;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public void setPassword(String password) {
	}

	public void setPasswordCouch(String passwordCouch) {
		this.passwordCouch = passwordCouch;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public void setPasswordRandom(String passwordRandom) {
		this.passwordRandom = passwordRandom;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public void setSalesKey(String salesKey) {
		this.salesKey = salesKey;
	}

	public void setSocialNumber(String socialNumber) {
		this.socialNumber = socialNumber;
	}

	public void setSocialToken(String socialToken) {
		this.socialToken = socialToken;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
	}

	public void setTempKey(String tempKey) {
		this.tempKey = tempKey;
	}

	public void setTwitterUserId(String twitterUserId) {
		this.twitterUserId = twitterUserId;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

}
