/*
 * Holds one row of almost any list as a flat set of optional fields, grouped by prefix: post,
 * product, consignee, oder, need and mail_/kilo, plus the shared id, text and type. There is no
 * logic beyond getters and setters, so which fields mean anything depends on the screen that
 * filled the object. For example, MySearchActivity reads only id and text for a search-history
 * row.
 */
package com.ixtebex.alat.info;

import com.ixtebex.alat.adapter.OrderChildAdapter;

/**
 * The app's generic row model (posts, questions, products, orders, addresses, demands ...);
 * each screen fills only the fields it shows. Strings start null, numbers 0; img, btn and listImg
 * are never set, so they stay 0.
 */
public class Info {

	/**
	 * id is a generic key whose meaning depends on the screen that fills it. For a search-history
	 * row, MySearchActivity passes it to deleteSearchHistory to remove the stored entry.
	 */
	private String id;
	/**
	 * For a history row this is the keyword. MySearchActivity displays it and also sends it as the
	 * "text" extra to SearchListActivity.
	 */
	private String text;
	/**
	 * The post fields are plain strings. postTime and postReply are text, not parsed dates or
	 * counts, so any ordering or arithmetic on them needs parsing first.
	 */
	private String postTitle;
	private String userName;
	private String postText;
	private String postTime;
	private String postReply;
	private String postHeader;
	private String userImg;
	/**
	 * spaceId has a setter but no getter in this class, so a value stored here cannot be read back
	 * through Info.
	 */
	private String spaceId;
	private String studyId;
	/**
	 * srcUrl and url are separate fields. Only srcUrl has a getter; url has a setter only.
	 */
	private String srcUrl;
	private String url;
	/**
	 * The product fields are all text, including productPrice, so a price must be parsed before
	 * calculating with it.
	 */
	private String productImg;
	private String productName;
	private String productInfo;
	private String productPrice;
	/**
	 * productIntro has a getter but no setter in this class, so for an instance filled through
	 * these accessors its getter returns null.
	 */
	private String productIntro;
	/**
	 * The consignee fields describe one address row. consigneeDefault is a string, so a
	 * default-address check compares text, not a boolean.
	 */
	private String consigneeName;
	private String consigneemobile;
	private String consigneePhone;
	private String consigneeAddress;
	private String consigneeZip;
	private String consigneeDefault;
	/**
	 * consigneeCount has a setter only; nothing in this class reads it back.
	 */
	private String consigneeCount;
	private String consigneeProvince;
	private String consigneeCity;
	private String consigneeRegion;
	/**
	 * Order code, time, integral, price and status are all strings, so totals or status checks
	 * work on text unless parsed first.
	 */
	private String oderCode;
	private String oderTime;
	private String oderIntegral;
	private String oderPrice;
	/**
	 * fee, ordership and expressname have setters only; no getter exposes them.
	 */
	private String fee;
	private String ordership;
	private String expressname;
	private String oderStatus;
	/**
	 * Keeps a view adapter inside the model, so each order row can carry its own
	 * OrderChildAdapter. That adapter stays reachable for as long as the Info itself is held.
	 */
	private OrderChildAdapter childAdapter;
	private String needTitle;
	private String needTime;
	/**
	 * type is free text; like id, its meaning depends on the screen that set it.
	 */
	private String type;
	private String mail_name;
	/**
	 * These three fields are doubles, unlike the rest. An unset one reads 0.0 instead of null and
	 * cannot be told apart from an explicit zero.
	 */
	private double mail_price;
	private double free_kilo;
	private double add_fee_kilo;
	private int img;
	private int btn;
	private int listImg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPostText() {
		return postText;
	}

