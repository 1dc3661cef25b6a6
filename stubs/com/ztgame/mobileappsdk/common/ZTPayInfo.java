/*
 * Stand-in for the publisher's login and pay SDK: one order. The SDK fills openid, account and
 * charId itself when the order is paid.
 */
package com.ztgame.mobileappsdk.common;

public class ZTPayInfo {
    private int amount;
    private String moneyName;
    private String productId;
    private String productName;
    private String extra;
    private String zoneId;
    private String currency;
    String openid;
    String account;
    String charId;

    public void setAmount(int amount) { this.amount = amount; }
    public int getAmount() { return amount; }
    public void setMoneyName(String moneyName) { this.moneyName = moneyName; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductId() { return productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductName() { return productName; }
    public void setExtra(String extra) { this.extra = extra; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getCurrency() { return currency; }
    public String getOpenid() { return openid; }
    public String getAccount() { return account; }
    public String getCharId() { return charId; }

    @Override
    public String toString() {
        return String.format("%d %s %s %s %s zone %s %s", amount, moneyName, productId, productName, extra, zoneId, currency);
    }
}
