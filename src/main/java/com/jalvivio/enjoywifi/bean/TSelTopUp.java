/*
 * Holds a second top-up configuration: a USSD string, a response string, a validation URL, a
 * further URL and the offered packages. Each value is stored and returned exactly as given, with
 * no checks.
 */
package com.jalvivio.enjoywifi.bean;

public class TSelTopUp {
  private String ussd;
  private String response;
  private String topup_validation_url;
  private String url;
  /**
   * Package list; stays null until set, and getPackages returns this same array reference rather
   * than a copy.
   */
  private TSelTopUpItem[] packages;

  public String getUssd() {
    return ussd;
  }

  public void setUssd(String ussd) {
    this.ussd = ussd;
  }

  public String getResponse() {
    return response;
  }

  public void setResponse(String response) {
    this.response = response;
  }

  public String getTopUpValidationUrl() {
    return topup_validation_url;
  }

  public void setTopUpValidationUrl(String topup_url) {
    this.topup_validation_url = topup_url;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public TSelTopUpItem[] getPackages() {
    return packages;
  }

  public void setPackages(TSelTopUpItem[] packages) {
    this.packages = packages;
  }

}
