/*
 * Shared read-only view of a top-up package, giving its name, description and price.
 */
package com.jalvivio.enjoywifi.bean;

/**
 * Topup Item
 */
public interface TopupItem {
  String getName();

  String getDescription();

  String getPrice();
}
