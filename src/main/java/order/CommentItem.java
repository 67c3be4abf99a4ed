/*
 * A review with its time, text, star level, the reviewer's phone and photo, and up to two attached
 * images. Some getters use other names for the fields: getMobile reads phone, and getAvatar reads
 * photo.
 */
package order;

/**
 * 评价
 */
public class CommentItem {
    private String contentTime;
    private String content;
    private String starLevel;
    private String phone;
    private String photo;
    /**
     * image1 and image2 are separate fields rather than a list, and each is null until set.
     */
    private String image1;
    private String image2;

    public void setContentTime(String contentTime) {
        this.contentTime = contentTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStarLevel(String starLevel) {
        this.starLevel = starLevel;
    }

    public String getMobile() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }
}