	public void setPostText(String postText) {
		this.postText = postText;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPostReply() {
		return postReply;
	}

	public void setPostReply(String postReply) {
		this.postReply = postReply;
	}

	public String getPostHeader() {
		return postHeader;
	}

	public void setPostHeader(String postHeader) {
		this.postHeader = postHeader;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getStudyId() {
		return studyId;
	}

	public void setStudyId(String studyId) {
		this.studyId = studyId;
	}

	public String getSrcUrl() {
		return srcUrl;
	}

	public void setSrcUrl(String srcUrl) {
		this.srcUrl = srcUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProductImg() {
		return productImg;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(String productInfo) {
		this.productInfo = productInfo;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductIntro() {
		return productIntro;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public String getConsigneemobile() {
		return consigneemobile;
	}

	public void setConsigneemobile(String consigneemobile) {
		this.consigneemobile = consigneemobile;
	}

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	public String getConsigneeAddress() {
		return consigneeAddress;
	}

	public void setConsigneeAddress(String consigneeAddress) {
		this.consigneeAddress = consigneeAddress;
	}

	public String getConsigneeZip() {
		return consigneeZip;
	}

	public void setConsigneeZip(String consigneeZip) {
		this.consigneeZip = consigneeZip;
	}

	public String getConsigneeDefault() {
		return consigneeDefault;
	}

	public void setConsigneeDefault(String consigneeDefault) {
		this.consigneeDefault = consigneeDefault;
	}

	public void setConsigneeCount(String consigneeCount) {
		this.consigneeCount = consigneeCount;
	}

	public String getConsigneeProvince() {
		return consigneeProvince;
	}

	public void setConsigneeProvince(String consigneeProvince) {
		this.consigneeProvince = consigneeProvince;
	}

	public String getConsigneeCity() {
		return consigneeCity;
	}

	public void setConsigneeCity(String consigneeCity) {
		this.consigneeCity = consigneeCity;
	}

	public String getConsigneeRegion() {
		return consigneeRegion;
	}

	public void setConsigneeRegion(String consigneeRegion) {
		this.consigneeRegion = consigneeRegion;
	}

	public String getOderCode() {
		return oderCode;
	}

	public void setOderCode(String oderCode) {
		this.oderCode = oderCode;
	}

	public String getOderTime() {
		return oderTime;
	}

	public void setOderTime(String oderTime) {
		this.oderTime = oderTime;
	}

	public String getOderIntegral() {
		return oderIntegral;
	}

	public void setOderIntegral(String oderIntegral) {
		this.oderIntegral = oderIntegral;
	}

	public String getOderPrice() {
		return oderPrice;
	}

	public void setOderPrice(String oderPrice) {
		this.oderPrice = oderPrice;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setOrdership(String ordership) {
		this.ordership = ordership;
	}

	public void setExpressname(String expressname) {
		this.expressname = expressname;
	}

	public String getOderStatus() {
		return oderStatus;
	}

	public void setOderStatus(String oderStatus) {
		this.oderStatus = oderStatus;
	}

	public OrderChildAdapter getChildAdapter() {
		return childAdapter;
	}

	public void setChildAdapter(OrderChildAdapter childAdapter) {
		this.childAdapter = childAdapter;
	}

	public String getNeedTitle() {
		return needTitle;
	}

	public void setNeedTitle(String needTitle) {
		this.needTitle = needTitle;
	}

	public String getNeedTime() {
		return needTime;
	}

	public void setNeedTime(String needTime) {
		this.needTime = needTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMail_name() {
		return mail_name;
	}

	public void setMail_name(String mail_name) {
		this.mail_name = mail_name;
	}

	public double getMail_price() {
		return mail_price;
	}

	public void setMail_price(double mail_price) {
		this.mail_price = mail_price;
	}

	public double getFree_kilo() {
		return free_kilo;
	}

	public void setFree_kilo(double free_kilo) {
		this.free_kilo = free_kilo;
	}

	public double getAdd_fee_kilo() {
		return add_fee_kilo;
	}

	public void setAdd_fee_kilo(double add_fee_kilo) {
		this.add_fee_kilo = add_fee_kilo;
	}

	public int getImg() {
		return img;
	}

	public int getBtn() {
		return btn;
	}

	public int getListImg() {
		return listImg;
	}
}
