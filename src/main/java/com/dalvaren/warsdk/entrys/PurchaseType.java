/*
 * Holds one payment option: type id, image string, display name, app id, priority and discount.
 */
package com.dalvaren.warsdk.entrys;

public class PurchaseType {
    public int typeId;
    public String images;
    public String payname;
    public int app_id;
    public int priority;
    public double discount; // 折扣

    /**
     * The type_id parameter is stored as typeId; every other parameter goes to the field of the
     * same name.
     */
    public PurchaseType(int type_id, String images, String payname, int app_id, int priority, double discount) {
        this.typeId = type_id;
        this.images = images;
        this.payname = payname;
        this.app_id = app_id;
        this.priority = priority;
        this.discount = discount;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public double getDiscount() {
        return discount;
    }
}
