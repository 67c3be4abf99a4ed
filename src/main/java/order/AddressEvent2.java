/*
 * A shipping address: names, contact phone, region names and region numbers, postcode, and
 * coordinates. Several getters are aliases that return the same field under another name.
 * Serializable lets the object travel in an Intent or Bundle.
 */
package order;

import java.io.Serializable;

/**
 * 收货地址, 选择地址时也作为EventBus事件发出
 */
public class AddressEvent2 implements Serializable {
    private String id;
    private String shipName;
    private String telephone;
    private String address;
    /**
     * Stored as an int, so it reads 0 when it has never been set.
     */
    private int isDefault;
    private String provinceName;
    private String cityName;
    private String areaName;
    private String postcode;
    private String addressExtend;
    private String provinceNum;
    private String cityNum;
    private String areaNum;
    /**
     * The coordinates are kept as strings and are null until set, so callers must parse them
     * before using them as numbers.
     */
    private String longitude;
    private String latitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShipName() {
        return shipName;
    }

    /**
     * Returns the same value as getShipName.
     */
    public String getConsignee() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public String getTelephone() {
        return telephone;
    }

    /**
     * Returns the same value as getTelephone.
     */
    public String getPhone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the same value as getAddress.
     */
    public String getDetailAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getAddressExtend() {
        return addressExtend;
    }

    public void setAddressExtend(String addressExtend) {
        this.addressExtend = addressExtend;
    }

    /**
     * Returns provinceNum, which setProvinceNum writes, not provinceName. getCity and getArea
     * likewise return cityNum and areaNum.
     */
    public String getProvince() {
        return provinceNum;
    }

    public void setProvinceNum(String provinceNum) {
        this.provinceNum = provinceNum;
    }

    public String getCity() {
        return cityNum;
    }

    public void setCityNum(String cityNum) {
        this.cityNum = cityNum;
    }

    public String getArea() {
        return areaNum;
    }

    public void setAreaNum(String areaNum) {
        this.areaNum = areaNum;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
