/*
 * Holds one device linked to a user as plain String fields: serial, SKU and its id, product model,
 * picture URL, English name, binding time, warranty start and expiry times, and a transfer flag.
 * Each setter stores its argument unchanged and each getter returns it, with no parsing,
 * validation or defaults, so unset fields read as null and times keep whatever text format the
 * source supplied.
 */
package com.dorritro.module.user.bean;

/**
 * 用户设备信息
 */
public class UserDeviceBean {

    /**
     * SN
     */
    private String sn;

    /**
     * 设备型号
     */
    private String sku;

    /**
     * 设备型号id
     */
    private String skuId;

    /**
     * 设备图片url
     */
    private String pictureUrl;

    /**
     * 设备名称-英文
     */
    private String nameEn;

    /**
     * 设备型号
     */
    private String productModel;

    /**
     * 绑定时间
     */
    private String bindingTime;


    /**
     * 失保时间
     */
    private String warrantyExpiresTime;


    /**
     * 质保生效时间
     */
    private String effectiveTime;

    /**
     *  是否转移过的设备 0-设备归当前拥有者的 ,1-转移过的设备
     */
    private String transferType;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getBindingTime() {
        return bindingTime;
    }

    public void setBindingTime(String bindingTime) {
        this.bindingTime = bindingTime;
    }

    public String getWarrantyExpiresTime() {
        return warrantyExpiresTime;
    }

    public void setWarrantyExpiresTime(String warrantyExpiresTime) {
        this.warrantyExpiresTime = warrantyExpiresTime;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    /**
     * Per the field note, "0" means the device belongs to its current owner and "1" means it was
     * transferred; the value is a String, so compare with equals, and any other text or null
     * passes through untouched.
     */
    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }
}
