package com.caldalia.models;

/**
 * The access token and what comes with it. token_type is joined to the token as it is, so it
 * carries its own trailing space.
 */
public class TokenResponse {
    private String access_token;
    private String token_type;
    private String SubscriberProductID;
    private String Trackingid;

    public String getAccessToken() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public String getSubscriberProductID() {
        return SubscriberProductID;
    }

    public String getTrackingid() {
        return Trackingid;
    }
}
