package com.jalvivio.enjoywifi.bean;

/**
 * One login profile of the wifi.id portal, carried in Data's valid_profiles. The realm and prefix
 * wrap a card account into the portal user name.
 */
public class Profile {
  private String id;
  private String realm;
  private String prefix;

  public String getId() {
    return id;
  }

  public String getRealm() {
    return realm;
  }

  public String getPrefix() {
    return prefix;
  }
}
