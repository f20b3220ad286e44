package com.jalvivio.enjoywifi.bean;

/**
 * One top-up package of the portal data.
 */
public class SpinTopUpItem implements TopupItem {
  private String name;
  private String description;
  private String price;

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getPrice() {
    return price;
  }
}
