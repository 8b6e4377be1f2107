/*
 * A bean with name and qty properties; the DMI layer fills it from an add request's values before
 * DmiItems.add reads it.
 */
package com.belvenix.datasource;

// dmi tests: the bean DmiItems.add takes
public class DmiItem {
    private String name;
    private int qty;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getQty() { return qty; }
    public void setQty(int qty) { this.qty = qty; }
}
