/*
 * Stand-in for ShareSDK's one-key share sheet: it keeps what the screen set, and show() only tells
 * the user it was shared (a Toast naming the title). Nothing is sent anywhere. lastShown() is the
 * content last shown.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {
    private static OnekeyShare lastShown;
    private String title, titleUrl, text, imagePath, url, comment, site, siteUrl;

    public static OnekeyShare lastShown() {
        return lastShown;
    }

    public void disableSSOWhenAuthorize() {
    }

    /**
     * Both arguments are ignored here; the real OnekeyShare uses them for the notification shown
     * while a share is sent.
     */
    public void setNotification(int icon, String title) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void show(Context context) {
        lastShown = this;
        Toast.makeText(context, "已分享：" + title, Toast.LENGTH_SHORT).show();
    }
}
