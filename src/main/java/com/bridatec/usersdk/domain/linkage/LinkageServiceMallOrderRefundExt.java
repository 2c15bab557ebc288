/*
 * Holds one mall-order refund record as a plain mutable bean: every field is private with a
 * matching getter and setter, and nothing is computed, checked or derived between them. Unset int
 * fields stay 0 and unset references stay null, so a 0 cannot be told apart from a value that was
 * never set. There is no toString, equals or hashCode. Two records with equal values are therefore
 * unequal under equals, and each prints as its class name with a hash.
 */
package com.bridatec.usersdk.domain.linkage;

public class LinkageServiceMallOrderRefundExt {
    
    /**
     * applyTime is kept as a LinkageServiceRefundApplyTime object, and the getter returns the very
     * reference that was set, so changes made through that object show in this record.
     */
    private LinkageServiceRefundApplyTime applyTime;
    private int buyerId;
    private String buyerRemark;
    private String goodsName;
    /**
     * id is an int while orderId and orderCode are Strings, so numeric and text identifiers sit
     * side by side with nothing linking them.
     */
    private int id;
    private String orderCode;
    private int orderDetailId;
    private String orderId;
    private int organizationId;
    private String outTradeNo;
    private String realName;
    /**
     * reasonType, refundStatus and refundType are plain int codes with no range check; any int,
     * negatives included, is stored as given.
     */
    private int reasonType;
    private String refundAccount;
    private String refundAccountType;
    private String refundCode;
    /**
     * The done count and done amount are ints, refundRequestPrice is a double and totalPrice is a
     * String, so comparing a request with what was refunded needs a conversion first. For example,
     * a requested 12.5 has no exact int counterpart. Nothing keeps refundDoneNum at or below
     * refundRequestNum either.
     */
    private int refundDoneNum;
    private int refundDonePrice;
    private String refundImage;
    private String refundReason;
    private int refundRequestBonus;
    private int refundRequestNum;
    private double refundRequestPrice;
    private int refundStatus;
    private int refundType;
    private String sellerRemark;
    private String totalPrice;
    
    
    /**
     * The double holds a binary floating-point value, so an amount such as 0.1 is stored only
     * approximately.
     */
    public double getRefundRequestPrice() {
        return refundRequestPrice;
    }
    public void setRefundRequestPrice(double refundRequestPrice) {
        this.refundRequestPrice = refundRequestPrice;
    }
    public String getGoodsName() {
        return goodsName;
    }
    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
    public String getOutTradeNo() {
        return outTradeNo;
    }
    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
    public String getRealName() {
        return realName;
    }
    public void setRealName(String realName) {
        this.realName = realName;
    }
    /**
     * totalPrice is returned exactly as set; nothing parses it, so a malformed amount passes
     * through unchanged.
     */
    public String getTotalPrice() {
        return totalPrice;
    }
    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
    public LinkageServiceRefundApplyTime getApplyTime() {
        return applyTime;
    }
    public void setApplyTime(LinkageServiceRefundApplyTime applyTime) {
        this.applyTime = applyTime;
    }
    public int getBuyerId() {
        return buyerId;
    }
    public void setBuyerId(int buyerId) {
        this.buyerId = buyerId;
    }
    public String getBuyerRemark() {
        return buyerRemark;
    }
    public void setBuyerRemark(String buyerRemark) {
        this.buyerRemark = buyerRemark;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getOrderCode() {
        return orderCode;
    }
    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
    public int getOrderDetailId() {
        return orderDetailId;
    }
    public void setOrderDetailId(int orderDetailId) {
        this.orderDetailId = orderDetailId;
    }
    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public int getOrganizationId() {
        return organizationId;
    }
    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }
    public int getReasonType() {
        return reasonType;
    }
    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
    }
    public String getRefundAccount() {
        return refundAccount;
    }
    public void setRefundAccount(String refundAccount) {
        this.refundAccount = refundAccount;
    }
    public String getRefundAccountType() {
        return refundAccountType;
    }
    public void setRefundAccountType(String refundAccountType) {
        this.refundAccountType = refundAccountType;
    }
    public String getRefundCode() {
        return refundCode;
    }
    public void setRefundCode(String refundCode) {
        this.refundCode = refundCode;
    }
    public String getRefundImage() {
        return refundImage;
    }
    public void setRefundImage(String refundImage) {
        this.refundImage = refundImage;
    }
    public String getRefundReason() {
        return refundReason;
    }
    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }
    public String getSellerRemark() {
        return sellerRemark;
    }
    public void setSellerRemark(String sellerRemark) {
        this.sellerRemark = sellerRemark;
    }
    
    public int getRefundDoneNum() {
        return refundDoneNum;
    }
    public void setRefundDoneNum(int refundDoneNum) {
        this.refundDoneNum = refundDoneNum;
    }
    public int getRefundDonePrice() {
        return refundDonePrice;
    }
    public void setRefundDonePrice(int refundDonePrice) {
        this.refundDonePrice = refundDonePrice;
    }
    public int getRefundRequestNum() {
        return refundRequestNum;
    }
    public void setRefundRequestNum(int refundRequestNum) {
        this.refundRequestNum = refundRequestNum;
    }
    public int getRefundStatus() {
        return refundStatus;
    }
    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }
    public int getRefundType() {
        return refundType;
    }
    public void setRefundType(int refundType) {
        this.refundType = refundType;
    }
    /**
     * refundRequestBonus is a separate int next to refundRequestPrice; the two are never summed or
     * compared here.
     */
    public int getRefundRequestBonus() {
        return refundRequestBonus;
    }
    public void setRefundRequestBonus(int refundRequestBonus) {
        this.refundRequestBonus = refundRequestBonus;
    }
    
    
    
}
