/*
 * Stores nine string values of a licence reading: QR-derived identifiers and their check results,
 * a licence type, and location fields. They are read and written through plain accessors with no
 * validation. Nothing ties the fields to each other, and each setter keeps whatever it is given,
 * null included.
 */
package io.talviren.android.ocr.model;

import java.io.Serializable;

public class DriverLicenceOCRResponse implements Serializable {

    private String state;

    private String ocrQrApproval;

    private String ocrQrLicenceId;

    private String ocrQrIdentityNo;

    /**
     * The check fields are Strings, so a match result arrives as text and callers must compare it
     * as text, not as a boolean.
     */
    private String ocrQrIdentityNoCheck;

    private String ocrQrLicenceIdCheck;

    private String	ocrLicenceType;

    private String city;

    private String district;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOcrQrApproval() {
        return ocrQrApproval;
    }

    public void setOcrQrApproval(String ocrQrApproval) {
        this.ocrQrApproval = ocrQrApproval;
    }

    public String getOcrQrLicenceId() {
        return ocrQrLicenceId;
    }

    public void setOcrQrLicenceId(String ocrQrLicenceId) {
        this.ocrQrLicenceId = ocrQrLicenceId;
    }

    public String getOcrQrIdentityNo() {
        return ocrQrIdentityNo;
    }

    public void setOcrQrIdentityNo(String ocrQrIdentityNo) {
        this.ocrQrIdentityNo = ocrQrIdentityNo;
    }

    public String getOcrQrIdentityNoCheck() {
        return ocrQrIdentityNoCheck;
    }

    public void setOcrQrIdentityNoCheck(String ocrQrIdentityNoCheck) {
        this.ocrQrIdentityNoCheck = ocrQrIdentityNoCheck;
    }

    public String getOcrQrLicenceIdCheck() {
        return ocrQrLicenceIdCheck;
    }

    public void setOcrQrLicenceIdCheck(String ocrQrLicenceIdCheck) {
        this.ocrQrLicenceIdCheck = ocrQrLicenceIdCheck;
    }

    public String getOcrLicenceType() {
        return ocrLicenceType;
    }

    public void setOcrLicenceType(String ocrLicenceType) {
        this.ocrLicenceType = ocrLicenceType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public String toString() {
        // Output opens with a bare "{" and no class name, and state is printed after city although
        // it is declared first. ocrQrApproval and both check fields are unquoted, while the rest
        // are quoted even when null. So an unset city shows city='null', but an unset check shows
        // ocrQrIdentityNoCheck=null.
        return "{" +
                "ocrQrApproval=" + ocrQrApproval +
                ", ocrQrLicenceId='" + ocrQrLicenceId + '\'' +
                ", ocrQrIdentityNo='" + ocrQrIdentityNo + '\'' +
                ", ocrQrIdentityNoCheck=" + ocrQrIdentityNoCheck +
                ", ocrQrLicenceIdCheck=" + ocrQrLicenceIdCheck +
                ", ocrLicenceType='" + ocrLicenceType + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", district='" + district + '\'' +
                '}';
    }
}
