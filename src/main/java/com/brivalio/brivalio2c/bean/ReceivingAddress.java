/*
 * Parses delivery addresses from JSON into ReceivingAddress objects that extend AddressBase. The
 * receiver, phone, house number, default flag and photo are stored here, and the city, district,
 * address and coordinates go through inherited setters. An array produces a list and a single
 * object produces one instance. Each field is guarded by isNull, so missing or JSON-null keys keep
 * their defaults. Only the array version splits the city name and checks coordinates for empty
 * strings.
 */
package com.brivalio.brivalio2c.bean;

import com.brivalio.brivalio2c.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址实体类
 *
 */
public class ReceivingAddress extends AddressBase {

    private static final long serialVersionUID = 1L;
    /**
     * All fields start as null or false. They stay that way when the matching JSON key is missing
     * or null.
     */
    private String id;
    // 地址id

    private String addressPlus;
    // 门牌号

    private boolean isDefault;
    // 默认地址

    private String photo;
    // 头像

    private String ReceivingPresonName;
    // 收货人姓名

    private String ReceivingPresonTel;

    // 收货人电话

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddressPlus() {
        return addressPlus;
    }

    public void setAddressPlus(String addressPlus) {
        this.addressPlus = addressPlus;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getReceivingPresonName() {
        return ReceivingPresonName;
    }

    public void setReceivingPresonName(String receivingPresonName) {
        ReceivingPresonName = receivingPresonName;
    }

    public String getReceivingPresonTel() {
        return ReceivingPresonTel;
    }

    public void setReceivingPresonTel(String receivingPresonTel) {
        ReceivingPresonTel = receivingPresonTel;
    }

    /*
     * 解析收货地址
     */
    public static List<ReceivingAddress> jsonResolve(JSONArray ja) throws JSONException {
        ArrayList<ReceivingAddress> receivingAddresslist = new ArrayList<ReceivingAddress>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject address = ja.getJSONObject(i);
            ReceivingAddress receivingAddress = new ReceivingAddress();
            //id
            if (!address.isNull("id")) {
                receivingAddress.setId(address.getString("id"));
            }
            //区code
            if (!address.isNull("cityId")) {
                receivingAddress.setCityCode(address.getString("cityId"));
            }
            //区name
            if (!address.isNull("cityName")) {
                //省市区城
                receivingAddress.setCityName((address.getString("cityName")));
                // Splits "cityName" on commas. One part sets both city and district to that part.
                // Two parts set the city to the first and the district to the second. For example,
                // "X,Y" gives city "X" and district "Y". Three or more parts keep the full string
                // set just above as the city name and leave the district unset.
                String[] citys = address.getString("cityName").split(",");
                if (citys.length == 1) {
                    //直辖市
                    receivingAddress.setCityName(citys[0]);
                    receivingAddress.setDistrict(citys[0]);
                } else if (citys.length == 2) {
                    receivingAddress.setCityName(citys[0]);
                    receivingAddress.setDistrict(citys[1]);
                }
            }
            //详细地址
            if (!address.isNull("address")) {
                receivingAddress.setAddress(address.getString("address"));
            }
            //收货人
            if (!address.isNull("receivingPreson")) {
                receivingAddress.setReceivingPresonName(address.getString("receivingPreson"));
            }
            //联系电话
            if (!address.isNull("receivingPresonTel")) {
                receivingAddress.setReceivingPresonTel(address.getString("receivingPresonTel"));
            }
            //门牌号
            if (!address.isNull("houseNumber")) {
                receivingAddress.setAddressPlus(address.getString("houseNumber"));
            }
            //默认地址
            if (!address.isNull("isdefault")) {
                // Only the exact string "1" marks the address as default. Any other value sets
                // false, and an absent key also leaves false.
                if (address.getString("isdefault").equals("1")) {
                    receivingAddress.setDefault(true);
                } else {
                    receivingAddress.setDefault(false);
                }
            }
            //		经度
            if (!address.isNull("longitude")) {
                // Skips an empty string, because getDouble on "" would throw JSONException and
                // abort the whole list.
                if (TextUtils.notEmpty(address.getString("longitude"))) {
                    receivingAddress.setLongitude(address.getDouble("longitude"));
                }
            }
            //			纬度
            if (!address.isNull("latitude")) {
                if (TextUtils.notEmpty(address.getString("latitude"))) {
                    receivingAddress.setLatitude(address.getDouble("latitude"));
                }
            }

            receivingAddresslist.add(receivingAddress);
        }
        return receivingAddresslist;
    }

    /**
     * Parses one address. Unlike the list version, it does not read "cityName" and does not check
     * coordinates for empty strings, so an empty "longitude" or "latitude" makes getDouble throw.
     */
    public static ReceivingAddress jsonResolve(JSONObject address) throws JSONException {
        ReceivingAddress receivingAddress = new ReceivingAddress();
        //id
        if (!address.isNull("id")) {
            receivingAddress.setId(address.getString("id"));
        }
        //区code
        if (!address.isNull("cityId")) {
            receivingAddress.setCityCode(address.getString("cityId"));
        }
        //详细地址
        if (!address.isNull("address")) {
            receivingAddress.setAddress(address.getString("address"));
        }
        //收货人
        if (!address.isNull("receivingPreson")) {
            receivingAddress.setReceivingPresonName(address.getString("receivingPreson"));
        }
        //联系电话
        if (!address.isNull("receivingPresonTel")) {
            receivingAddress.setReceivingPresonTel(address.getString("receivingPresonTel"));
        }
        //门牌号
        if (!address.isNull("houseNumber")) {
            receivingAddress.setAddressPlus(address.getString("houseNumber"));
        }
        //默认地址
        if (!address.isNull("isdefault")) {
            // The same rule as in the list version applies: only "1" sets isDefault to true.
            if (address.getString("isdefault").equals("1")) {
                receivingAddress.setDefault(true);
            } else {
                receivingAddress.setDefault(false);
            }
        }
        //		经度
        if (!address.isNull("longitude")) {
            receivingAddress.setLongitude(address.getDouble("longitude"));
        }
        //			纬度
        if (!address.isNull("latitude")) {
            receivingAddress.setLatitude(address.getDouble("latitude"));
        }
        return receivingAddress;
    }
}
