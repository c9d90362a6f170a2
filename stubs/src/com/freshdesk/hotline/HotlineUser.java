/*
 * Stand-in for the Hotline (Freshdesk) chat SDK's HotlineUser, written from the app's callers:
 * the chat user's details, kept in the app only.
 */
package com.freshdesk.hotline;

public final class HotlineUser {

    private String name;
    private String email;
    private String externalId;
    private String phoneCountryCode;
    private String phone;

    public HotlineUser setName(String name) {
        this.name = name;
        return this;
    }

    public HotlineUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public HotlineUser setExternalId(String externalId) {
        this.externalId = externalId;
        return this;
    }

    public HotlineUser setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }

    @Override
    public String toString() {
        return name + " <" + email + "> id " + externalId + " phone " + phoneCountryCode + " " + phone;
    }
}
