/*
 * Turns pharmacy records from JSON into beans that can be serialized. A parsed object maps to one
 * bean and a parsed array maps to a list of beans. Only keys present in the object are copied, so
 * any field without a key keeps its Java default: null, 0, 0.0 or false. Some fields can come from
 * more than one key spelling. For those, the key read later overwrites the one read earlier. The
 * getters and setters only store and return values and do no checks or conversion.
 */
package com.brivalio.brivalio2c.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药店实体类
 *
 */
public class DrugStoreBean implements Serializable {

    /**
     * Fixed version number for Java serialization. Keeping it unchanged lets serialized instances
     * still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Filled from up to three keys: "id", then "storeId", then "storeid". The last one present
     * wins.
     */
    String id;
    // 药店id
    String distance;
    // 距离
    String address;
    // 地址
    String businessHours;
    // 营业时间
    String commentScore;
    // 基础评分
    long healthInsurance;
    // 医保个数
    long commentNumber;
    // 评论人数
    long drugNumber;
    // 供应药品数量
    int storeStatus;
    // 店铺状态
    String mercode;
    // 店铺编号
    boolean hasCollect;
    // 是否收藏了这家店
    String pictures;
    //Logo缩略图
    String bigpictures;
    //Logo大图
    double longitude;
    //经度
    double latitude;
    //纬度
    String shopcartotalAmount;
    //购物车数量
    String integral;//赠送积分

    /**
     * Filled from "storeName" and then from "storename". When both keys are present, the lowercase
     * one wins because it is read second.
     */
    String storeName;//店铺名称

    public String getFreightStr() {
        return freightStr;
    }

    public void setFreightStr(String freightStr) {
        this.freightStr = freightStr;
    }

    /**
     * Copied as-is from the "freightStr" key.
     */
    String freightStr;//免费多少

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

    /**
     * Filled from the "start_send_time" key. endTime below is filled from "end_send_time".
     */
    String startTime;//配送开始时间
    String endTime;//配送结束时间
    String phone;//联系电话


    public String getBigpictures() {
        return bigpictures;
    }

