package com.jalvivio.enjoywifi.bean;

/**
 * One top-up package of the portal data's TSelTopUp block; the same fields as SpinTopUpItem.
 */
public class TSelTopUpItem extends SpinTopUpItem {
}
