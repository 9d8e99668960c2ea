/*
 * Turns raw server response strings into app beans: drug categories, one store's details, a
 * grouped store list, drug search results, shopping-cart items, and one drug's details, plus a
 * plain string-to-JSONObject helper. Every parse method follows the same path: it reads the
 * envelope's "success" flag, then walks the "obj" payload and copies keys onto new beans through
 * their setters or constructors. Those methods return null when "success" is absent, null or
 * false, or when any required key is missing or has the wrong type; the JSONException is printed
 * and swallowed. No state is shared between calls, and the methods can be called in any order.
 */
package com.brivalio.brivalio2c.util;

import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugClassBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.EvaluationBean;
import com.brivalio.brivalio2c.bean.StoreSupportBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：json解析工具类
 */
public class JsonResolveUtils {
    /**
     * 药品分类列表解析封装
     */
    public static List<DrugClassBean> drugclassResolve(String productclassm) {
        // All the parsing sits inside one try block, so a JSONException from any required key ends
        // the whole method with null; the caller never receives a partly built list.
        try {
            List<DrugClassBean> list = new ArrayList<DrugClassBean>();
            // Parsing the input itself can throw JSONException for text that is not a JSON object,
            // and that also leads to null.
            JSONObject drugclass = new JSONObject(productclassm);

            // isNull is true both when "success" is absent and when it holds JSON null; in either
            // case control skips to the final return null.
            if (!drugclass.isNull("success")) {
                Boolean issuccess = drugclass.getBoolean("success");
                if (issuccess) {
                    JSONObject obj = drugclass.getJSONObject("obj");
                    // The store name is read once from the payload and copied onto every category
                    // bean, so each entry carries it on its own.
                    String storeName = obj.getString("storeName");

                    JSONArray productclass = obj.getJSONArray("productclass");
                    // An empty "productclass" array gives an empty list, not null, because the
                    // list was created before the loop.
                    for (int i = 0; i < productclass.length(); i++) {
                        JSONObject product = productclass.getJSONObject(i);
                        long classifictionId = product
                                .getLong("classifictionId");
                        String classificationName = product
                                .getString("classificationName");
                        boolean ischecked;
                        // Only the first category starts checked, so it acts as the default
                        // selection; for three categories the flags come out true, false, false.
                        if (i == 0) {
                            ischecked = true;
                        } else {
                            ischecked = false;
                        }
                        // Each category needs both "classifictionId" (a number) and
                        // "classificationName". One bad entry throws, and the whole list is lost.
                        DrugClassBean dcb = new DrugClassBean(classifictionId,
                                classificationName, ischecked);
                        dcb.setStoreName(storeName);
                        list.add(dcb);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when "success" is missing, null or false, or after a JSONException was caught.
        return null;
    }

    /**
     * 药店详情解析封装
     */
    public static DrugStoreBean drugtoreResolve(String drugstore) {
        // Each top-level key read below with a plain getter is required; only "storeName" is
        // optional.
        try {
            JSONObject drugstorem = new JSONObject(drugstore);

            if (!drugstorem.isNull("success")) {
                Boolean issuccess = drugstorem.getBoolean("success");
                if (issuccess) {
                    DrugStoreBean bean = new DrugStoreBean();
                    // Here "obj" is an array, unlike the object that the other parse methods
                    // expect.
                    JSONArray obj = drugstorem.getJSONArray("obj");

                    // Only the first array element is used, and any further stores are ignored; an
                    // empty array makes getJSONObject(0) throw, so the method returns null.
                    JSONObject drugtorej = obj.getJSONObject(0);
                    String deliverSpeed = drugtorej.getString("deliverSpeed");
                    String phone = drugtorej.getString("phone");
                    // Reading "storeName" only when present leaves the bean's default in place
                    // when the key is missing or null, instead of failing the parse.
                    if (!drugtorej.isNull("storeName")) {
                        String storeName = drugtorej.getString("storeName");
                        bean.setStoreName(storeName);
                    }
                    String mercode = drugtorej.getString("mercode");
                    bean.setMercode(mercode);
                    String introduce = drugtorej.getString("introduce");
                    String pictures = drugtorej.getString("pictures");
                    String bigpictures = drugtorej.getString("bigpictures");
                    JSONArray supports = drugtorej.getJSONArray("supports");
                    ArrayList<StoreSupportBean> ssblist = new ArrayList<StoreSupportBean>();
                    // Every support entry must carry all seven keys, "id", "pictures",
                    // "displayName", "supportCode", "backgroundColor", "abbreviation" and
                    // "description"; one missing key makes the whole store null.
                    for (int i = 0; i < supports.length(); i++) {
                        String id = supports.getJSONObject(i).getString("id");
                        String picture = supports.getJSONObject(i).getString(
                                "pictures");
                        String displayName = supports.getJSONObject(i)
                                .getString("displayName");
                        String supportCode = supports.getJSONObject(i)
                                .getString("supportCode");
                        String backgroundColor = supports.getJSONObject(i)
                                .getString("backgroundColor");
                        String abbreviation = supports.getJSONObject(i)
                                .getString("abbreviation");
                        String description = supports.getJSONObject(i)
                                .getString("description");
                        // The constructor takes description before backgroundColor and
                        // abbreviation, an order that differs from the reads above; keep to it
                        // when editing.
                        ssblist.add(new StoreSupportBean(id, picture,
                                displayName, supportCode, description,
                                backgroundColor, abbreviation));
                    }

                    // The remaining numeric and boolean fields are required too, so a store
                    // without coordinates or counts fails the whole parse.
                    long concernNumber = drugtorej.getLong("concernNumber");
                    String id = drugtorej.getString("id");
                    int storeStatus = drugtorej.getInt("storeStatus");
                    String distance = drugtorej.getString("distance");
                    String address = drugtorej.getString("address");
                    boolean hasCollect = drugtorej.getBoolean("hasCollect");
                    String businessHours = drugtorej
                            .getString("businessHours");
                    String commentScore = drugtorej.getString("commentScore");
                    long healthInsurance = drugtorej
                            .getLong("healthInsurance");
                    long commentNumber = drugtorej.getLong("commentNumber");
                    long drugNumber = drugtorej.getLong("drugNumber");
                    double longitude = drugtorej.getDouble("longitude");
                    double latitude = drugtorej.getDouble("latitude");

                    // The setters run only after every read has succeeded, so a failed read never
                    // leaves a half-filled bean that could be returned.
                    bean.setLatitude(latitude);
                    bean.setLongitude(longitude);
                    bean.setAddress(address);
                    bean.setBusinessHours(businessHours);
                    bean.setCommentNumber(commentNumber);
                    bean.setCommentScore(commentScore);
                    bean.setConcernNumber(concernNumber);
                    bean.setDeliverSpeed(deliverSpeed);
                    bean.setDistance(distance);
                    bean.setDrugNumber(drugNumber);
                    bean.setHealthInsurance(healthInsurance);
                    bean.setId(id);
                    bean.setIntroduce(introduce);
                    bean.setPhone(phone);
                    bean.setPictures(pictures);
                    bean.setBigpictures(bigpictures);
                    bean.setStoreStatus(storeStatus);
                    bean.setSupport(ssblist);
                    bean.setHasCollect(hasCollect);
                    // The returned store is built only from the first array element, with its
                    // support list attached.
                    return bean;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when "success" is missing, null or false, or after a caught JSONException,
        // including the empty-array case above.
        return null;
    }

    /**
     * 药店列表解析封装（收藏的药店、附近的药店）
     */
    public static List<DrugStoreBean> drugtoremainResolve(String drugstore) {
        try {
            // The result is one flat list for a sectioned view: a header bean, then the favorited
            // stores, then a second header, then the nearby stores.
            JSONObject drugstorem = new JSONObject(drugstore);

            if (!drugstorem.isNull("success")) {
                Boolean issuccess = drugstorem.getBoolean("success");
                if (issuccess) {
                    List<DrugStoreBean> list = new ArrayList<DrugStoreBean>();
                    // Both "collectStoreMapList" and "storeMapList" must be present as arrays,
                    // even when empty, or the method returns null.
                    JSONObject obj = drugstorem.getJSONObject("obj");
                    JSONArray collectstoreList = obj
                            .getJSONArray("collectStoreMapList");
                    JSONArray storeList = obj.getJSONArray("storeMapList");

                    // The value is discarded, but the read still requires a string "message" key;
                    // without it a JSONException is thrown and the whole list comes back null.
                    drugstorem.getString("message");
                    // 分组标题项，id 为 -1
                    if(collectstoreList.length()>0){
                        DrugStoreBean drugstore2 = new DrugStoreBean();
                        drugstore2.setId("-1");
                        drugstore2.setStoreName("收藏的药店");
                        list.add(drugstore2);
                    }
                    // Every field in a store entry is optional. A missing or null key simply
                    // leaves that bean property at its default, so sparse entries still produce a
                    // list item.
                    for (int i = 0; i < collectstoreList.length(); i++) {
                        DrugStoreBean drugstore2 = new DrugStoreBean();
                        JSONObject drugtorej = collectstoreList.getJSONObject(i);
                        if (!drugtorej.isNull("deliverSpeed")) {
                            String deliverSpeed = drugtorej.getString("deliverSpeed");
                            drugstore2.setDeliverSpeed(deliverSpeed);
                        }
                        if (!drugtorej.isNull("phone")) {
                            String phone = drugtorej.getString("phone");
                            drugstore2.setPhone(phone);
                        }
                        if (!drugtorej.isNull("shopcartotalAmount")) {
                            String shopcartotalAmount = drugtorej.getString("shopcartotalAmount");
                            drugstore2.setShopcartotalAmount(shopcartotalAmount);
                        }
                        if (!drugtorej.isNull("storeName")) {
                            String storeName = drugtorej.getString("storeName");
                            drugstore2.setStoreName(storeName);
                        }
                        if (!drugtorej.isNull("introduce")) {
                            String introduce = drugtorej.getString("introduce");
                            drugstore2.setIntroduce(introduce);
                        }
                        if (!drugtorej.isNull("pictures")) {
                            String pictures = drugtorej.getString("pictures");
                            drugstore2.setPictures(pictures);
                        }

                        // List entries keep only "backgroundColor" and "abbreviation" from each
                        // support, and the other five constructor arguments are null. Each support
                        // element still must have both keys, or the whole result is null.
                        if (!drugtorej.isNull("supports")) {
                            JSONArray supports = drugtorej.getJSONArray("supports");
                            ArrayList<StoreSupportBean> ssblist = new ArrayList<StoreSupportBean>();
                            for (int j = 0; j < supports.length(); j++) {

                                String backgroundColor = supports.getJSONObject(j)
                                        .getString("backgroundColor");
                                String abbreviation = supports.getJSONObject(j)
                                        .getString("abbreviation");
                                ssblist.add(new StoreSupportBean(null, null, null,
                                        null, null, backgroundColor, abbreviation));
                            }
                            drugstore2.setSupport(ssblist);
                        }
                        if (!drugtorej.isNull("concernNumber")) {
                            long concernNumber = drugtorej.getLong("concernNumber");
                            drugstore2.setConcernNumber(concernNumber);
                        }
                        if (!drugtorej.isNull("id")) {
                            String id = drugtorej.getString("id");
                            drugstore2.setId(id);
                        }
                        if (!drugtorej.isNull("storeStatus")) {
                            int storeStatus = drugtorej.getInt("storeStatus");
                            drugstore2.setStoreStatus(storeStatus);
                        }
                        if (!drugtorej.isNull("distance")) {
                            String distance = drugtorej.getString("distance");
                            drugstore2.setDistance(distance);
                        }
                        if (!drugtorej.isNull("address")) {
                            String address = drugtorej.getString("address");
                            drugstore2.setAddress(address);
                        }
                        if (!drugtorej.isNull("businessHours")) {
                            String businessHours = drugtorej
                                    .getString("businessHours");
                            drugstore2.setBusinessHours(businessHours);
                        }
                        if (!drugtorej.isNull("commentScore")) {
                            String commentScore = drugtorej
                                    .getString("commentScore");
                            drugstore2.setCommentScore(commentScore);
                        }
                        if (!drugtorej.isNull("healthInsurance")) {
                            long healthInsurance = drugtorej
                                    .getLong("healthInsurance");
                            drugstore2.setHealthInsurance(healthInsurance);
                        }

                        if (!drugtorej.isNull("commentNumber")) {
                            long commentNumber = drugtorej
                                    .getLong("commentNumber");
                            drugstore2.setCommentNumber(commentNumber);
                        }
                        if (!drugtorej.isNull("drugNumber")) {
                            long drugNumber = drugtorej.getLong("drugNumber");
                            drugstore2.setDrugNumber(drugNumber);
                        }
                        // Favorited stores are added in server order, directly after their header.
                        list.add(drugstore2);
                    }
                    // The second header, "nearby stores", again uses id "-1", so code that uses id
                    // "-1" to find headers treats both sections alike.
                    if (storeList.length()>0){
                        DrugStoreBean drugstore2 = new DrugStoreBean();
                        drugstore2.setId("-1");
                        drugstore2.setStoreName("附近的药店");
                        list.add(drugstore2);
                    }
                    // This loop maps keys exactly as the favorited loop above does, so a field
                    // change must be made in both places.
                    for (int i = 0; i < storeList.length(); i++) {
                        DrugStoreBean drugstore2 = new DrugStoreBean();
                        JSONObject drugtorej2 = storeList.getJSONObject(i);
                        if (!drugtorej2.isNull("deliverSpeed")) {
                            String deliverSpeed = drugtorej2
                                    .getString("deliverSpeed");
                            drugstore2.setDeliverSpeed(deliverSpeed);
                        }
                        if (!drugtorej2.isNull("phone")) {
                            String phone = drugtorej2.getString("phone");
                            drugstore2.setPhone(phone);
                        }
                        if (!drugtorej2.isNull("shopcartotalAmount")) {
                            String shopcartotalAmount = drugtorej2
                                    .getString("shopcartotalAmount");
                            drugstore2.setShopcartotalAmount(shopcartotalAmount);
                        }
                        if (!drugtorej2.isNull("storeName")) {
                            String storeName = drugtorej2
                                    .getString("storeName");
                            drugstore2.setStoreName(storeName);
                        }
                        if (!drugtorej2.isNull("introduce")) {
                            String introduce = drugtorej2
                                    .getString("introduce");
                            drugstore2.setIntroduce(introduce);
                        }
                        if (!drugtorej2.isNull("pictures")) {
                            String pictures = drugtorej2.getString("pictures");
                            drugstore2.setPictures(pictures);
                        }

                        if (!drugtorej2.isNull("supports")) {
                            JSONArray supports = drugtorej2
                                    .getJSONArray("supports");
                            ArrayList<StoreSupportBean> ssblist = new ArrayList<StoreSupportBean>();
                            for (int j = 0; j < supports.length(); j++) {
                                String backgroundColor = supports
                                        .getJSONObject(j).getString(
                                                "backgroundColor");
                                String abbreviation = supports.getJSONObject(j)
                                        .getString("abbreviation");
                                ssblist.add(new StoreSupportBean(null, null,
                                        null, null, null, backgroundColor,
                                        abbreviation));
                            }
                            drugstore2.setSupport(ssblist);
                        }
                        if (!drugtorej2.isNull("concernNumber")) {
                            long concernNumber = drugtorej2
                                    .getLong("concernNumber");
                            drugstore2.setConcernNumber(concernNumber);
                        }
                        if (!drugtorej2.isNull("id")) {
                            String id = drugtorej2.getString("id");
                            drugstore2.setId(id);
                        }
                        if (!drugtorej2.isNull("storeStatus")) {
                            int storeStatus = drugtorej2
                                    .getInt("storeStatus");
                            drugstore2.setStoreStatus(storeStatus);
                        }
                        if (!drugtorej2.isNull("distance")) {
                            String distance = drugtorej2.getString("distance");
                            drugstore2.setDistance(distance);
                        }
                        if (!drugtorej2.isNull("address")) {
                            String address = drugtorej2.getString("address");
                            drugstore2.setAddress(address);
                        }
                        if (!drugtorej2.isNull("businessHours")) {
                            String businessHours = drugtorej2
                                    .getString("businessHours");
                            drugstore2.setBusinessHours(businessHours);
                        }
                        if (!drugtorej2.isNull("commentScore")) {
                            String commentScore = drugtorej2
                                    .getString("commentScore");
                            drugstore2.setCommentScore(commentScore);
                        }
                        if (!drugtorej2.isNull("healthInsurance")) {
                            long healthInsurance = drugtorej2
                                    .getLong("healthInsurance");
                            drugstore2.setHealthInsurance(healthInsurance);
                        }

                        if (!drugtorej2.isNull("commentNumber")) {
                            long commentNumber = drugtorej2
                                    .getLong("commentNumber");
                            drugstore2.setCommentNumber(commentNumber);
                        }
                        if (!drugtorej2.isNull("drugNumber")) {
                            long drugNumber = drugtorej2
                                    .getLong("drugNumber");
                            drugstore2.setDrugNumber(drugNumber);
                        }
                        // Each nearby store is added in server order after its header.
                        list.add(drugstore2);
                    }


                    // Example: 2 favorited stores and 3 nearby stores give 7 items (header, 2,
                    // header, 3). With 0 favorited and 3 nearby the result has 4 items, and the
                    // first is the nearby header.
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when "success" is missing, null or false, or after a caught JSONException.
        return null;
    }

    /**
     * 药品列表解析封装
     */
    public static List<DrugBean> drugResolve(String dEvaluationCarm) {
        try {
            // The list stays null until "success" is confirmed true, so a failed response still
            // ends in null at the bottom.
            List<DrugBean> list = null;
            JSONObject drugclass = new JSONObject(dEvaluationCarm);
            if (!drugclass.isNull("success")) {
                boolean issuccess = drugclass.getBoolean("success");
                if (issuccess) {
                    list = new ArrayList<DrugBean>();
                    JSONObject obj = drugclass.getJSONObject("obj");
                    // When "goodslist" is absent or null, the method skips to the second return
                    // and hands back an empty list rather than null.
                    if (!obj.isNull("goodslist")) {

                        JSONArray productclass = obj.getJSONArray("goodslist");
                        for (int i = 0; i < productclass.length(); i++) {
                            JSONObject product = productclass.getJSONObject(i);
                            DrugBean dcb = new DrugBean();
                            // Each goods entry needs all ten keys read here; one missing key
                            // discards the entire list.
                            dcb.setGoodid(product.getString("goodid"));
                            dcb.setGoods_name(product.getString("goods_name"));
                            dcb.setManufacturingEnterprise(product
                                    .getString("manufacturingEnterprise"));
                            dcb.setPlatformGoodsCode(product
                                    .getString("platformGoodsCode"));
                            dcb.setPicture(product.getString("picture"));
                            dcb.setPrice(product.getString("price"));
                            dcb.setSellPoint(product.getString("sellPoint"));
                            dcb.setStand(product.getString("stand"));
                            dcb.setStoreDistance(product
                                    .getString("storeDistance"));
                            // The server key "storeName" is stored through setStostoreName.
                            dcb.setStostoreName(product.getString("storeName"));
                            list.add(dcb);
                        }
                        return list;
                    }
                    // Success with no "goodslist" returns the empty list that was created above.
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when "success" is missing, null or false, or after a caught JSONException.
        return null;
    }

    /**
     * 购物车药品列表解析封装
     */
    public static List<DrugBean> ShopCarDrugResolve(String shopcartDrug) {
        try {
            // The list is created before the success check, but on failure the method still
            // returns null, not this empty list.
            List<DrugBean> list = new ArrayList<DrugBean>();
            JSONObject drugclass = new JSONObject(shopcartDrug);
            if (!drugclass.isNull("success")) {
                boolean issuccess = drugclass.getBoolean("success");
                if (issuccess) {
                    // The value is discarded, but a string "message" key is required; without it
                    // the cart parse returns null.
                    drugclass.getString("message");
                    JSONObject obj = drugclass.getJSONObject("obj");
                    JSONArray items = obj.getJSONArray("items");
                    // The cart-wide values (delete-all URL, store name and id, payment, cost,
                    // total and discount) are read once and then copied onto every item bean
                    // below.
                    String deleteAllUrl = obj.getString("delAllUrl");
                    String storeName = obj.getString("storeName");
                    String storeID =  obj.getString("storeID");
                    String goodsPayMoney =  obj.getString("goodsPayMoney");
                    String goodsCost =  obj.getString("goodsCost");
                    // "totalAmount" is read as an int and turned into text; for example 3 becomes
                    // "3". Unlike its neighbours, it must be numeric.
                    String totalAmount =  obj.getInt("totalAmount")+"";
                    String goodsDiscountMoney =  obj.getString("goodsDiscountMoney");

                    // An empty "items" array gives an empty list, and the cart-wide totals read
                    // above then reach the caller through no bean at all.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject drug = items.getJSONObject(i);
                        DrugBean dcb = new DrugBean();
                        // Each item needs "amount", "goodsId", "discountFee", "goodsPic",
                        // "goodsTitle", "delUrl" and "fixPirce"; one missing key discards the
                        // whole cart.
                        int buycount = drug.getInt("amount");
                        dcb.setBuycount(buycount);
                        dcb.setGoodid(drug.getString("goodsId"));
                        dcb.setDiscountFee(drug.getString("discountFee"));
                        dcb.setPicture(drug.getString("goodsPic"));
                        dcb.setGoods_name(drug.getString("goodsTitle"));
                        dcb.setStoreId(storeID);
                        dcb.setDeleteUrl(drug.getString("delUrl"));
                        // The price comes from the key spelled "fixPirce", exactly as it stands.
                        dcb.setPrice(drug.getString("fixPirce"));
                        dcb.setDeleteAllUrl(deleteAllUrl);
                        dcb.setStostoreName(storeName);
                        dcb.setGoodsPayMoney(goodsPayMoney);
                        dcb.setGoodsCost(goodsCost);
                        dcb.setTotalAmount(totalAmount);
                        dcb.setGoodsDiscountMoney(goodsDiscountMoney);
                        list.add(dcb);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when "success" is missing, null or false, or after a caught JSONException.
        return null;
    }

    /**
     * 药品详情解析封装
     */
    public static DrugBean drugDetailResolve(String goodsDetailEvaluation) {
        try {
            // Most detail fields are optional, but "hasCollect" and
            // "shopcartotalAmount.totalCount" are required, and a bean is returned only when
            // "goodsId" is present.
            JSONObject drug = new JSONObject(goodsDetailEvaluation);
            if (!drug.isNull("success")) {
                boolean issuccess = drug.getBoolean("success");
                if (issuccess) {
                    DrugBean drugb = new DrugBean();
                    JSONObject obj = drug.getJSONObject("obj");
                    boolean hasCollect = obj.getBoolean("hasCollect");

                    // "shopcartotalAmount" must be a nested object, and its "totalCount" string is
                    // stored as the bean's shopcartotalAmount.
                    JSONObject shopcartotalAmount = obj
                            .getJSONObject("shopcartotalAmount");
                    String totalCount = shopcartotalAmount
                            .getString("totalCount");
                    drugb.setShopcartotalAmount(totalCount);
                    drugb.setHasCollect(hasCollect);

                    // "mercode" is set before the goodsId check, but that bean is discarded if
                    // goodsId turns out to be missing.
                    if(!obj.isNull("mercode")){
                        String mercode = obj.getString("mercode");
                        drugb.setMercode(mercode);
                    }

                    // Everything below, including the return, depends on "goodsId"; when it is
                    // absent or null, control falls through to return null even though some
                    // setters already ran.
                    if (!obj.isNull("goodsId")) {
                        String goodsId = obj.getString("goodsId");
                        drugb.setGoodid(goodsId);
                        if (!obj.isNull("approval_number")) {
                            String approval_number = obj
                                    .getString("approval_number");
                            drugb.setApproval_number(approval_number);
                        }
                        // The single "smallPic" image is stored as picture, while the "picture"
                        // array further down fills pictures.
                        if (!obj.isNull("smallPic")) {
                            String smallPic = obj.getString("smallPic");
                            drugb.setPicture(smallPic);

                        }
                        if (!obj.isNull("saleMount")) {
                            String saleMount = obj.getString("saleMount");
                            drugb.setSaleMount(saleMount);

                        }
                        if (!obj.isNull("is_drug")) {
                            String is_drug = obj.getString("is_drug");
                            drugb.setIs_drug(is_drug);

                        }
                        if (!obj.isNull("drug_type")) {
                            String drug_type = obj.getString("drug_type");
                            drugb.setDrug_type(drug_type);

                        }
                        if (!obj.isNull("ephedrine_type")) {
                            String ephedrine_type = obj
                                    .getString("ephedrine_type");
                            drugb.setEphedrine_type(ephedrine_type);

                        }
                        if (!obj.isNull("store")) {
                            // "store" must be numeric when present, because getLong throws on text
                            // that cannot be read as a number, and that ends the parse with null.
                            long store = obj.getLong("store");
                            drugb.setStore(store);

                        }
                        if (!obj.isNull("specification")) {
                            String specification = obj
                                    .getString("specification");
                            drugb.setSpecification(specification);

                        }
                        if (!obj.isNull("instructions")) {
                            String instructions = obj.getString("instructions");
                            drugb.setInstructions(instructions);

                        }
                        if (!obj.isNull("employeeUserId")) {
                            String employeeUserId = obj
                                    .getString("employeeUserId");
                            drugb.setEmployeeUserId(employeeUserId);
                        }
                        // The "functional" text is stored in sellPoint, the same field drugResolve
                        // fills from "sellPoint".
                        if (!obj.isNull("functional")) {
                            String functional = obj.getString("functional");
                            drugb.setSellPoint(functional);

                        }
                        if (!obj.isNull("employeeUserName")) {
                            String employeeUserName = obj
                                    .getString("employeeUserName");
                            drugb.setEmployeeUserName(employeeUserName);

                        }
                        // The key "stostoreName" is used here, not the "storeName" that the list
                        // parser reads.
                        if (!obj.isNull("stostoreName")) {
                            String stostoreName = obj.getString("stostoreName");
                            drugb.setStostoreName(stostoreName);

                        }
                        if (!obj.isNull("picture")) {
                            // When present, "picture" must be an array, and each element is read
                            // with getString.
                            JSONArray pictures = obj.getJSONArray("picture");
                            // An empty array is replaced by a one-element array holding null, so
                            // pictures never has length zero when the key exists. ["a","b"] gives
                            // length 2, and [] gives length 1 with a null entry.
                            if (pictures.length() != 0) {

                                String[] picturess = new String[pictures
                                        .length()];
                                for (int i = 0; i < picturess.length; i++) {
                                    picturess[i] = pictures.getString(i);
                                }
                                drugb.setPictures(picturess);
                            } else {
                                String[] picturess = new String[1];
                                picturess[0] = null;
                                drugb.setPictures(picturess);
                            }

                        }
                        if (!obj.isNull("commen_name")) {
                            String commen_name = obj.getString("commen_name");
                            drugb.setCommen_name(commen_name);
                        }
                        if (!obj.isNull("introduce")) {
                            String introduce = obj.getString("introduce");
                            drugb.setIntroduce(introduce);

                        }
                        if (!obj.isNull("advertising")) {
                            String advertising = obj.getString("advertising");
                            drugb.setAdvertising(advertising);

                        }
                        if (!obj.isNull("goods_name")) {
                            String goods_name = obj.getString("goods_name");
                            drugb.setGoods_name(goods_name);

                        }
                        if (!obj.isNull("goodsEvaluation")) {
                            JSONArray goodsEvaluation = obj
                                    .getJSONArray("goodsEvaluation");
                            ArrayList<EvaluationBean> evaluationlist = new ArrayList<EvaluationBean>();
                            // Each evaluation requires "content", "userName" and "createdon"; one
                            // incomplete review makes the whole detail result null.
                            for (int i = 0; i < goodsEvaluation.length(); i++) {
                                String content = goodsEvaluation.getJSONObject(i)
                                        .getString("content");
                                String userName = goodsEvaluation.getJSONObject(i)
                                        .getString("userName");
                                String createdon = goodsEvaluation.getJSONObject(i)
                                        .getString("createdon");
                                evaluationlist.add(new EvaluationBean(content,
                                        userName, createdon));
                            }
                            // Evaluations keep server order, and an empty array gives an empty
                            // list rather than leaving the property unset.
                            drugb.setGoodsEvaluation(evaluationlist);
                        }

                        if (!obj.isNull("barcode")) {

                            String barcode = obj.getString("barcode");

                            drugb.setBarcode(barcode);

                        }

                        // "manufacturing_enterprise" fills the same manufacturingEnterprise
                        // property that drugResolve fills from "manufacturingEnterprise".
                        if (!obj.isNull("manufacturing_enterprise")) {
                            String manufacturing_enterprise = obj
                                    .getString("manufacturing_enterprise");

                            drugb.setManufacturingEnterprise(manufacturing_enterprise);

                        }

                        if (!obj.isNull("indications")) {
                            String indications = obj.getString("indications");

                            drugb.setIndications(indications);

                        }
                        if (!obj.isNull("stocommentScore")) {
                            String stocommentScore = obj
                                    .getString("stocommentScore");

                            drugb.setStocommentScore(stocommentScore);

                        }
                        if (!obj.isNull("price")) {

                            String price = obj.getString("price");

                            drugb.setPrice(price);

                        }

                        if (!obj.isNull("stopictures")) {
                            String stopictures = obj.getString("stopictures");

                            drugb.setStopictures(stopictures);

                        }

                        if (!obj.isNull("stodeliverSpeed")) {
                            String stodeliverSpeed = obj
                                    .getString("stodeliverSpeed");

                            drugb.setStodeliverSpeed(stodeliverSpeed);

                        }

                        if (!obj.isNull("chemical_name")) {// 化学名

                            String chemical_name = obj.getString("chemical_name");

                            drugb.setChemical_name(chemical_name);

                        }
                        // "goods_standard" is stored as stand, the field drugResolve fills from
                        // "stand".
                        if (!obj.isNull("goods_standard")) {// 规格

                            String goods_standard = obj.getString("goods_standard");

                            drugb.setStand(goods_standard);

                        }
                        if (!obj.isNull("storeId")) {

                            String storeId = obj.getString("storeId");

                            drugb.setStoreId(storeId);

                        }
                        if (!obj.isNull("english_name")) {// 英文名

                            String english_name = obj.getString("english_name");

                            drugb.setEnglish_name(english_name);

                        }

                        if (!obj.isNull("platformGoodsCode")) {

                            String platformGoodsCode = obj.getString("platformGoodsCode");

                            drugb.setPlatformGoodsCode(platformGoodsCode);

                        }

                        // The returned bean holds only the optional fields that were present and
                        // non-null; the rest keep their defaults.
                        return drugb;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when "success" is missing, null or false, when "goodsId" is absent, or after a
        // caught JSONException.
        return null;
    }

    /**
     * 字符串转json
     *
     * @param jsonStr
     * @return json对象
     * @throws JSONException
     */
    public static JSONObject stringToJsonObject(String jsonStr)
            throws JSONException {
        // Starting as null has no effect on the result, because a parse failure rethrows instead
        // of returning.
        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        // Returned only after a successful parse of jsonStr.
        return obj;
    }
}
