/*
 * Holds one product record as a Serializable set of mostly String fields with plain getters and
 * setters, and builds such records from server JSON. jsonResolve(JSONArray) walks the array and
 * hands each element to jsonResolve(JSONObject). That method starts from the empty constructor and
 * copies only the keys that are present, so absent keys leave fields at null, 0 or false. Several
 * JSON keys can feed the same field, and because the checks run in a fixed order the later key
 * usually wins. Fields such as buycount, deleteUrl, hasEvaluation and discountFee are never read
 * from JSON and change only through their setters.
 */
package com.brivalio.brivalio2c.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are package-private, so classes in the same package can read and write them directly
 * without going through the accessors.
 */
public class DrugBean implements Serializable {
	/**
	 * Kept at 1 so that serialized instances still read back; changing it makes older serialized
	 * data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Filled from any of the keys goodid, goodsId or goodsid; when several are present, goodsid
	 * wins, then goodsId.
	 */
	String goodid;

	// 商品ID
	String goods_name;
	// 商品名
	String platformGoodsCode;
	// 编码
	String price;
	// 价格
	String picture;
	// 图片的url
	String sellPoint;
	// 卖点
	String stand;
	// 规格
	String manufacturingEnterprise;
	// 生产厂家

	String storeDistance;
	// 距离

	String approval_number;
	// 批准文号
	String instructions;
	// 说明书
	long store;
	// 门店库存
	String saleMount;
	// 销量
	String stostoreName;
	// 门店名称
	String commen_name;
	// 通用名称
	String introduce;
	// 商品介绍
	String advertising;
	// 广告语
	String discountFee;
	// 活动价格
	String specification;
	// 规格

	String is_drug;
	// 是否是药品
	String drug_type;
	// 药品类型
	String ephedrine_type;
	// 含麻类型

	String mercode;
	// 商家编号
	String barcode;
	// 国际条码
	String indications;
	// 适应症／功能主治
	String[] pictures;
	// 商品图片
	String stocommentScore;
	// 门店评分

	String stopictures;
	// 门店logo
	String stodeliverSpeed;
	// 送货速度

	String chemical_name;

	/**
	 * Read as text from "storeId"; the store's name is kept apart in stostoreName.
	 */
	String storeId;
	// 门店ID
	String english_name;
	// 商品英文名

	String endTime;
	// 有效时间至
	String startTime;
	// 有效时间起
	String freightStr;
	// 配送
	String productId;
	// 商品ID
	
	int buycount;// 购物车数量/收藏数量

	/**
	 * deleteUrl and deleteAllUrl are never filled by jsonResolve and stay null until a setter is
	 * called.
	 */
	String deleteUrl;
	String deleteAllUrl;

	/**
	 * Defaults to false; unlike hasCollect, no JSON key sets it.
	 */
	boolean hasEvaluation;
	// 是否已评价

	String employeeUserId;
	// 导购员id

	String employeeUserName;
	// 导购员用户名

	String goodsPayMoney;

	/**
	 * goodsPayMoney, goodsCost, totalAmount and goodsDiscountMoney are set only through setters;
	 * jsonResolve reads none of them.
	 */
	String goodsCost;

	String totalAmount;

	String goodsDiscountMoney;
	// 能否定价爆款

	String fixPirce;
	// 定价爆款价格

	String shopcartotalAmount;
	// 购物车商品数量

	boolean hasCollect;
	// 是否已收藏

	ArrayList<EvaluationBean> goodsEvaluation;
	// 商品评论

	String message;
	// 退货返回值错误信息

	String goodsAmount;// 购物车总价
	/**
	 * Comes from the top-level "goodsShopCarAmount" key, while shopcartotalAmount comes from
	 * "totalCount" inside the nested "shopcartotalAmount" object; the two are filled
	 * independently.
	 */
	String goodsShopCarAmount;// 购物车商品数量

