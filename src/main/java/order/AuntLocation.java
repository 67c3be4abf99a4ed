/*
 * Holds two ids, the text values lg and lat, and a distance, all as strings that stay null until
 * their setters run. Only lg and lat have getters in this class.
 */
package order;

/**
 * 附近师傅的位置
 */
public class AuntLocation {
    private String userId;
    private String workId;
    /**
     * Text rather than a number, so callers must parse it before doing any arithmetic.
     */
    private String lg;
    private String lat;
    private String distance;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getLg() {
        return lg;
    }

    public void setLg(String lg) {
        this.lg = lg;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
