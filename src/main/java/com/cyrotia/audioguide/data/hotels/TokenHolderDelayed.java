package com.cyrotia.audioguide.data.hotels;

/**
 * Reply of login, registration and profile update: the access token and the user's profile.
 */
public class TokenHolderDelayed {

    private String token;
    private String userId;
    private String email;
    private String firstName;
    private String lastName;
    private String companyName;
    private String profileName;
    private String snUser;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getSnUser() {
        return snUser;
    }
}