    public void setBigpictures(String bigpictures) {
        this.bigpictures = bigpictures;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getShopcartotalAmount() {
        return shopcartotalAmount;
    }

    public void setShopcartotalAmount(String shopcartotalAmount) {
        this.shopcartotalAmount = shopcartotalAmount;
    }

    public boolean isHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(boolean hasCollect) {
        this.hasCollect = hasCollect;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    String introduce;//店铺介绍

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    /**
     * Stays null when the JSON has no "supports" key. When the key is present but its array is
     * empty, this becomes an empty list instead.
     */
    ArrayList<StoreSupportBean> support;//餐饮标记


    public ArrayList<StoreSupportBean> getSupport() {
        return support;
    }

    public void setSupport(ArrayList<StoreSupportBean> support) {
        this.support = support;
    }

    public long getConcernNumber() {
        return concernNumber;
    }

    public void setConcernNumber(long concernNumber) {
        this.concernNumber = concernNumber;
    }

    public String getDeliverSpeed() {
        return deliverSpeed;
    }

    public void setDeliverSpeed(String deliverSpeed) {
        this.deliverSpeed = deliverSpeed;
    }

    long concernNumber;//关注人数
    String deliverSpeed;//配送速度

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(int storeStatus) {
        this.storeStatus = storeStatus;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public String getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(String commentScore) {
        this.commentScore = commentScore;
    }

    public long getHealthInsurance() {
        return healthInsurance;
    }

    public void setHealthInsurance(long healthInsurance) {
        this.healthInsurance = healthInsurance;
    }

    public long getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(long commentNumber) {
        this.commentNumber = commentNumber;
    }

    public long getDrugNumber() {
        return drugNumber;
    }

    public void setDrugNumber(long drugNumber) {
        this.drugNumber = drugNumber;
    }

    public String getMercode() {
        return mercode;
    }

    public void setMercode(String mercode) {
        this.mercode = mercode;
    }

    /**
     * json解析
     */

    public static List<DrugStoreBean> jsonResolve(JSONArray ja)
            throws JSONException {
        // The output list keeps the order of the input array. Each element is parsed by the
        // single-object overload.
        ArrayList<DrugStoreBean> drugStorelist = new ArrayList<DrugStoreBean>();
        for (int i = 0; i < ja.length(); i++) {
            // If any element is not a JSON object, a JSONException is thrown and the whole list is
            // lost, not just that element.
            JSONObject drugtorej = ja.getJSONObject(i);
            DrugStoreBean drugstore = jsonResolve(drugtorej);
            drugStorelist.add(drugstore);
        }
        return drugStorelist;
    }

    /**
     * json解析
     */
    public static DrugStoreBean jsonResolve(JSONObject drugtorej)
            throws JSONException {
        // Each block is guarded by has(), so an absent key leaves the field at its default instead
        // of throwing. A key whose value cannot be read as the requested type still throws
        // JSONException.
        DrugStoreBean drugstore = new DrugStoreBean();
        //配送速度
        if (drugtorej.has("deliverSpeed")) {
            String deliverSpeed = drugtorej.getString("deliverSpeed");
            drugstore.setDeliverSpeed(deliverSpeed);
        }
        if (drugtorej.has("bigpictures")) {
            String bigpictures = drugtorej.getString("bigpictures");
            drugstore.setBigpictures(bigpictures);
        }
        if (drugtorej.has("phone")) {
            String phone = drugtorej.getString("phone");
            drugstore.setPhone(phone);
        }
        if (drugtorej.has("start_send_time")) {
            String starttime = drugtorej.getString("start_send_time");
            drugstore.setStartTime(starttime);
        }
        if (drugtorej.has("end_send_time")) {
            String endtime = drugtorej.getString("end_send_time");
            drugstore.setEndTime(endtime);
        }
        if (drugtorej.has("shopcartotalAmount")) {
            String shopcartotalAmount = drugtorej.getString("shopcartotalAmount");
            drugstore.setShopcartotalAmount(shopcartotalAmount);
        }
        if (drugtorej.has("storeName")) {
            String storeName = drugtorej.getString("storeName");
            drugstore.setStoreName(storeName);
        }
        if (drugtorej.has("freightStr")) {
            String freightStr = drugtorej.getString("freightStr");
            drugstore.setFreightStr(freightStr);
        }
        // Runs after the "storeName" block, so the lowercase key overrides it. For example,
        // {"storeName":"A","storename":"B"} leaves storeName equal to "B".
        if (drugtorej.has("storename")) {
            String storeName = drugtorej.getString("storename");
            drugstore.setStoreName(storeName);
        }


        if (drugtorej.has("introduce")) {
            String introduce = drugtorej.getString("introduce");
            drugstore.setIntroduce(introduce);
        }
        if (drugtorej.has("pictures")) {
            String pictures = drugtorej.getString("pictures");
            drugstore.setPictures(pictures);
        }

        if (drugtorej.has("bigpictures")) {
            String bigpictures = drugtorej.getString("bigpictures");
            drugstore.setBigpictures(bigpictures);
        }
        //餐饮标记
        //support 经营什么
        if (drugtorej.has("supports")) {
            // Every support entry must have "backgroundColor" and "abbreviation", or the whole
            // parse throws.
            JSONArray supports = drugtorej.getJSONArray("supports");
            ArrayList<StoreSupportBean> ssblist = new ArrayList<StoreSupportBean>();
            for (int j = 0; j < supports.length(); j++) {
                String backgroundColor = supports.getJSONObject(j).getString("backgroundColor");
                String abbreviation = supports.getJSONObject(j).getString("abbreviation");
                String displayName = null;
                // isNull is true both for a missing key and for JSON null. In either case
                // displayName stays null instead of throwing.
                if (!supports.getJSONObject(j).isNull("displayName"))
                    displayName = supports.getJSONObject(j).getString("displayName");
                String description = null;
                if (!supports.getJSONObject(j).isNull("description")) {
                    description = supports.getJSONObject(j).getString("description");
                }
                // Only displayName, description, backgroundColor and abbreviation come from JSON.
                // The other constructor arguments are passed as null.
                ssblist.add(new StoreSupportBean(null, null, displayName, null, description, backgroundColor, abbreviation));
            }
            drugstore.setSupport(ssblist);
        }
        //关注人数
        if (drugtorej.has("concernNumber")) {
            // org.json getLong accepts a JSON number or a numeric string, such as 12 or "12".
            long concernNumber = drugtorej.getLong("concernNumber");
            drugstore.setConcernNumber(concernNumber);
        }
        if (drugtorej.has("id")) {
            String id = drugtorej.getString("id");
            drugstore.setId(id);
        }
        // The id keys are read in the order "id", "storeId", "storeid". For example,
        // {"id":"1","storeid":"3"} ends with id "3".
        if (drugtorej.has("storeId")) {
            String id = drugtorej.getString("storeId");
            drugstore.setId(id);
        }
        if (drugtorej.has("storeid")) {
            String id = drugtorej.getString("storeid");
            drugstore.setId(id);
        }
        if (drugtorej.has("storeStatus")) {
            int storeStatus = drugtorej.getInt("storeStatus");
            drugstore.setStoreStatus(storeStatus);
        }
        if (drugtorej.has("distance")) {
            String distance = drugtorej.getString("distance");
            drugstore.setDistance(distance);
        }
        if (drugtorej.has("address")) {
            String address = drugtorej.getString("address");
            drugstore.setAddress(address);
        }
        if (drugtorej.has("businessHours")) {
            String businessHours = drugtorej.getString("businessHours");
            drugstore.setBusinessHours(businessHours);
        }
        if (drugtorej.has("commentScore")) {
            String commentScore = drugtorej.getString("commentScore");
            drugstore.setCommentScore(commentScore);
        }
        if (drugtorej.has("healthInsurance")) {
            long healthInsurance = drugtorej.getLong("healthInsurance");
            drugstore.setHealthInsurance(healthInsurance);
        }
        if (drugtorej.has("commentNumber")) {
            long commentNumber = drugtorej.getLong("commentNumber");
            drugstore.setCommentNumber(commentNumber);
        }
        if (drugtorej.has("drugNumber")) {
            long drugNumber = drugtorej.getLong("drugNumber");
            drugstore.setDrugNumber(drugNumber);
        }
        if (drugtorej.has("mercode")) {
            String mercode = drugtorej.getString("mercode");
            drugstore.setMercode(mercode);
        }
        if (drugtorej.has("hasCollect")) {
            // org.json getBoolean accepts true/false or the strings "true"/"false". Any other
            // value throws JSONException.
            boolean hasCollect = drugtorej.getBoolean("hasCollect");
            drugstore.setHasCollect(hasCollect);
        }
        // An absent coordinate stays at 0.0, so callers cannot tell a missing value from a real
        // zero.
        if (drugtorej.has("longitude")) {
            double longitude = drugtorej.getDouble("longitude");
            drugstore.setLongitude(longitude);
        }
        if (drugtorej.has("latitude")) {
            double latitude = drugtorej.getDouble("latitude");
            drugstore.setLatitude(latitude);
        }

        return drugstore;
    }
}
