/*
 * A place picked on a map: a type and a title from the constructor, a name and address, province,
 * city and district, and coordinates stored as doubles.
 */
package order;

/**
 * 地图选点的地点, 选定后作为EventBus事件发出
 */
public class LocationEvent {
    /**
     * type can be changed later with setType. title has no setter, so the two-argument constructor
     * fixes it, and the empty constructor leaves it null.
     */
    private int type;
    private String title;
    private String name;
    private String address;
    private String province;
    private String city;
    private String district;
    /**
     * Starts as empty text rather than null. It has no setter, so getStreetNumber returns that
     * value unless the field is written directly.
     */
    private String streetNumber = "";
    /**
     * Latitude and longitude default to 0.0 until set, so an unset point reads as 0, 0 rather than
     * null.
     */
    private double latitude;
    private double longitude;

    public LocationEvent() {
    }

    public LocationEvent(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /** The street address of the place. */
    public String getStreet() {
        // Reads the same field as getAddress.
        return address;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
