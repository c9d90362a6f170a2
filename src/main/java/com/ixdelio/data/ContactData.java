/*
 * Holds one contact's name and mobile number as plain strings, set by the constructor and readable
 * or replaceable through public fields or matching getters and setters.
 */
package com.ixdelio.data;

public class ContactData {
    public String CName;
    public String MobileNumber;

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String num) {
        this.MobileNumber = num;
    }

    public String getCName() {
        return CName;
    }

    public void setCName(String fullName) {
        this.CName = fullName;
    }

    public ContactData(String _fullName, String _mobileNumber){
        this.CName = _fullName;
        this.MobileNumber = _mobileNumber;
    }
}
