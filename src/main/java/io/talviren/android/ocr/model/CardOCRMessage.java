/*
 * Holds the OCR result of one document: flat text fields for the person and the document, check
 * flags kept as text, three nested parts for ID card, MRZ and driver licence, and a failed flag.
 * Each field has a plain getter and setter, and nothing ties the fields to each other. The class
 * is Serializable with no declared serialVersionUID, so Java derives one from the class shape.
 * Adding, removing or retyping a field makes objects written with the old shape unreadable, and
 * every nested part must itself be Serializable.
 */
package io.talviren.android.ocr.model;

import java.io.Serializable;

/**
 * OCR result of one document. Every value is the text the server sent, and null when it sent none.
 * The ID-card, MRZ and driver-licence parts are null when the reply holds none of their keys. failed
 * starts set and is cleared only once the whole reply has been parsed.
 */
public class CardOCRMessage implements Serializable {

    private String fcaseImg;

    private String name;

    private String surname;

    private String identityNo;

    /**
     * Dates are kept as the server's text with no parsing, so their format is whatever the reply
     * used; this holds for expireDate and dateOfIssue too.
     */
    private String birthDate;

    private String gender;

    private String nationality;

    private String userId;

    private String expireDate;

    private String imgPath;

    private String mrzString;

    private String documentType;

    private String documentCountry;

    private String documentId;

    private String documentIssuer;

    private String motherName;

    private String fatherName;

    private String dateOfIssue;

    /**
     * The flags from here down to barcodeDataExists are kept as the server's text, not as
     * booleans, so a caller compares strings and must allow for null.
     */
    private String ocrPhotoExists;

    private String ocrSignatureExists;

    private String ocrHiddenPhotoExists;

    private String ocrPhotoCheat;

    private String ocrDocumentExpired;

    private String ocrIdValid;

    private String ocrValidationString;

    private String barcodeDataExists;

    private IDCardOCRResponse idCardOCRResponse;

    private MRZCheckResponse mrzCheckResponse;

    private DriverLicenceOCRResponse driverLicenceOCRResponse;

    /**
     * Starts true, so a message that is built but never completed reads as failed. Only
     * setFailed(false) marks success.
     */
    private boolean failed = true;

    public String getFcaseImg() {
        return fcaseImg;
    }

    public void setFcaseImg(String fcaseImg) {
        this.fcaseImg = fcaseImg;
    }

    /**
     * Getters return the stored value as it is, or null if it was never set.
     */
    public String getName() {
        return name;
    }

    /**
     * Setters store the given value with no check, so null and empty text both pass through
     * unchanged.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getMrzString() {
        return mrzString;
    }

    public void setMrzString(String mrzString) {
        this.mrzString = mrzString;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getDocumentCountry() {
        return documentCountry;
    }

    public void setDocumentCountry(String documentCountry) {
        this.documentCountry = documentCountry;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentIssuer() {
        return documentIssuer;
    }

    public void setDocumentIssuer(String documentIssuer) {
        this.documentIssuer = documentIssuer;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    public void setDateOfIssue(String dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    public String getOcrPhotoExists() {
        return ocrPhotoExists;
    }

    public void setOcrPhotoExists(String ocrPhotoExists) {
        this.ocrPhotoExists = ocrPhotoExists;
    }

    public String getOcrSignatureExists() {
        return ocrSignatureExists;
    }

    public void setOcrSignatureExists(String ocrSignatureExists) {
        this.ocrSignatureExists = ocrSignatureExists;
    }

    public String getOcrHiddenPhotoExists() {
        return ocrHiddenPhotoExists;
    }

    public void setOcrHiddenPhotoExists(String ocrHiddenPhotoExists) {
        this.ocrHiddenPhotoExists = ocrHiddenPhotoExists;
    }

    public String getOcrPhotoCheat() {
        return ocrPhotoCheat;
    }

    public void setOcrPhotoCheat(String ocrPhotoCheat) {
        this.ocrPhotoCheat = ocrPhotoCheat;
    }

    public String getOcrDocumentExpired() {
        return ocrDocumentExpired;
    }

    public void setOcrDocumentExpired(String ocrDocumentExpired) {
        this.ocrDocumentExpired = ocrDocumentExpired;
    }

    public String getOcrIdValid() {
        return ocrIdValid;
    }

    public void setOcrIdValid(String ocrIdValid) {
        this.ocrIdValid = ocrIdValid;
    }

    public String getOcrValidationString() {
        return ocrValidationString;
    }

    public void setOcrValidationString(String ocrValidationString) {
        this.ocrValidationString = ocrValidationString;
    }

    public String getBarcodeDataExists() {
        return barcodeDataExists;
    }

    public void setBarcodeDataExists(String barcodeDataExists) {
        this.barcodeDataExists = barcodeDataExists;
    }

    /**
     * Returns the nested object itself, so changes a caller makes to it also change this message.
     */
    public IDCardOCRResponse getIdCardOCRResponse() {
        return idCardOCRResponse;
    }

    /**
     * Replaces the whole part, and null removes it. The MRZ and driver-licence setters below work
     * the same way.
     */
    public void setIdCardOCRResponse(IDCardOCRResponse idCardOCRResponse) {
        this.idCardOCRResponse = idCardOCRResponse;
    }

    public MRZCheckResponse getMrzCheckResponse() {
        return mrzCheckResponse;
    }

    public void setMrzCheckResponse(MRZCheckResponse mrzCheckResponse) {
        this.mrzCheckResponse = mrzCheckResponse;
    }

    public DriverLicenceOCRResponse getDriverLicenceOCRResponse() {
        return driverLicenceOCRResponse;
    }

    public void setDriverLicenceOCRResponse(DriverLicenceOCRResponse driverLicenceOCRResponse) {
        this.driverLicenceOCRResponse = driverLicenceOCRResponse;
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Nothing links this flag to the other fields: clearing it does not check that any value was
     * set.
     */
    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
