/*
 * Holds one order record as String fields, plus an int freight status and an array of DrugBean
 * line items, and builds such records from JSON. The two static jsonResolve overloads read the
 * JSON keys one at a time. Each value that is present and not JSON null is copied into the bean
 * through its setter, so any key that is absent or null leaves its field at the default null or 0.
 * The array overload makes one bean per element and keeps array order. The object overload parses
 * a single order and also fills the remark, the joined support names and item prices. Any JSON
 * type mismatch ends the parse with a JSONException and no partial result is returned.
 */
package com.brivalio.brivalio2c.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable with only String, int and DrugBean[] fields, so serializing a bean whose
 * detailMapList is non-null also needs DrugBean to be serializable. The fields are package-private
 * with public getters and setters. Setters do no validation, so any field can be null unless the
 * JSON supplied it.
 */
public class OrderBean implements Serializable {
	/**
	 * Filled from the JSON key "id", not "orderId", by both parsers.
	 */
	String orderId;
	String paytime;
	String employeeName;
	String harvestAddressId;
	String storeLongitude;
	String coupon;
	String costcredits;
	String storeName;
	/**
	 * Money-like values such as payment, goodscost, paymoney and expresscost are kept as the text
	 * returned by getString. Nothing in this class parses, sums or checks them.
	 */
	String payment;
	String storeAddress;
	String employeeheadPictures;
	String consigneeDetailedAddress;
	String storeLog;
	String goodscost;
	String sendUserPhone;
	/**
	 * Set only by the JSONObject overload, from the key "buyermemo". Beans built by the JSONArray
	 * overload leave it null.
	 */
	String remark;
	/**
	 * Holds the "disPlayname" values of orderSupportList joined with "|", for example "A|B". Only
	 * the JSONObject overload fills it, so it stays null for beans from the array overload or when
	 * that list is missing.
	 */
	String visiting_service;
	String storeLatitude;
	String houseNumber;
	String ordertime;
	String paymoney;
	String expresscost;
	String invoicehead;
	String userId;
	String paytype;
	String discountfee;
	String longitude;
	String paymentName;
	String tradeStatus;
	String consigneeName;
	String confirmtime;
	String couponMoney;
	String sendUserCode;
	String costcreditsMoney;
	String paytypeName;
	String deliveryEmpCode;
	String operating;
	String latitude;
	String storeId;
	/**
	 * Filled from the JSON key "freighttypeValue", not from "freighttypeId".
	 */
	String freighttypeId;
	String orderCode;
	String employeeUserId;
	String tradeStatusName;
	String delivererName;
	String delivererPhone;
	/**
	 * The only int field. It stays 0 when "freightStatus" is absent or null, so a reader cannot
	 * tell a real 0 from a missing value.
	 */
	int freightStatus;
	String freightParty;
	String consigneeTel;
	String sendUserID;
	String sendUserName;
	String ccmoney;
	/**
	 * Stays null when "detailMapList" is absent or null. Otherwise its length equals that JSON
	 * array's length, and an empty JSON array gives a zero-length array, not null.
	 */
	DrugBean[] detailMapList;
	String sendUserPic;
	String closeReason;
	String storeCode;
	/**
	 * Filled from the JSON key "freighttype", while the separate "freighttypeValue" key feeds
	 * freighttypeId.
	 */
	String freightTypeName;
	String orderType;

	public String getFreightParty() {
		return freightParty;
	}

	public void setFreightParty(String freightParty) {
		this.freightParty = freightParty;
	}

	/**
	 * Returns 0 both for an explicit 0 and for an order whose JSON lacked the key.
	 */
	public int getFreightStatus() {
		return freightStatus;
	}

	public void setFreightStatus(int freightStatus) {
		this.freightStatus = freightStatus;
	}

	public String getDelivererName() {
		return delivererName;
	}

	public void setDelivererName(String delivererName) {
		this.delivererName = delivererName;
	}

	public String getDelivererPhone() {
		return delivererPhone;
	}

