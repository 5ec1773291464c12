/*
 * A serializable order record, so an intent can carry it as an extra.
 */
package com.dorreria;

import java.io.Serializable;

/**
 * 订单
 */
public class Base_Order implements Serializable {

    public String Title;
    public String OrderID;
    public String OrderDT;
    public float Payment;
    /**
     * pay_status
     */
    public int Status;
}
