/*
 * Holds one top-up configuration: a response string, the number an SMS is sent to, a validation
 * URL and the offered packages. Each value is stored and returned as given.
 */
package com.jalvivio.enjoywifi.bean;

public class SpinTopUp {
  private String response;
  private String sms_destination;
  private String topup_validation_url;
  /**
   * Package list; stays null until set, and the getter returns this same array reference rather
   * than a copy.
   */
  private SpinTopUpItem[] packages;

  public String getSmsDestination() {
    return sms_destination;
  }

  /**
   * The setter's parameter name differs from the field, but it writes sms_destination.
   */
  public void setSmsDestination(String sms_number) {
    this.sms_destination = sms_number;
  }

  public String getResponse() {
    return response;
  }

  public void setResponse(String response) {
    this.response = response;
  }

  public String getTopupValidationUrl() {
    return topup_validation_url;
  }

  public void setTopupValidationUrl(String topup_url) {
    this.topup_validation_url = topup_url;
  }

  public SpinTopUpItem[] getPackages() {
    return packages;
  }

  public void setPackages(SpinTopUpItem[] packages) {
    this.packages = packages;
  }

}
