/*
 * Holds the parameters of one promo display request: app, user and token identifiers, device and
 * OS details, the requested size, targeting data such as keywords, birthday, gender, location and
 * locale, plus a test flag. Values come in through either constructor and can be replaced one at a
 * time through the setters, so an instance stays mutable after construction. No field is checked,
 * so any of them may be null.
 */
package com.melrenor.sdk.android.promo;

import java.util.Date;
import java.util.List;

class ShowPromoRequest extends AbstractJSONObject {

    private String appKey;
    private String udid;
    private String tokenId;
    private Device device;
    private OS os;
    private PromoSize size;
    /**
     * The list is stored as the same reference the caller passed in, so later changes the caller
     * makes to it show up here too.
     */
    private List<String> keywords;
    /**
     * Both Date fields are stored and returned by reference, so changing a returned Date changes
     * this request's value.
     */
    private Date localTime;
    private Date birthday;
    private PromoRequest.Gender gender;
    private UserLocation location;
    private String locale;
    /**
     * Stays false when the shorter constructor is used.
     */
    private boolean testMode;

    /**
     * Takes every value except the test flag, which keeps Java's default of false.
     */
    public ShowPromoRequest(String appKey, String udid, String tokenId, Device device, OS os, PromoSize size, List<String> keywords, Date localTime, Date birthday, PromoRequest.Gender gender, UserLocation location, String locale) {
        this.appKey = appKey;
        this.udid = udid;
        this.tokenId = tokenId;
        this.device = device;
        this.os = os;
        this.size = size;
        this.keywords = keywords;
        this.localTime = localTime;
        this.birthday = birthday;
        this.gender = gender;
        this.location = location;
        this.locale = locale;
    }

    /**
     * Makes the same assignments as the shorter constructor and also sets testMode from the last
     * argument.
     */
    public ShowPromoRequest(String pAppKey, String pUdid, String pTokenId, Device pDevice, OS pOs, PromoSize pSize, List<String> pKeywords, Date pLocalTime, Date pBirthday, PromoRequest.Gender pGender, UserLocation pLocation, String pLocale, boolean pTestMode) {
        this.appKey = pAppKey;
        this.udid = pUdid;
        this.tokenId = pTokenId;
        this.device = pDevice;
        this.os = pOs;
        this.size = pSize;
        this.keywords = pKeywords;
        this.localTime = pLocalTime;
        this.birthday = pBirthday;
        this.gender = pGender;
        this.location = pLocation;
        this.locale = pLocale;
        this.testMode = pTestMode;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public OS getOs() {
        return os;
    }

    public void setOs(OS os) {
        this.os = os;
    }

    public PromoSize getSize() {
        return size;
    }

    public void setSize(PromoSize size) {
        this.size = size;
    }

    /**
     * Returns the stored list itself, so a caller that edits it edits this request.
     */
    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public Date getLocalTime() {
        return localTime;
    }

    public void setLocalTime(Date localTime) {
        this.localTime = localTime;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public PromoRequest.Gender getGender() {
        return gender;
    }

    public void setGender(PromoRequest.Gender gender) {
        this.gender = gender;
    }

    public UserLocation getLocation() {
        return location;
    }

    public void setLocation(UserLocation location) {
        this.location = location;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean isTestMode() {
        return testMode;
    }

    /**
     * After building with the shorter constructor, this is the only way to turn test mode on.
     */
    public void setTestMode(boolean pTestMode) {
        this.testMode = pTestMode;
    }
}
