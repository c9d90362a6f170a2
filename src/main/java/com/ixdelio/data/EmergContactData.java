package com.ixdelio.data;

/**
 * One row of the emergency contact list. The "add" row carries the addcard text as its passenger
 * id (getEmergAdd) and empty values elsewhere.
 */
public class EmergContactData {
    private String fullName;
    private String email;
    private String mobileNumber;
    private String emergAdd;
    private String emergID;

    public EmergContactData(String _fullName, String _email, String _mobileNumber, String _emergAdd, String _emergID) {
        this.fullName = _fullName;
        this.email = _email;
        this.mobileNumber = _mobileNumber;
        this.emergAdd = _emergAdd;
        this.emergID = _emergID;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /** The 4th constructor argument: the passenger id, or the addcard text on the "add" row. */
    public String getEmergAdd() {
        return emergAdd;
    }

    public String getEmergID() {
        return emergID;
    }
}