	public void setDelivererPhone(String delivererPhone) {
		this.delivererPhone = delivererPhone;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	 * The getter and setter names say Id, but the parsers feed this from "freighttypeValue".
	 */
	public String getFreighttypeId() {
		return freighttypeId;
	}

	public void setFreighttypeId(String freighttypeId) {
		this.freighttypeId = freighttypeId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getEmployeeUserId() {
		return employeeUserId;
	}

	public void setEmployeeUserId(String employeeUserId) {
		this.employeeUserId = employeeUserId;
	}

	public String getTradeStatusName() {
		return tradeStatusName;
	}

	public void setTradeStatusName(String tradeStatusName) {
		this.tradeStatusName = tradeStatusName;
	}

	public String getStoreLatitude() {
		return storeLatitude;
	}

	public void setStoreLatitude(String storeLatitude) {
		this.storeLatitude = storeLatitude;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
	}

	public String getExpresscost() {
		return expresscost;
	}

	public void setExpresscost(String expresscost) {
		this.expresscost = expresscost;
	}

	public String getInvoicehead() {
		return invoicehead;
	}

	public void setInvoicehead(String invoicehead) {
		this.invoicehead = invoicehead;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getDiscountfee() {
		return discountfee;
	}

	public void setDiscountfee(String discountfee) {
		this.discountfee = discountfee;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPaymentName() {
		return paymentName;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public String getConfirmtime() {
		return confirmtime;
	}

	public void setConfirmtime(String confirmtime) {
		this.confirmtime = confirmtime;
	}

	public String getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(String couponMoney) {
		this.couponMoney = couponMoney;
	}

	public String getSendUserCode() {
		return sendUserCode;
	}

	public void setSendUserCode(String sendUserCode) {
		this.sendUserCode = sendUserCode;
	}

	public String getCostcreditsMoney() {
		return costcreditsMoney;
	}

	public void setCostcreditsMoney(String costcreditsMoney) {
		this.costcreditsMoney = costcreditsMoney;
	}

	public String getPaytypeName() {
		return paytypeName;
	}

	public void setPaytypeName(String paytypeName) {
		this.paytypeName = paytypeName;
	}

	public String getDeliveryEmpCode() {
		return deliveryEmpCode;
	}

	public void setDeliveryEmpCode(String deliveryEmpCode) {
		this.deliveryEmpCode = deliveryEmpCode;
	}

	public String getOperating() {
		return operating;
	}

	public void setOperating(String operating) {
		this.operating = operating;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getFreightTypeName() {
		return freightTypeName;
	}

	public void setFreightTypeName(String freightTypeName) {
		this.freightTypeName = freightTypeName;
	}

	public String getStoreCode() {
		return storeCode;
	}

	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}

	public String getCloseReason() {
		return closeReason;
	}

	public void setCloseReason(String closeReason) {
		this.closeReason = closeReason;
	}

	public String getSendUserPic() {
		return sendUserPic;
	}

	public void setSendUserPic(String sendUserPic) {
		this.sendUserPic = sendUserPic;
	}

	/**
	 * Returns the stored array reference itself, so a caller that replaces elements changes this
	 * bean's line items too.
	 */
	public DrugBean[] getDetailMapList() {
		return detailMapList;
	}

	/**
	 * Stores the caller's array reference as is. Later writes into that array by the caller show
	 * through getDetailMapList.
	 */
	public void setDetailMapList(DrugBean[] detailMapList) {
		this.detailMapList = detailMapList;
	}

	public String getCcmoney() {
		return ccmoney;
	}

	public void setCcmoney(String ccmoney) {
		this.ccmoney = ccmoney;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public String getSendUserID() {
		return sendUserID;
	}

	public void setSendUserID(String sendUserID) {
		this.sendUserID = sendUserID;
	}

	public String getConsigneeTel() {
		return consigneeTel;
	}

	public void setConsigneeTel(String consigneeTel) {
		this.consigneeTel = consigneeTel;
	}

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	/**
	 * Carries the value read from JSON "id".
	 */
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getHarvestAddressId() {
		return harvestAddressId;
	}

	public void setHarvestAddressId(String harvestAddressId) {
		this.harvestAddressId = harvestAddressId;
	}

	public String getStoreLongitude() {
		return storeLongitude;
	}

	public void setStoreLongitude(String storeLongitude) {
		this.storeLongitude = storeLongitude;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String getCostcredits() {
		return costcredits;
	}

	public void setCostcredits(String costcredits) {
		this.costcredits = costcredits;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public String getEmployeeheadPictures() {
		return employeeheadPictures;
	}

	public void setEmployeeheadPictures(String employeeheadPictures) {
		this.employeeheadPictures = employeeheadPictures;
	}

	public String getConsigneeDetailedAddress() {
		return consigneeDetailedAddress;
	}

	public void setConsigneeDetailedAddress(String consigneeDetailedAddress) {
		this.consigneeDetailedAddress = consigneeDetailedAddress;
	}

	public String getStoreLog() {
		return storeLog;
	}

	public void setStoreLog(String storeLog) {
		this.storeLog = storeLog;
	}

	public String getGoodscost() {
		return goodscost;
	}

	public void setGoodscost(String goodscost) {
		this.goodscost = goodscost;
	}

	public String getSendUserPhone() {
		return sendUserPhone;
	}

	public void setSendUserPhone(String sendUserPhone) {
		this.sendUserPhone = sendUserPhone;
	}

	/**
	 * Only the JSONObject parser sets this, from "buyermemo".
	 */
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the "|"-joined support names built during object parsing, or null if none were read.
	 */
	public String getVisiting_service() {
		return visiting_service;
	}

	/**
	 * The object parser calls this once per support entry, appending to the value already stored.
	 */
	public void setVisiting_service(String visiting_service) {
		this.visiting_service = visiting_service;
	}

	/**
	 * Parses a JSON array of orders into a new list, one OrderBean per element, in array order. An
	 * empty array gives an empty list. It reads no "buyermemo", "orderSupportList" or item
	 * "price", so those parts stay unset here. Any element that is not an object, or any typed
	 * getter that cannot convert its value, throws JSONException, and the whole list is lost.
	 */
	public static List<OrderBean> jsonResolve(JSONArray ja) throws JSONException {
		ArrayList<OrderBean> oblist = new ArrayList<OrderBean>();
		// ja.length() is read on each pass, and the loop bound follows the array's current size.
		for (int i = 0; i < ja.length(); i++) {
			// A fresh bean per element, so no field value can carry over from the previous order.
			OrderBean ob = new OrderBean();
			// getJSONObject throws JSONException if element i is not a JSON object, for example a
			// bare string or number.
			JSONObject objo = ja.getJSONObject(i);
			// Each block follows the same rule: isNull is true for a missing key and for JSON
			// null, and in both cases the setter is skipped and the field keeps its default.
			if (!objo.isNull("freightParty")) {
				String freightParty = objo
						.getString("freightParty");
				ob.setFreightParty(freightParty);
			}
			// getInt throws JSONException when the value cannot be read as a number. A null value
			// was already filtered out by isNull.
			if (!objo.isNull("freightStatus")) {
				int freightStatus = objo
						.getInt("freightStatus");
				ob.setFreightStatus(freightStatus);
			}
			if (!objo.isNull("delivererName")) {
				String delivererName = objo
						.getString("delivererName");
				ob.setDelivererName(delivererName);
			}
			if (!objo.isNull("delivererPhone")) {
				String delivererPhone = objo
						.getString("delivererPhone");
				ob.setDelivererPhone(delivererPhone);
			}
			// JSON key and bean field names differ here: "freighttypeValue" goes into
			// freighttypeId.
			if (!objo.isNull("freighttypeValue")) {
				String freighttypeValue = objo
						.getString("freighttypeValue");
				ob.setFreighttypeId(freighttypeValue);
			}
			if (!objo.isNull("orderCode")) {
				String orderCode = objo
						.getString("orderCode");
				ob.setOrderCode(orderCode);
			}
			if (!objo.isNull("orderType")) {
				String orderType = objo
						.getString("orderType");
				ob.setOrderType(orderType);
			}
			if (!objo.isNull("employeeUserId")) {
				String employeeUserId = objo
						.getString("employeeUserId");
				ob.setEmployeeUserId(employeeUserId);
			}
			if (!objo.isNull("tradeStatusName")) {
				String tradeStatusName = objo
						.getString("tradeStatusName");
				ob.setTradeStatusName(tradeStatusName);
			}
			if (!objo.isNull("storeLatitude")) {
				String storeLatitude = objo
						.getString("storeLatitude");
				ob.setStoreLatitude(storeLatitude);
			}
			if (!objo.isNull("storeLatitude")) {
				String storeLatitude = objo
						.getString("storeLatitude");
				ob.setStoreLatitude(storeLatitude);
			}
			// The remaining scalar keys keep the same pattern. Key order has no effect on the
			// result because each key writes a distinct field.
			if (!objo.isNull("ordertime")) {
				String ordertime = objo.getString("ordertime");
				ob.setOrdertime(ordertime);
			}
			if (!objo.isNull("paymoney")) {
				String paymoney = objo.getString("paymoney");
				ob.setPaymoney(paymoney);
			}
			if (!objo.isNull("expresscost")) {
				String expresscost = objo.getString("expresscost");
				ob.setExpresscost(expresscost);
			}
			if (!objo.isNull("invoicehead")) {
				String invoicehead = objo.getString("invoicehead");
				ob.setInvoicehead(invoicehead);
			}
			if (!objo.isNull("userId")) {
				String userId = objo.getString("userId");
				ob.setUserId(userId);
			}
			if (!objo.isNull("paytype")) {
				String paytype = objo.getString("paytype");
				ob.setPaytype(paytype);
			}
			if (!objo.isNull("discountfee")) {
				String discountfee = objo.getString("discountfee");
				ob.setDiscountfee(discountfee);
			}
			if (!objo.isNull("longitude")) {
				String longitude = objo.getString("longitude");
				ob.setLongitude(longitude);
			}
			if (!objo.isNull("paymentName")) {
				String paymentName = objo.getString("paymentName");
				ob.setPaymentName(paymentName);
			}
			if (!objo.isNull("tradeStatus")) {
				String tradeStatus = objo.getString("tradeStatus");
				ob.setTradeStatus(tradeStatus);
			}
			if (!objo.isNull("consigneeName")) {
				String consigneeName = objo.getString("consigneeName");
				ob.setConsigneeName(consigneeName);
			}
			if (!objo.isNull("confirmtime")) {
				String confirmtime = objo.getString("confirmtime");
				ob.setConfirmtime(confirmtime);
			}
			if (!objo.isNull("couponMoney")) {
				String couponMoney = objo.getString("couponMoney");
				ob.setCouponMoney(couponMoney);
			}
			if (!objo.isNull("sendUserCode")) {
				String sendUserCode = objo.getString("sendUserCode");
				ob.setSendUserCode(sendUserCode);
			}
			if (!objo.isNull("costcreditsMoney")) {
				String costcreditsMoney = objo.getString("costcreditsMoney");
				ob.setCostcreditsMoney(costcreditsMoney);
			}
			if (!objo.isNull("paytypeName")) {
				String paytypeName = objo.getString("paytypeName");
				ob.setPaytypeName(paytypeName);
			}
			if (!objo.isNull("deliveryEmpCode")) {
				String deliveryEmpCode = objo.getString("deliveryEmpCode");
				ob.setDeliveryEmpCode(deliveryEmpCode);
			}
			if (!objo.isNull("operating")) {
				String operating = objo.getString("operating");
				ob.setOperating(operating);
			}
			if (!objo.isNull("latitude")) {
				String latitude = objo.getString("latitude");
				ob.setLatitude(latitude);
			}
			if (!objo.isNull("storeId")) {
				String storeId = objo.getString("storeId");
				ob.setStoreId(storeId);
			}
			// "freighttype" is stored as the freight type name, separate from the freighttypeValue
			// id above.
			if (!objo.isNull("freighttype")) {
				String freighttype = objo.getString("freighttype");
				ob.setFreightTypeName(freighttype);
			}
			if (!objo.isNull("storeCode")) {
				String storeCode = objo.getString("storeCode");
				ob.setStoreCode(storeCode);
			}
			if (!objo.isNull("closeReason")) {
				String closeReason = objo.getString("closeReason");
				ob.setCloseReason(closeReason);
			}
			if (!objo.isNull("sendUserPic")) {
				String sendUserPic = objo.getString("sendUserPic");
				ob.setSendUserPic(sendUserPic);
			}
			// Builds the line items. A non-null key that does not hold an array makes getJSONArray
			// throw.
			if (!objo.isNull("detailMapList")) {
				JSONArray detailMapListj = objo
						.getJSONArray("detailMapList");
				// Sized from the JSON array length so index j maps one to one. With 3 JSON items
				// the bean gets a length-3 array.
				DrugBean[] drugArray = new DrugBean[detailMapListj.length()];
				for (int j = 0; j < detailMapListj.length(); j++) {
					JSONObject drugs = detailMapListj.getJSONObject(j);
					DrugBean drug = new DrugBean();
					// Unlike the order keys, item keys get no isNull check. Every item must carry
					// goodsId, goodsPic, goodsAmount and goodsName, or getString/getInt throws and
					// the whole parse fails.
					drug.setGoodid(drugs.getString("goodsId"));
					drug.setPicture(drugs.getString("goodsPic"));
					// goodsAmount goes through getInt, so a non-numeric amount throws instead of
					// being stored as text.
					drug.setBuycount(drugs.getInt("goodsAmount"));
					drug.setGoods_name(drugs.getString("goodsName"));
					// The array has already been allocated, so each slot is filled in place. A
					// thrown exception leaves no bean behind.
					drugArray[j] = drug;
				}
				// Set only after every item parsed, so the bean never holds a half-filled array.
				ob.setDetailMapList(drugArray);
			}
			if (!objo.isNull("ccmoney")) {
				String ccmoney = objo.getString("ccmoney");
				ob.setCcmoney(ccmoney);
			}
			if (!objo.isNull("sendUserName")) {
				String sendUserName = objo
						.getString("sendUserName");
				ob.setSendUserName(sendUserName);
			}
			if (!objo.isNull("sendUserID")) {
				String sendUserID = objo
						.getString("sendUserID");
				ob.setSendUserID(sendUserID);
			}
			if (!objo.isNull("consigneeTel")) {
				String consigneeTel = objo
						.getString("consigneeTel");
				ob.setConsigneeTel(consigneeTel);
			}
			if (!objo.isNull("paytime")) {
				String paytime = objo.getString("paytime");
				ob.setPaytime(paytime);
			}
			if (!objo.isNull("employeeName")) {
				String employeeName = objo
						.getString("employeeName");
				ob.setEmployeeName(employeeName);
			}
			// The order id arrives under "id" and is stored as orderId.
			if (!objo.isNull("id")) {
				String id = objo.getString("id");
				ob.setOrderId(id);
			}
			if (!objo.isNull("harvestAddressId")) {
				String harvestAddressId = objo
						.getString("harvestAddressId");
				ob.setHarvestAddressId(harvestAddressId);
			}
			if (!objo.isNull("storeLongitude")) {
				String storeLongitude = objo
						.getString("storeLongitude");
				ob.setStoreLongitude(storeLongitude);
			}
			if (!objo.isNull("coupon")) {
				String coupon = objo.getString("coupon");
				ob.setCoupon(coupon);
			}
			if (!objo.isNull("costcredits")) {
				String costcredits = objo.getString("costcredits");
				ob.setCostcredits(costcredits);
			}
			if (!objo.isNull("houseNumber")) {
				String houseNumber = objo.getString("houseNumber");
				ob.setHouseNumber(houseNumber);
			}
			if (!objo.isNull("storeName")) {
				String storeName = objo.getString("storeName");
				ob.setStoreName(storeName);
			}
			if (!objo.isNull("payment")) {
				String payment = objo.getString("payment");
				ob.setPayment(payment);
			}
			if (!objo.isNull("storeAddress")) {
				String storeAddress = objo
						.getString("storeAddress");
				ob.setStoreAddress(storeAddress);
			}
			if (!objo.isNull("employeeheadPictures")) {
				String employeeheadPictures = objo
						.getString("employeeheadPictures");
				ob.setEmployeeheadPictures(employeeheadPictures);
			}
			if (!objo.isNull("consigneeDetailedAddress")) {
				String consigneeDetailedAddress = objo
						.getString("consigneeDetailedAddress");
				ob.setConsigneeDetailedAddress(consigneeDetailedAddress);
			}
			if (!objo.isNull("storeLog")) {
				String storeLog = objo.getString("storeLog");
				ob.setStoreLog(storeLog);
			}
			if (!objo.isNull("goodscost")) {
				String goodscost = objo.getString("goodscost");
				ob.setGoodscost(goodscost);
			}
			if (!objo.isNull("sendUserPhone")) {
				String sendUserPhone = objo
						.getString("sendUserPhone");
				ob.setSendUserPhone(sendUserPhone);
			}
			// Added only after all keys are read. A throw for this element also drops the beans
			// built so far, since the list is not returned.
			oblist.add(ob);
		}
		// Returns a new mutable ArrayList typed as List.
		return oblist;
	}

	/**
	 * Parses a single order object. It reads the same keys as the array overload and also the
	 * remark from "buyermemo", the support names from "orderSupportList" and each item's "price".
	 * As with the array overload, a missing or null key leaves its field unset, while a present
	 * value of the wrong type throws JSONException.
	 */
	public static OrderBean jsonResolve(JSONObject objo) throws JSONException {
		OrderBean ob = new OrderBean();

		// Same presence rule as the list parser: isNull covers both a missing key and JSON null.
		if (!objo.isNull("freightParty")) {
			String freightParty = objo.getString("freightParty");
			ob.setFreightParty(freightParty);
		}
		if (!objo.isNull("freightStatus")) {
			// getInt throws if the value is not numeric. When the key is missing the field stays
			// 0.
			int freightStatus = objo.getInt("freightStatus");
			ob.setFreightStatus(freightStatus);
		}
		if (!objo.isNull("delivererName")) {
			String delivererName = objo
					.getString("delivererName");
			ob.setDelivererName(delivererName);
		}
		if (!objo.isNull("delivererPhone")) {
			String delivererPhone = objo
					.getString("delivererPhone");
			ob.setDelivererPhone(delivererPhone);
		}
		// "freighttypeValue" feeds freighttypeId, matching the array overload.
		if (!objo.isNull("freighttypeValue")) {
			String freighttypeValue = objo
					.getString("freighttypeValue");
			ob.setFreighttypeId(freighttypeValue);
		}
		if (!objo.isNull("orderCode")) {
			String orderCode = objo.getString("orderCode");
			ob.setOrderCode(orderCode);
		}
		if (!objo.isNull("orderType")) {
			String orderType = objo.getString("orderType");
			ob.setOrderType(orderType);
		}
		if (!objo.isNull("employeeUserId")) {
			String employeeUserId = objo
					.getString("employeeUserId");
			ob.setEmployeeUserId(employeeUserId);
		}
		if (!objo.isNull("tradeStatusName")) {
			String tradeStatusName = objo
					.getString("tradeStatusName");
			ob.setTradeStatusName(tradeStatusName);
		}
		// Only this overload maps "buyermemo" into the remark field.
		if (!objo.isNull("buyermemo")) {
			String remark = objo.getString("buyermemo");
			ob.setRemark(remark);
		}
		if (!objo.isNull("storeLatitude")) {
			String storeLatitude = objo
					.getString("storeLatitude");
			ob.setStoreLatitude(storeLatitude);
		}
		if (!objo.isNull("storeLatitude")) {
			String storeLatitude = objo
					.getString("storeLatitude");
			ob.setStoreLatitude(storeLatitude);
		}
		if (!objo.isNull("ordertime")) {
			String ordertime = objo.getString("ordertime");
			ob.setOrdertime(ordertime);
		}
		if (!objo.isNull("paymoney")) {
			String paymoney = objo.getString("paymoney");
			ob.setPaymoney(paymoney);
		}
		if (!objo.isNull("expresscost")) {
			String expresscost = objo.getString("expresscost");
			ob.setExpresscost(expresscost);
		}
		if (!objo.isNull("invoicehead")) {
			String invoicehead = objo.getString("invoicehead");
			ob.setInvoicehead(invoicehead);
		}
		if (!objo.isNull("userId")) {
			String userId = objo.getString("userId");
			ob.setUserId(userId);
		}
		if (!objo.isNull("paytype")) {
			String paytype = objo.getString("paytype");
			ob.setPaytype(paytype);
		}
		if (!objo.isNull("discountfee")) {
			String discountfee = objo.getString("discountfee");
			ob.setDiscountfee(discountfee);
		}
		if (!objo.isNull("longitude")) {
			String longitude = objo.getString("longitude");
			ob.setLongitude(longitude);
		}
		if (!objo.isNull("paymentName")) {
			String paymentName = objo.getString("paymentName");
			ob.setPaymentName(paymentName);
		}
		if (!objo.isNull("tradeStatus")) {
			String tradeStatus = objo.getString("tradeStatus");
			ob.setTradeStatus(tradeStatus);
		}
		if (!objo.isNull("consigneeName")) {
			String consigneeName = objo.getString("consigneeName");
			ob.setConsigneeName(consigneeName);
		}
		if (!objo.isNull("confirmtime")) {
			String confirmtime = objo.getString("confirmtime");
			ob.setConfirmtime(confirmtime);
		}
		if (!objo.isNull("couponMoney")) {
			String couponMoney = objo.getString("couponMoney");
			ob.setCouponMoney(couponMoney);
		}
		if (!objo.isNull("sendUserCode")) {
			String sendUserCode = objo.getString("sendUserCode");
			ob.setSendUserCode(sendUserCode);
		}
		if (!objo.isNull("costcreditsMoney")) {
			String costcreditsMoney = objo.getString("costcreditsMoney");
			ob.setCostcreditsMoney(costcreditsMoney);
		}
		if (!objo.isNull("paytypeName")) {
			String paytypeName = objo.getString("paytypeName");
			ob.setPaytypeName(paytypeName);
		}
		if (!objo.isNull("deliveryEmpCode")) {
			String deliveryEmpCode = objo.getString("deliveryEmpCode");
			ob.setDeliveryEmpCode(deliveryEmpCode);
		}
		if (!objo.isNull("operating")) {
			String operating = objo.getString("operating");
			ob.setOperating(operating);
		}
		if (!objo.isNull("latitude")) {
			String latitude = objo.getString("latitude");
			ob.setLatitude(latitude);
		}
		if (!objo.isNull("storeId")) {
			String storeId = objo.getString("storeId");
			ob.setStoreId(storeId);
		}
		if (!objo.isNull("houseNumber")) {
			String houseNumber = objo.getString("houseNumber");
			ob.setHouseNumber(houseNumber);
		}
		// "freighttype" becomes freightTypeName, as in the array parser.
		if (!objo.isNull("freighttype")) {
			String freighttype = objo.getString("freighttype");
			ob.setFreightTypeName(freighttype);
		}
		if (!objo.isNull("storeCode")) {
			String storeCode = objo.getString("storeCode");
			ob.setStoreCode(storeCode);
		}
		if (!objo.isNull("closeReason")) {
			String closeReason = objo.getString("closeReason");
			ob.setCloseReason(closeReason);
		}
		if (!objo.isNull("sendUserPic")) {
			String sendUserPic = objo.getString("sendUserPic");
			ob.setSendUserPic(sendUserPic);
		}
		// Line items as in the array overload. A value that is present but is not an array makes
		// getJSONArray throw.
		if (!objo.isNull("detailMapList")) {
			JSONArray detailMapListj = objo
					.getJSONArray("detailMapList");
			// One slot per JSON item. An empty JSON array yields a zero-length array, not null.
			DrugBean[] drugArray = new DrugBean[detailMapListj.length()];
			for (int j = 0; j < detailMapListj.length(); j++) {
				JSONObject drugs = detailMapListj.getJSONObject(j);
				DrugBean drug = new DrugBean();
				// None of the item keys is checked with isNull, so a missing goodsId, goodsPic,
				// goodsAmount, goodsName or price aborts the whole call.
				drug.setGoodid(drugs.getString("goodsId"));
				drug.setPicture(drugs.getString("goodsPic"));
				// goodsAmount is read with getInt. A value that cannot be read as a number throws.
				drug.setBuycount(drugs.getInt("goodsAmount"));
				drug.setGoods_name(drugs.getString("goodsName"));
				// Extra compared with the array overload: each item's price is also read, as a
				// string, and it is required.
				drug.setPrice(drugs.getString("price"));
				drugArray[j] = drug;
			}
			// Stored only after the loop finishes, so a failing item leaves detailMapList unset on
			// a bean that is never returned anyway.
			ob.setDetailMapList(drugArray);
		}
		if (!objo.isNull("ccmoney")) {
			String ccmoney = objo.getString("ccmoney");
			ob.setCcmoney(ccmoney);
		}
		if (!objo.isNull("sendUserName")) {
			String sendUserName = objo
					.getString("sendUserName");
			ob.setSendUserName(sendUserName);
		}
		if (!objo.isNull("sendUserID")) {
			String sendUserID = objo.getString("sendUserID");
			ob.setSendUserID(sendUserID);
		}
		if (!objo.isNull("consigneeTel")) {
			String consigneeTel = objo.getString("consigneeTel");
			ob.setConsigneeTel(consigneeTel);
		}
		if (!objo.isNull("paytime")) {
			String paytime = objo.getString("paytime");
			ob.setPaytime(paytime);
		}
		if (!objo.isNull("employeeName")) {
			String employeeName = objo.getString("employeeName");
			ob.setEmployeeName(employeeName);
		}
		// Order id again comes from "id".
		if (!objo.isNull("id")) {
			String id = objo.getString("id");
			ob.setOrderId(id);
		}
		if (!objo.isNull("harvestAddressId")) {
			String harvestAddressId = objo
					.getString("harvestAddressId");
			ob.setHarvestAddressId(harvestAddressId);
		}
		if (!objo.isNull("storeLongitude")) {
			String storeLongitude = objo
					.getString("storeLongitude");
			ob.setStoreLongitude(storeLongitude);
		}
		if (!objo.isNull("coupon")) {
			String coupon = objo.getString("coupon");
			ob.setCoupon(coupon);
		}
		
		// Join the display names of all support entries with "|"
		if (!objo.isNull("orderSupportList")) {
			// A present value that is not an array throws here. An empty array leaves
			// visiting_service untouched, so it stays null.
			JSONArray orderSupport = objo.getJSONArray("orderSupportList");
			for (int i = 0; i < orderSupport.length(); i++) {
				// Every entry must be an object with a "disPlayname" key, or
				// getJSONObject/getString throws.
				JSONObject jo = orderSupport.getJSONObject(i);
				// A separator is added only when a non-empty name is already stored. For ["A","B"]
				// the steps give "A" then "A|B". For ["","B"] the first step stores "", and the
				// second sees it as empty and stores "B", so no leading "|" appears.
				if(ob.getVisiting_service() != null && !ob.getVisiting_service().equals("")){
					// Appends through the setter on each entry, so n non-empty names give n-1
					// separators.
					ob.setVisiting_service(ob.getVisiting_service()+"|"+jo.getString("disPlayname"));
				}else{
					// First name, or a name after only empty ones, replaces the stored value with
					// no separator.
					ob.setVisiting_service(jo.getString("disPlayname"));
				}
			}
		}
		
		// The remaining keys follow the usual pattern. Placing them after the support block
		// changes nothing, since none of them writes visiting_service.
		if (!objo.isNull("costcredits")) {
			String costcredits = objo.getString("costcredits");
			ob.setCostcredits(costcredits);
		}
		if (!objo.isNull("storeName")) {
			String storeName = objo.getString("storeName");
			ob.setStoreName(storeName);
		}
		if (!objo.isNull("payment")) {
			String payment = objo.getString("payment");
			ob.setPayment(payment);
		}
		if (!objo.isNull("storeAddress")) {
			String storeAddress = objo
					.getString("storeAddress");
			ob.setStoreAddress(storeAddress);
		}
		if (!objo.isNull("employeeheadPictures")) {
			String employeeheadPictures = objo
					.getString("employeeheadPictures");
			ob.setEmployeeheadPictures(employeeheadPictures);
		}
		if (!objo.isNull("consigneeDetailedAddress")) {
			String consigneeDetailedAddress = objo
					.getString("consigneeDetailedAddress");
			ob.setConsigneeDetailedAddress(consigneeDetailedAddress);
		}
		if (!objo.isNull("storeLog")) {
			String storeLog = objo.getString("storeLog");
			ob.setStoreLog(storeLog);
		}
		if (!objo.isNull("goodscost")) {
			String goodscost = objo.getString("goodscost");
			ob.setGoodscost(goodscost);
		}
		if (!objo.isNull("sendUserPhone")) {
			String sendUserPhone = objo
					.getString("sendUserPhone");
			ob.setSendUserPhone(sendUserPhone);
		}

		// Returns the filled bean. Fields whose keys were missing or null keep their defaults of
		// null or 0.
		return ob;
	}
}
