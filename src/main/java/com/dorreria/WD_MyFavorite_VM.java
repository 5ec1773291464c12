/*
 * Holds one favourited product as a serializable value object, and treats it as in stock when
 * Store is positive.
 */
package com.dorreria;

import java.io.Serializable;

/**
 * 我的收藏
 */
public class WD_MyFavorite_VM implements Serializable {

    /**
     * 1.ID(Int):收藏ID
     * 2.Title(String):商品名称
     * 3.ImageSrc(String):头像
     * 4.Price(float):商品价格
     * 5.Store(int):商品库存
     * 6.ProductID(int):商品id
     */
    public int ID;
    public String Title;
    public String ImageSrc;
    public float Price;
    public int Store;
    public int ProductID;

    /**
     * Returns true only for Store of 1 or more, so zero and negative stock both count as
     * unavailable.
     */
    public boolean IsHas(){
        if (this.Store>0){
            return true;
        }
        return false;
    }
}
