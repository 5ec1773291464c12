/*
 * A product row from the shop; HasStore is true only while StoreCount is above zero.
 */
package com.dorreria;

/**
 * 商品
 */
public class Base_Product {

    public String ProductID;
    public String ProductTitle;
    public String ProductImg;
    public float ProductPrice;
    public int BuyCount;
    public int CommentsCount;
    public int StoreCount;

    public boolean HasStore(){
        return this.StoreCount > 0;
    }
}
