/*
 * Carries one product record, mostly as strings, and turns a JSON array from the server into a
 * list of these records. jsonResolve builds each bean with the no-argument constructor and copies
 * only keys that are present and non-null. It accepts alternate key spellings for several fields,
 * the later key winning, and fields without a matching key keep null, 0 or false. Prices, scores,
 * distances and counts are kept as text and never parsed here, except store, which is read as a
 * long. toString prints every field.
 */
package com.brivalio.brivalio2c.util;

import com.brivalio.brivalio2c.bean.EvaluationBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugBean implements Serializable {


    String advertising;//广告语

    String approval_number;//批准文号
    String barcode;//条形码
    /**
     * Quantity that defaults to 0; only setBuycount changes it, since jsonResolve reads no key for
     * it.
     */
    int buycount;
    String chemical_name;//化学名称
    /**
     * Spelled commen_name in the field and both accessors; jsonResolve does not fill it.
     */
    String commen_name;
    /**
     * deleteUrl and deleteAllUrl are plain strings set only through their setters; this class
     * never requests them.
     */
    String deleteAllUrl;
    String deleteUrl;
    String discountFee;//赠送服务费
    String drug_type;//药品类型
    String employeeUserId;
    String employeeUserName;
    String english_name;//英文名
    String ephedrine_type;

    /**
     * fixPirce is spelled this way in getFixPirce and setFixPirce too, so renaming the field means
     * renaming both accessors and their callers.
     */
    String fixPirce;
    /**
     * goodsCost, goodsDiscountMoney, goodsPayMoney, totalAmount and shopcartotalAmount are
     * independent strings; nothing here derives one from another.
     */
    String goodsCost;
    String goodsDiscountMoney;
    /**
     * The setter keeps the given list itself and the getter returns it, so callers share one list
     * with the bean; it is null until set.
     */
    ArrayList<EvaluationBean> goodsEvaluation;
    String goodsPayMoney;
    /**
     * hasCollect and hasEvaluation default to false and are read through isHasCollect and
     * isHasEvaluation.
     */
    boolean hasCollect;
    boolean hasEvaluation;
    String indications;//功能主治
    String instructions;//使用说明
    String introduce;//简介
    String is_drug;//是否是药品
    String mercode;
    String message;
    /**
     * toString prints this through Arrays.toString so the elements appear instead of the array's
     * identity; a null array prints as null.
     */
    String[] pictures;//图片
    String saleMount;//销售次数
    String shopcartotalAmount;
    String specification;//规格
    /**
     * Of the sto-prefixed fields, jsonResolve fills only stostoreName, from the storeName key; the
     * others are set only through setters.
     */
    String stocommentScore;//门店评分
    String stodeliverSpeed;//门店配送速度
    String stopictures;
    /**
     * Filled by jsonResolve from the store key or the stock key, with stock taking precedence; it
     * is 0 when neither key is present.
     */
    long store;//库存
    String storeDistance;//距离
    String storeId;//门店ID
    String stostoreName;//门店名称
    String totalAmount;

    private static final long serialVersionUID = 1L;
    // 药品ID
    String goodid;
    // 药品名称
    String goods_name;
    // 平台产品编码
    String platformGoodsCode;
    // 药品价格
    String price;
    // 药品图片
    String picture;
    // 销售点
    String sellPoint;
    // 药品规格
    String stand;
    // 生产药企
    String manufacturingEnterprise;


    /**
     * saleMount, like most accessors here, is set only through its setter. jsonResolve fills
     * goodid, goods_name, drug_type, storeDistance, stostoreName, platformGoodsCode, stand, price,
     * picture, sellPoint, store, storeId and manufacturingEnterprise.
     */
    public String getSaleMount() {
        return saleMount;
    }

    public void setSaleMount(String saleMount) {
        this.saleMount = saleMount;
    }

    public String getStoreDistance() {
        return storeDistance;
    }

    public void setStoreDistance(String storeDistance) {
        this.storeDistance = storeDistance;
    }

    /**
     * is_drug is kept as text; this class never compares or parses it.
     */
    public String getIs_drug() {
        return is_drug;
    }

    public void setIs_drug(String is_drug) {
        this.is_drug = is_drug;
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
     * Stock count as a long; the setter applies no range check.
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
     * Returns the stored array itself, not a copy, so edits by the caller change this bean.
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

    /**
     * storeId is a separate identifier from store, which holds the stock count; jsonResolve reads
     * both.
     */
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

    /**
     * 员工昵称
     *
     * @param employeeUserName
     */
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
     * Sets the eight core listing fields in one call, storing each argument as given, null
     * included; every other field stays null, 0 or false.
     */
    public DrugBean(String goodid, String goods_name,
                    String platformGoodsCode, String price, String picture,
                    String sellPoint, String stand, String manufacturingEnterprise) {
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
     * jsonResolve relies on this constructor and then fills fields one key at a time.
     */
    public DrugBean(){}

    public String getGoodid() {
        return goodid;
    }

    public void setGoodid(String goodid) {
        this.goodid = goodid;
    }

    /**
     * Static, so it is called on the class; it returns the serialization constant 1L.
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

    /**
     * Returned as the text that was stored; callers must parse it if they need a number.
     */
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

    /**
     * @return 是否收藏
     */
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

    /**
     * Free text set only through setMessage; toString prints it last.
     */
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

    /**
     * Walks the array in order and returns a new list with one bean per element; an empty array
     * gives an empty list. If an element is not an object, or a store or stock value cannot be
     * read as a long, JSONException leaves the method and no partial list is returned.
     */
    public static List<DrugBean> jsonResolve(JSONArray ja)
            throws JSONException {
        ArrayList<DrugBean> goodslist = new ArrayList<DrugBean>();

        // Order is kept, so goodslist.get(i) comes from ja.getJSONObject(i).
        for (int i = 0; i < ja.length(); i++) {
            DrugBean goods = new DrugBean();
            JSONObject goodso = ja.getJSONObject(i);
            //药品ID
            if (!goodso.isNull("goodid")) {
                String goodid = goodso.getString("goodid");
                goods.setGoodid(goodid);
            }
            // When both goodid and goodsid are present, goodsid wins because it is read second:
            // {goodid:"7", goodsid:"9"} gives goodid 9.
            if (!goodso.isNull("goodsid")) {
                String goodid = goodso.getString("goodsid");
                goods.setGoodid(goodid);

            }

            //药品名称
            if (!goodso.isNull("goods_name")) {
                String goods_name = goodso.getString("goods_name");
                goods.setGoods_name(goods_name);
            }
            //药品类型
            if (!goodso.isNull("drug_type")) {
                String drug_type = goodso.getString("drug_type");
                goods.setDrug_type(drug_type);
                //距离
            }
            if (!goodso.isNull("storeDistance")) {
                String storeDistance = goodso.getString("storeDistance");
                goods.setStoreDistance(storeDistance);
                //店名
            }
            // The JSON key storeName fills the stostoreName field.
            if (!goodso.isNull("storeName")) {
                String storeName = goodso.getString("storeName");
                goods.setStostoreName(storeName);
            }

            //平台产品编码
            if (!goodso.isNull("platformGoodsCode")) {
                String platformGoodsCode = goodso
                        .getString("platformGoodsCode");
                goods.setPlatformGoodsCode(platformGoodsCode);
            }
            //规格
            if (!goodso.isNull("goods_standard")) {
                // goods_standard fills stand, not specification, which is set only through its own
                // setter.
                String stand = goodso.getString("goods_standard");
                goods.setStand(stand);

            }
            //价格
            if (!goodso.isNull("price")) {
                String price = goodso.getString("price");
                goods.setPrice(price);

            }
            //图片
            if (!goodso.isNull("picture")) {
                String picture = goodso.getString("picture");
                goods.setPicture(picture);
            }
            // main_picture is read after picture, so it replaces it when both are present.
            if (!goodso.isNull("main_picture")) {
                String picture = goodso.getString("main_picture");
                goods.setPicture(picture);
            }
            //销售点
            if (!goodso.isNull("sellPoint")) {
                String sellPoint = goodso.getString("sellPoint");
                goods.setSellPoint(sellPoint);

            }
            // functional is applied after sellPoint, so it replaces it when both keys exist.
            if (!goodso.isNull("functional")) {
                String sellPoint = goodso.getString("functional");
                goods.setSellPoint(sellPoint);
            }
            //库存
            if (!goodso.isNull("store")) {
                // getLong throws JSONException when the value cannot be read as a number, for
                // example "many", which ends the whole parse.
                long store = goodso.getLong("store");
                goods.setStore(store);

            }
            if (!goodso.isNull("storeId")) {
                String storeId = goodso.getString("storeId");
                goods.setStoreId(storeId);

            }
            // stock is read after store and replaces it: {store:5, stock:8} yields 8.
            if (!goodso.isNull("stock")) {
                long store = goodso.getLong("stock");
                goods.setStore(store);

            }
            //药企
            if (!goodso.isNull("manufacturingEnterprise")) {
                String manufacturingEnterprise = goodso
                        .getString("manufacturingEnterprise");
                goods.setManufacturingEnterprise(manufacturingEnterprise);
            }
            // The snake_case key wins over manufacturingEnterprise when both are sent.
            if (!goodso.isNull("manufacturing_enterprise")) {
                String manufacturingEnterprise = goodso
                        .getString("manufacturing_enterprise");
                goods.setManufacturingEnterprise(manufacturingEnterprise);
            }
            // The bean is added even when no known key matched, so an empty object yields a bean
            // holding only defaults.
            goodslist.add(goods);

        }
        return goodslist;

    }

    /**
     * Builds one line listing every field. goodsEvaluation prints through the list's toString,
     * which calls each element's toString, and a null list prints as null.
     */
    @Override
    public String toString() {
        return "DrugBean [goodid=" + goodid + ", goods_name=" + goods_name
                + ", platformGoodsCode=" + platformGoodsCode + ", price="
                + price + ", picture=" + picture + ", sellPoint=" + sellPoint
                + ", stand=" + stand + ", manufacturingEnterprise="
                + manufacturingEnterprise + ", storeDistance="
                + storeDistance + ", approval_number=" + approval_number
                + ", instructions=" + instructions + ", store=" + store
                + ", saleMount=" + saleMount + ", stostoreName="
                + stostoreName + ", commen_name=" + commen_name
                + ", introduce=" + introduce + ", advertising=" + advertising
                + ", discountFee=" + discountFee + ", specification="
                + specification + ", is_drug=" + is_drug + ", drug_type="
                + drug_type + ", ephedrine_type=" + ephedrine_type
                + ", mercode=" + mercode + ", barcode=" + barcode
                + ", indications=" + indications + ", pictures="
                + Arrays.toString(pictures) + ", stocommentScore="
                + stocommentScore + ", stopictures=" + stopictures
                + ", stodeliverSpeed=" + stodeliverSpeed
                + ", chemical_name=" + chemical_name + ", storeId=" + storeId
                + ", english_name=" + english_name + ", buycount=" + buycount
                + ", deleteUrl=" + deleteUrl + ", deleteAllUrl="
                + deleteAllUrl + ", hasEvaluation=" + hasEvaluation
                + ", employeeUserId=" + employeeUserId
                + ", employeeUserName=" + employeeUserName
                + ", goodsPayMoney=" + goodsPayMoney + ", goodsCost="
                + goodsCost + ", totalAmount=" + totalAmount
                + ", goodsDiscountMoney=" + goodsDiscountMoney
                + ", fixPirce=" + fixPirce + ", shopcartotalAmount="
                + shopcartotalAmount + ", hasCollect=" + hasCollect
                + ", goodsEvaluation=" + goodsEvaluation + ", message="
                + message + "]";
    }
}
