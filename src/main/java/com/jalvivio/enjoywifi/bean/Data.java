/*
 * Holds one login session's settings as plain fields: credentials, portal and service URLs,
 * advertising flags, the allowed profiles, two top-up configurations, per-platform software
 * version strings and a ReturnBack block. Each field is read and written through a getter and
 * setter pair whose camel-case name differs from the snake-case field name. originalRedirectUrl is
 * a separate field, so replacing redirectUrl leaves it unchanged. toString prints every field, and
 * nested objects through their own toString.
 */
package com.jalvivio.enjoywifi.bean;

import java.util.Arrays;

public class Data {
  /**
   * Credentials are stored exactly as given, and both also appear in plain form in the toString
   * output.
   */
  private String username;
  private String password;
  /**
   * Current redirect target; setRedirectUrl replaces only this field and leaves
   * originalRedirectUrl alone.
   */
  private String redirectUrl;
  private String switch_url;
  private String url_logout;
  private String ap_name;
  private String quota_url;
  private String inbox_url;
  private String news_url;
  private String tracking_url;
  private String tryme_regurl;
  private String small_ads_flag;
  private String full_ads_flag;
  /**
   * Allowed profiles; stays null until set, and the getter hands out this same array reference.
   */
  private Profile[] valid_profiles;
  private SpinTopUp spin_topup;
  private TSelTopUp tsel_topup;
  private String sw_version;
  private String sw_version_mac;
  private String sw_version_android;
  /**
   * Nested block whose getSubmit falls back to a fixed value when its own Submit is unset.
   */
  private ReturnBack return_back;

  /**
   * Marked transient, so serializers that honour that modifier skip it; it changes only through
   * setOriginalRedirectUrl.
   */
  private transient String originalRedirectUrl;
  
  public String getApName() {
    return ap_name;
  }

  public String getFullAdsFlag() {
    return full_ads_flag;
  }

  public String getInboxUrl() {
    return inbox_url;
  }

  public String getNewsUrl() {
    return news_url;
  }

  public String getOriginalRedirectUrl() {
    return originalRedirectUrl;
  }

  public String getPassword() {
    return password;
  }

  public String getQuotaUrl() {
    return quota_url;
  }

  public String getRedirectUrl() {
    return redirectUrl;
  }

  public ReturnBack getReturnBack() {
    return return_back;
  }

  public String getSmallAdsFlag() {
    return small_ads_flag;
  }

  public SpinTopUp getSpinTopup() {
    return spin_topup;
  }

  public String getSwVersion() {
    return sw_version;
  }

  public String getSwVersionAndroid() {
    return sw_version_android;
  }

  public String getSwVersionMac() {
    return sw_version_mac;
  }

  public String getSwitchUrl() {
    return switch_url;
  }

  public String getTrackingUrl() {
    return tracking_url;
  }
  

  public String getTrymeRegUrl() {
    return tryme_regurl;
  }

  public TSelTopUp getTselTopup() {
    return tsel_topup;
  }

  public String getUrlLogout() {
    return url_logout;
  }

  public String getUsername() {
    return username;
  }

  /**
   * Returns the stored array itself rather than a copy, so writing to its elements changes this
   * object's profiles.
   */
  public Profile[] getValidProfiles() {
    return valid_profiles;
  }

  public void setApName(String apName) {
    this.ap_name = apName;
  }

  public void setFullAdsFlag(String full_ads_flag) {
    this.full_ads_flag = full_ads_flag;
  }

  public void setInboxUrl(String inbox_url) {
    this.inbox_url = inbox_url;
  }

  public void setNewsUrl(String news_url) {
    this.news_url = news_url;
  }

  public void setOriginalRedirectUrl(String originalRedirectUrl) {
    this.originalRedirectUrl = originalRedirectUrl;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setQuotaUrl(String quota_url) {
    this.quota_url = quota_url;
  }

  public void setRedirectUrl(String redirectUrl) {
    this.redirectUrl = redirectUrl;
  }

  public void setReturnBack(ReturnBack return_back) {
    this.return_back = return_back;
  }

  public void setSmallAdsFlag(String small_ads_flag) {
    this.small_ads_flag = small_ads_flag;
  }

  public void setSpinTopup(SpinTopUp spin_topup) {
    this.spin_topup = spin_topup;
  }

  public void setSwVersion(String sw_version) {
    this.sw_version = sw_version;
  }

  public void setSwVersionAndroid(String sw_version_android) {
    this.sw_version_android = sw_version_android;
  }

  public void setSwVersionMac(String sw_version_mac) {
    this.sw_version_mac = sw_version_mac;
  }

  public void setSwitchUrl(String switch_url) {
    this.switch_url = switch_url;
  }

  public void setTrackingUrl(String tracking_url) {
    this.tracking_url = tracking_url;
  }
    
  public void setTrymeRegUrl(String tryme_regurl) {
    this.tryme_regurl = tryme_regurl;
  }

  public void setTselTopup(TSelTopUp tsel_topup) {
    this.tsel_topup = tsel_topup;
  }

  public void setUrlLogout(String url_logout) {
    this.url_logout = url_logout;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * Keeps the caller's array reference as is, so later changes the caller makes to that array show
   * through here.
   */
  public void setValidProfiles(Profile[] valid_profiles) {
    this.valid_profiles = valid_profiles;
  }

  @Override
  public String toString() {
    // Strings are wrapped in quotes and nested objects are not; a null string prints as null
    // inside its quotes, and Arrays.toString lists the profiles one by one, or prints null when
    // the array is unset.
    return "Data{username='" + username + "', password='" + password + "', redirectUrl='" + redirectUrl
        + "', switch_url='" + switch_url + "', url_logout='" + url_logout + "', ap_name='" + ap_name
        + "', quota_url='" + quota_url + "', inbox_url='" + inbox_url + "', news_url='" + news_url
        + "', tracking_url='" + tracking_url + "', tryme_regurl='" + tryme_regurl + "', small_ads_flag='"
        + small_ads_flag + "', full_ads_flag='" + full_ads_flag + "', valid_profiles="
        + Arrays.toString(valid_profiles) + ", spin_topup=" + spin_topup + ", tsel_topup=" + tsel_topup
        + ", sw_version='" + sw_version + "', sw_version_mac='" + sw_version_mac + "', sw_version_android='"
        + sw_version_android + "', return_back=" + return_back + ", originalRedirectUrl='" + originalRedirectUrl
        + "'}";
  }
}
