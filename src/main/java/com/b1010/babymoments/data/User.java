/*
 * Holds a user's registration date, promo id and id, each with a getter and a setter. The
 * constructor takes them in that order, with the id last.
 */
package com.b1010.babymoments.data;

import java.util.Date;

public class User {
    private Date regData;
    private String promoId;
    private String id;

    public User(Date regData, String promoId, String id) {
        this.regData = regData;
        this.promoId = promoId;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getRegData() {
        return regData;
    }

    public void setRegData(Date regData) {
        this.regData = regData;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }
}
