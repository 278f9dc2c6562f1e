/*
 * Bean with one property, orderId, reached through a getter and setter.
 */
package com.telvato.vo;

public class OrderVo {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
