/*
 * Bundles a user name, password and grant_type string that are fixed at construction, with no
 * accessors declared.
 */
package com.caldalia.models;

public class GetTokenModel {

    String UserName;
    String Password;
    String grant_type;

    public GetTokenModel(String userName, String password, String grant_type) {
        UserName = userName;
        Password = password;
        this.grant_type = grant_type;
    }
}