	/**
	 * When "functional" is present, the parser copies the same text into sellPoint as well.
	 */
	String functional;// 商品功能
	/**
	 * Starts false on both constructor paths and no JSON key sets it, so only setIschecked changes
	 * it.
	 */
	boolean ischecked = false;
	// 购物车选中状态

	String platform_goods_code;

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	/**
	 * The parser copies the "goods_standard" value both here and into stand, so the two match
	 * after parsing unless a setter later changes one.
	 */
	String goods_standard;
	String brandname;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getFreightStr() {
		return freightStr;
	}

	public void setFreightStr(String freightStr) {
		this.freightStr = freightStr;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSaleMount() {
		return saleMount;
	}

	public void setSaleMount(String saleMount) {
		this.saleMount = saleMount;
	}

	public String getStoreDistance() {
		return storeDistance;
	}

	public String getGoodsShopCarAmount() {
		return goodsShopCarAmount;
	}

	public void setGoodsShopCarAmount(String goodsShopCarAmount) {
		this.goodsShopCarAmount = goodsShopCarAmount;
	}

	public String getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public void setStoreDistance(String storeDistance) {
		this.storeDistance = storeDistance;
	}

	public String getIs_drug() {
		return is_drug;
	}

	public void setIs_drug(String is_drug) {
		this.is_drug = is_drug;
	}

	public String getFunctional() {
		return functional;
	}

	public void setFunctional(String functional) {
		this.functional = functional;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public String getDrug_type() {
		return drug_type;
	}

	public void setDrug_type(String drug_type) {
		this.drug_type = drug_type;
	}

	public String getEphedrine_type() {
		return ephedrine_type;
	}

	public void setEphedrine_type(String ephedrine_type) {
		this.ephedrine_type = ephedrine_type;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getDiscountFee() {
		return discountFee;
	}

	public void setDiscountFee(String discountFee) {
		this.discountFee = discountFee;
	}

	public String getApproval_number() {
		return approval_number;
	}

	public void setApproval_number(String approval_number) {
		this.approval_number = approval_number;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	/**
	 * Filled from "store" or "stock"; "stock" is read later and wins when both are present, and
	 * the value stays 0 when neither is.
	 */
	public long getStore() {
		return store;
	}

	public void setStore(long store) {
		this.store = store;
	}

	public String getStostoreName() {
		return stostoreName;
	}

	public void setStostoreName(String stostoreName) {
		this.stostoreName = stostoreName;
	}

	public String getCommen_name() {
		return commen_name;
	}

	public void setCommen_name(String commen_name) {
		this.commen_name = commen_name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getAdvertising() {
		return advertising;
	}

	public void setAdvertising(String advertising) {
		this.advertising = advertising;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getIndications() {
		return indications;
	}

	public void setIndications(String indications) {
		this.indications = indications;
	}

	/**
	 * Returns the array itself, so changes made by the caller show up in this bean. It may be
	 * null, or a one-element array holding null when the JSON gave an empty list.
	 */
	public String[] getPictures() {
		return pictures;
	}

	public void setPictures(String[] pictures) {
		this.pictures = pictures;
	}

	public String getStocommentScore() {
		return stocommentScore;
	}

	public void setStocommentScore(String stocommentScore) {
		this.stocommentScore = stocommentScore;
	}

	public String getStopictures() {
		return stopictures;
	}

	public void setStopictures(String stopictures) {
		this.stopictures = stopictures;
	}

	public String getStodeliverSpeed() {
		return stodeliverSpeed;
	}

	public void setStodeliverSpeed(String stodeliverSpeed) {
		this.stodeliverSpeed = stodeliverSpeed;
	}

	public String getChemical_name() {
		return chemical_name;
	}

	public void setChemical_name(String chemical_name) {
		this.chemical_name = chemical_name;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getEnglish_name() {
		return english_name;
	}

	public void setEnglish_name(String english_name) {
		this.english_name = english_name;
	}

	public String getMercode() {
		return mercode;
	}

	public void setMercode(String mercode) {
		this.mercode = mercode;
	}

	public String getEmployeeUserId() {
		return employeeUserId;
	}

	public void setEmployeeUserId(String employeeUserId) {
		this.employeeUserId = employeeUserId;
	}

	public String getEmployeeUserName() {
		return employeeUserName;
	}

	public void setEmployeeUserName(String employeeUserName) {
		this.employeeUserName = employeeUserName;
	}

	public boolean isHasEvaluation() {
		return hasEvaluation;
	}

	public void setHasEvaluation(boolean hasEvaluation) {
		this.hasEvaluation = hasEvaluation;
	}

	public String getDeleteUrl() {
		return deleteUrl;
	}

	public void setDeleteUrl(String deleteUrl) {
		this.deleteUrl = deleteUrl;
	}

	public String getDeleteAllUrl() {
		return deleteAllUrl;
	}

	public void setDeleteAllUrl(String deleteAllUrl) {
		this.deleteAllUrl = deleteAllUrl;
	}

	public int getBuycount() {
		return buycount;
	}

	public void setBuycount(int buycount) {
		this.buycount = buycount;
	}

	/**
	 * Filled only when "bigPictures" arrives as a JSON array; an empty array gives a one-element
	 * array holding null.
	 */
	String[] bigPictures;

	public String[] getBigPictures() {
		return bigPictures;
	}

	public void setBigPictures(String[] bigPictures) {
		this.bigPictures = bigPictures;
	}

	/**
	 * Sets only these eight fields; every other field keeps its default of null, 0 or false. The
	 * spec string goes into stand, not goods_standard.
	 */
	public DrugBean(String goodid, String goods_name, String platformGoodsCode,
			String price, String picture, String sellPoint, String stand,
			String manufacturingEnterprise) {
		super();
		this.goodid = goodid;
		this.goods_name = goods_name;
		this.platformGoodsCode = platformGoodsCode;
		this.price = price;
		this.picture = picture;
		this.sellPoint = sellPoint;
		this.stand = stand;
		this.manufacturingEnterprise = manufacturingEnterprise;
	}

	/**
	 * Used by jsonResolve, which then fills fields one key at a time.
	 */
	public DrugBean() {
		super();

	}

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}

	/**
	 * Static, so it returns the serialization constant 1 without an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getPlatformGoodsCode() {
		return platformGoodsCode;
	}

	public void setPlatformGoodsCode(String platformGoodsCode) {
		this.platformGoodsCode = platformGoodsCode;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getSellPoint() {
		return sellPoint;
	}

	public void setSellPoint(String sellPoint) {
		this.sellPoint = sellPoint;
	}

	public String getStand() {
		return stand;
	}

	public void setStand(String stand) {
		this.stand = stand;
	}

	public String getManufacturingEnterprise() {
		return manufacturingEnterprise;
	}

	public void setManufacturingEnterprise(String manufacturingEnterprise) {
		this.manufacturingEnterprise = manufacturingEnterprise;
	}

	public ArrayList<EvaluationBean> getGoodsEvaluation() {
		return goodsEvaluation;
	}

	public void setGoodsEvaluation(ArrayList<EvaluationBean> goodsEvaluation) {
		this.goodsEvaluation = goodsEvaluation;
	}

	public boolean isHasCollect() {
		return hasCollect;
	}

	public void setHasCollect(boolean hasCollect) {
		this.hasCollect = hasCollect;
	}

	public String getShopcartotalAmount() {
		return shopcartotalAmount;
	}

	public void setShopcartotalAmount(String shopcartotalAmount) {
		this.shopcartotalAmount = shopcartotalAmount;
	}

	public String getFixPirce() {
		return fixPirce;
	}

	public void setFixPirce(String fixPirce) {
		this.fixPirce = fixPirce;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getGoodsPayMoney() {
		return goodsPayMoney;
	}

	public void setGoodsPayMoney(String goodsPayMoney) {
		this.goodsPayMoney = goodsPayMoney;
	}

	public String getGoodsCost() {
		return goodsCost;
	}

	public void setGoodsCost(String goodsCost) {
		this.goodsCost = goodsCost;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getGoodsDiscountMoney() {
		return goodsDiscountMoney;
	}

	public void setGoodsDiscountMoney(String goodsDiscountMoney) {
		this.goodsDiscountMoney = goodsDiscountMoney;
	}

	public String getGoods_standard() {
		return goods_standard;
	}

	public void setGoods_standard(String goods_standard) {
		this.goods_standard = goods_standard;
	}

	public String getPlatform_goods_code() {
		return platform_goods_code;
	}

	public void setPlatform_goods_code(String platform_goods_code) {
		this.platform_goods_code = platform_goods_code;
	}

	/**
	 * Returns a new list in the same order as the array, and an empty list for an empty array. Any
	 * element that is not an object, or that fails to parse, throws JSONException out of the whole
	 * call, so no partial list is returned.
	 */
	public static List<DrugBean> jsonResolve(JSONArray ja)
			throws JSONException {
		ArrayList<DrugBean> goodslist = new ArrayList<DrugBean>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject goodso = ja.getJSONObject(i);
			DrugBean goods = jsonResolve(goodso);
			goodslist.add(goods);
		}
		return goodslist;
	}

	/**
	 * Builds one bean from one JSON object. Each key is tested with has() before it is read, so
	 * missing keys are skipped, but a key that is present with the wrong type throws
	 * JSONException. Order matters: for example, smallPic, a string "picture" and main_picture all
	 * write picture, and main_picture, read last, wins.
	 */
	public static DrugBean jsonResolve(JSONObject goodso)
			throws JSONException {
		DrugBean goods=new DrugBean();
		// org.json's getBoolean accepts a JSON boolean or the strings "true"/"false" in any case;
		// anything else throws.
		if (goodso.has("hasCollect")) {
			boolean hasCollect = goodso.getBoolean("hasCollect");
			goods.setHasCollect(hasCollect);
		}
		// The nested object must contain both totalCount and goodsAmount, or getString throws and
		// the whole parse fails.
		if (goodso.has("shopcartotalAmount")) {
			JSONObject shopcartotalAmount = goodso
					.getJSONObject("shopcartotalAmount");
			String totalCount = shopcartotalAmount.getString("totalCount");
			String goodsAmount = shopcartotalAmount.getString("goodsAmount");
			goods.setShopcartotalAmount(totalCount);
			goods.setGoodsAmount(goodsAmount);
		}
		if (goodso.has("mercode")) {
			String mercode = goodso.getString("mercode");
			goods.setMercode(mercode);
		}
		// The JSON keys start_send_time and end_send_time map onto startTime and endTime.
		if (goodso.has("start_send_time")) {
			String start_send_time = goodso.getString("start_send_time");
			goods.setStartTime(start_send_time);
		}
		if (goodso.has("end_send_time")) {
			String end_send_time = goodso.getString("end_send_time");
			goods.setEndTime(end_send_time);
		}
		if (goodso.has("freightStr")) {
			String freightStr = goodso.getString("freightStr");
			goods.setFreightStr(freightStr);
		}
		if (goodso.has("approval_number")) {
			String approval_number = goodso.getString("approval_number");
			goods.setApproval_number(approval_number);
		}
		// This value is overwritten if "picture" is a plain string or if "main_picture" is
		// present.
		if (goodso.has("smallPic")) {
			String smallPic = goodso.getString("smallPic");
			goods.setPicture(smallPic);
		}
		if (goodso.has("saleMount")) {
			String saleMount = goodso.getString("saleMount");
			goods.setSaleMount(saleMount);
		}

		if (goodso.has("is_drug")) {
			String is_drug = goodso.getString("is_drug");
			goods.setIs_drug(is_drug);
		}
		if (goodso.has("ephedrine_type")) {
			String ephedrine_type = goodso.getString("ephedrine_type");
			goods.setEphedrine_type(ephedrine_type);
		}
		if (goodso.has("specification")) {
			String specification = goodso.getString("specification");
			goods.setSpecification(specification);
		}
		if (goodso.has("instructions")) {
			String instructions = goodso.getString("instructions");
			goods.setInstructions(instructions);
		}
		if (goodso.has("employeeUserId")) {
			String employeeUserId = goodso.getString("employeeUserId");
			goods.setEmployeeUserId(employeeUserId);
		}
		if (goodso.has("employeeUserName")) {
			String employeeUserName = goodso.getString("employeeUserName");
			goods.setEmployeeUserName(employeeUserName);
		}
		if (goodso.has("stostoreName")) {
			String stostoreName = goodso.getString("stostoreName");
			goods.setStostoreName(stostoreName);
		}

		// "picture" can be either a list or a single URL, told apart by whether its text contains
		// '['. Examples: ["a.jpg","b.jpg"] gives pictures {"a.jpg","b.jpg"} and leaves picture
		// alone; [] gives pictures {null}; "c.jpg" sets picture and leaves pictures alone.
		if (goodso.has("picture")) {
			String picture = goodso.getString("picture");

			if (picture.contains("[")) {
				JSONArray pictures = goodso.getJSONArray("picture");
				if (pictures.length() != 0) {
					String[] picturess = new String[pictures.length()];
					for (int j = 0; j < picturess.length; j++) {
						picturess[j] = pictures.getString(j);
					}
					goods.setPictures(picturess);
				} else {
					// A length-1 array holding null rather than an empty array, so pictures[0]
					// never throws ArrayIndexOutOfBoundsException; readers still have to check
					// that element for null.
					String[] picturess = new String[1];
					picturess[0] = null;
					goods.setPictures(picturess);
				}
			} else {
				goods.setPicture(picture);

			}
		}
		// Same list-or-single test as for "picture"; a list goes into bigPictures.
		if (goodso.has("bigPictures")) {
			String picture = goodso.getString("bigPictures");

			if (picture.contains("[")) {
				JSONArray pictures = goodso.getJSONArray("bigPictures");
				if (pictures.length() != 0) {
					String[] picturess = new String[pictures.length()];
					for (int j = 0; j < picturess.length; j++) {
						picturess[j] = pictures.getString(j);
					}
					goods.setBigPictures(picturess);
				} else {
					String[] picturess = new String[1];
					picturess[0] = null;
					goods.setBigPictures(picturess);
				}
			} else {
				goods.setPicture(picture);

			}
		}
		if (goodso.has("commen_name")) {
			String commen_name = goodso.getString("commen_name");
			goods.setCommen_name(commen_name);
		}
		if (goodso.has("introduce")) {
			String introduce = goodso.getString("introduce");
			goods.setIntroduce(introduce);
		}
		if (goodso.has("advertising")) {
			String advertising = goodso.getString("advertising");
			goods.setAdvertising(advertising);
		}
		// Each element must be an object with content, userName, createdon and score, all read as
		// text; a missing key throws. An empty JSON array yields an empty list, not null.
		if (goodso.has("goodsEvaluation")) {
			JSONArray goodsEvaluation = goodso.getJSONArray("goodsEvaluation");
			ArrayList<EvaluationBean> evaluationlist = new ArrayList<EvaluationBean>();
			for (int n = 0; n < goodsEvaluation.length(); n++) {
				String content = goodsEvaluation.getJSONObject(n).getString(
						"content");
				String userName = goodsEvaluation.getJSONObject(n).getString(
						"userName");
				String createdon = goodsEvaluation.getJSONObject(n).getString(
						"createdon");
				String score = goodsEvaluation.getJSONObject(n).getString(
						"score");
				// The constructor takes score second, so the arguments are in a different order
				// from the reads above.
				EvaluationBean evaluation = new EvaluationBean(content, score,
						userName, createdon);
				evaluationlist.add(evaluation);
			}
			goods.setGoodsEvaluation(evaluationlist);

		}
		if (goodso.has("barcode")) {
			String barcode = goodso.getString("barcode");
			goods.setBarcode(barcode);
		}
		if (goodso.has("indications")) {
			String indications = goodso.getString("indications");
			goods.setIndications(indications);
		}
		if (goodso.has("stocommentScore")) {
			String stocommentScore = goodso.getString("stocommentScore");
			goods.setStocommentScore(stocommentScore);
		}
		if (goodso.has("stopictures")) {
			String stopictures = goodso.getString("stopictures");
			goods.setStopictures(stopictures);
		}
		if (goodso.has("stodeliverSpeed")) {
			String stodeliverSpeed = goodso.getString("stodeliverSpeed");
			goods.setStodeliverSpeed(stodeliverSpeed);
		}
		if (goodso.has("chemical_name")) {
			String chemical_name = goodso.getString("chemical_name");
			goods.setChemical_name(chemical_name);
		}
		if (goodso.has("english_name")) {
			String english_name = goodso.getString("english_name");
			goods.setEnglish_name(english_name);
		}
		// These three checks run in this order and each overwrites the last, so for
		// {"goodid":"1","goodsid":"3"} the result is "3".
		if (goodso.has("goodid")) {
			String goodid = goodso.getString("goodid");
			goods.setGoodid(goodid);
		}
		if (goodso.has("goodsId")) {
			String goodsId = goodso.getString("goodsId");
			goods.setGoodid(goodsId);
		}
		if (goodso.has("goodsid")) {
			String goodid = goodso.getString("goodsid");
			goods.setGoodid(goodid);
		}
		if (goodso.has("goods_name")) {
			String goods_name = goodso.getString("goods_name");
			goods.setGoods_name(goods_name);
		}
		if (goodso.has("goodsShopCarAmount")) {
			String goodsAtShopCarAmount = goodso
					.getString("goodsShopCarAmount");
			goods.setGoodsShopCarAmount(goodsAtShopCarAmount);
		}
		if (goodso.has("drug_type")) {
			String drug_type = goodso.getString("drug_type");
			goods.setDrug_type(drug_type);
		}
		if (goodso.has("functional")) {
			String functional = goodso.getString("functional");
			goods.setFunctional(functional);
		}
		if (goodso.has("storeDistance")) {
			String storeDistance = goodso.getString("storeDistance");
			goods.setStoreDistance(storeDistance);
		}
		// Overwrites any name already taken from "stostoreName", so "storeName" wins when both
		// keys are present.
		if (goodso.has("storeName")) {

			String storeName = goodso.getString("storeName");
			goods.setStostoreName(storeName);
		}

		if (goodso.has("platformGoodsCode")) {

			String platformGoodsCode = goodso.getString("platformGoodsCode");
			goods.setPlatformGoodsCode(platformGoodsCode);
		}
		// Feeds stand here; the same key feeds goods_standard further down.
		if (goodso.has("goods_standard")) {
			String stand = goodso.getString("goods_standard");
			goods.setStand(stand);
		}
		if (goodso.has("price")) {
			String price = goodso.getString("price");
			goods.setPrice(price);
		}
		// Unlike the other alternative keys, this is an else-if: "product_id" is used only when
		// "productId" is absent, so for {"productId":"7","product_id":"8"} the result is "7".
		if (goodso.has("productId")) {
			String productId = goodso.getString("productId");
			goods.setProductId(productId);
		} else if (goodso.has("product_id")) {
			String productId = goodso.getString("product_id");
			goods.setProductId(productId);
		}
		// Read after smallPic and picture, so it has the final say on picture.
		if (goodso.has("main_picture")) {
			String picture = goodso.getString("main_picture");
			goods.setPicture(picture);
		}
		if (goodso.has("sellPoint")) {
			String sellPoint = goodso.getString("sellPoint");
			goods.setSellPoint(sellPoint);
		}
		// Runs after "sellPoint", so for {"sellPoint":"A","functional":"B"} both sellPoint and
		// functional end up "B".
		if (goodso.has("functional")) {
			String sellPoint = goodso.getString("functional");
			goods.setSellPoint(sellPoint);
		}

		// org.json's getLong accepts a number or a numeric string; anything else throws
		// JSONException.
		if (goodso.has("store")) {
			long store = goodso.getLong("store");
			goods.setStore(store);
		}
		if (goodso.has("storeId")) {
			String storeId = goodso.getString("storeId");
			goods.setStoreId(storeId);
		}
		// Read after "store", so the stock count replaces it when both keys exist.
		if (goodso.has("stock")) {
			long store = goodso.getLong("stock");
			goods.setStore(store);
		}

		if (goodso.has("manufacturingEnterprise")) {
			String manufacturingEnterprise = goodso
					.getString("manufacturingEnterprise");
			goods.setManufacturingEnterprise(manufacturingEnterprise);
		}
		// Read after the camelCase key, so "manufacturing_enterprise" wins when both are present.
		if (goodso.has("manufacturing_enterprise")) {
			String manufacturingEnterprise = goodso
					.getString("manufacturing_enterprise");
			goods.setManufacturingEnterprise(manufacturingEnterprise);
		}
		if (goodso.has("goods_standard")) {
			String goods_standard = goodso.getString("goods_standard");
			goods.setGoods_standard(goods_standard);
		}
		if (goodso.has("platform_goods_code")) {
			String platform_goods_code = goodso
					.getString("platform_goods_code");
			goods.setPlatform_goods_code(platform_goods_code);
		}
		
		// The only place brandname is filled from JSON.
		if (goodso.has("brandname")) {
			String brandname = goodso
					.getString("brandname");
			goods.setBrandname(brandname);
		}
		
		return goods;
	}

	/**
	 * Prints the pictures contents through Arrays.toString. It leaves out startTime, endTime,
	 * freightStr, productId, goodsAmount, goodsShopCarAmount, ischecked, platform_goods_code,
	 * goods_standard, brandname and bigPictures, so read those through their getters when
	 * debugging.
	 */
	@Override
	public String toString() {
		return "DrugBean [goodid=" + goodid + ", goods_name=" + goods_name
				+ ", platformGoodsCode=" + platformGoodsCode + ", price="
				+ price + ", picture=" + picture + ", sellPoint=" + sellPoint
				+ ", stand=" + stand + ", manufacturingEnterprise="
				+ manufacturingEnterprise + ", storeDistance=" + storeDistance
				+ ", approval_number=" + approval_number + ", instructions="
				+ instructions + ", store=" + store + ", saleMount="
				+ saleMount + ", stostoreName=" + stostoreName
				+ ", commen_name=" + commen_name + ", introduce=" + introduce
				+ ", advertising=" + advertising + ", discountFee="
				+ discountFee + ", specification=" + specification
				+ ", is_drug=" + is_drug + ", drug_type=" + drug_type
				+ ", ephedrine_type=" + ephedrine_type + ", mercode=" + mercode
				+ ", barcode=" + barcode + ", indications=" + indications
				+ ", pictures=" + Arrays.toString(pictures)
				+ ", stocommentScore=" + stocommentScore + ", stopictures="
				+ stopictures + ", stodeliverSpeed=" + stodeliverSpeed
				+ ", chemical_name=" + chemical_name + ", storeId=" + storeId
				+ ", english_name=" + english_name + ", buycount=" + buycount
				+ ", deleteUrl=" + deleteUrl + ", deleteAllUrl=" + deleteAllUrl
				+ ", hasEvaluation=" + hasEvaluation + ", employeeUserId="
				+ employeeUserId + ", employeeUserName=" + employeeUserName
				+ ", goodsPayMoney=" + goodsPayMoney + ", goodsCost="
				+ goodsCost + ", totalAmount=" + totalAmount
				+ ", goodsDiscountMoney=" + goodsDiscountMoney + ", fixPirce="
				+ fixPirce + ", shopcartotalAmount=" + shopcartotalAmount
				+ ", hasCollect=" + hasCollect + ", goodsEvaluation="
				+ goodsEvaluation + ",functional"+functional+", message=" + message + "]";
	}

}
