package com.lorrorio.gminy.data.models;

/**
 * Badge counts of one company's coupons, documents and offers. Boxed, as are the Company fields
 * they are copied to.
 */
public class CompanyCounters {

    private long id;
    private Integer couponsDisplayAppValue;
    private Integer docsDisplayAppValue;
    private Integer offersDisplayAppValue;

    public long getId() {
        return id;
    }

    public Integer getCouponsDisplayAppValue() {
        return couponsDisplayAppValue;
    }

    public Integer getDocsDisplayAppValue() {
        return docsDisplayAppValue;
    }

    public Integer getOffersDisplayAppValue() {
        return offersDisplayAppValue;
    }
}
