/*
 * Bundles the settings a web screen reads, with optional NavBar, Refresh and Share groups nested
 * inside. Each setter returns its own object, so a config is built in one chain per level. For
 * Parcelable, writeToParcel turns the whole tree into one Gson JSON string and CREATOR parses it
 * back. Any field Gson can handle therefore travels without hand-written parcel code, and defaults
 * come from the field initializers whenever the JSON lacks a key.
 */
package com.zalrevio.library_webview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * What WebActivity shows: the URL, the bar, refresh, share, progress and float back settings, and
 * the JS method bound to the page's close (bindCallMethod). Setters chain; it travels as JSON.
 */
public class WebConfig implements Parcelable {
    /**
     * No default, so a config sent without a url has no url key in the JSON and reads back as
     * null.
     */
    private String url;
    private boolean forceLandSpace;
    /**
     * The only flag that starts true; Gson always writes primitives, so a false set by the sender
     * reaches the receiver as false.
     */
    private boolean showLoadFailView = true;
    private boolean progressHide;
    /**
     * Gson leaves null fields out of the JSON, and the receiving instance runs this initializer
     * before parsing. So setProgressColor(null) arrives as "#1E88E5", and the same holds for every
     * other defaulted string here and in NavBar and Refresh.
     */
    private String progressColor = "#1E88E5";
    private boolean showFloatReturn;
    private String floatReturnColor = "#333333";
    private boolean showRefresh;
    private boolean clearCookie;
    /**
     * Stored as given; nothing here checks that the page defines the method.
     */
    private String bindCallMethod;
    private boolean addImageLongPress;
    /**
     * The three nested groups stay null until set, so readers must handle a config with no bar,
     * refresh or share settings.
     */
    private NavBar navBar;
    private Refresh refresh;
    private Share share;

    public String getUrl() {
        return url;
    }

    /**
     * Like every setter in this class and its nested groups, returns this so settings chain, e.g.
     * new WebConfig().setUrl(u).setShowRefresh(true).
     */
    public WebConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public boolean isForceLandSpace() {
        return forceLandSpace;
    }

    /**
     * Stores the flag only; nothing here changes orientation.
     */
    public WebConfig setForceLandSpace(boolean forceLandSpace) {
        this.forceLandSpace = forceLandSpace;
        return this;
    }

    public boolean isShowLoadFailView() {
        return showLoadFailView;
    }

    public WebConfig setShowLoadFailView(boolean showLoadFailView) {
        this.showLoadFailView = showLoadFailView;
        return this;
    }

    public boolean isProgressHide() {
        return progressHide;
    }

    public WebConfig setProgressHide(boolean progressHide) {
        this.progressHide = progressHide;
        return this;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public WebConfig setProgressColor(String progressColor) {
        this.progressColor = progressColor;
        return this;
    }

    public boolean isShowFloatReturn() {
        return showFloatReturn;
    }

    public WebConfig setShowFloatReturn(boolean showFloatReturn) {
        this.showFloatReturn = showFloatReturn;
        return this;
    }

    public String getFloatReturnColor() {
        return floatReturnColor;
    }

    public WebConfig setFloatReturnColor(String floatReturnColor) {
        this.floatReturnColor = floatReturnColor;
        return this;
    }

    public boolean isShowRefresh() {
        return showRefresh;
    }

    public WebConfig setShowRefresh(boolean showRefresh) {
        this.showRefresh = showRefresh;
        return this;
    }

    public boolean isClearCookie() {
        return clearCookie;
    }

    public WebConfig setClearCookie(boolean clearCookie) {
        this.clearCookie = clearCookie;
        return this;
    }

    public String getBindCallMethod() {
        return bindCallMethod;
    }

    public WebConfig setBindCallMethod(String bindCallMethod) {
        this.bindCallMethod = bindCallMethod;
        return this;
    }

    public boolean isAddImageLongPress() {
        return addImageLongPress;
    }

    public WebConfig setAddImageLongPress(boolean addImageLongPress) {
        this.addImageLongPress = addImageLongPress;
        return this;
    }

    public NavBar getNavBar() {
        return navBar;
    }

    public WebConfig setNavBar(NavBar navBar) {
        this.navBar = navBar;
        return this;
    }

    public Refresh getRefresh() {
        return refresh;
    }

    public WebConfig setRefresh(Refresh refresh) {
        this.refresh = refresh;
        return this;
    }

    public Share getShare() {
        return share;
    }

    public WebConfig setShare(Share share) {
        this.share = share;
        return this;
    }

    /**
     * The bar: title, its colour and size (sp), button colour, background (a colour, or an image
     * URL), and position (1 puts the content above the bar).
     */
    public static class NavBar {
        private String barTitle;
        private String barTitleColor = "#FFFFFF";
        /**
         * A plain int in sp; 17 unless set.
         */
        private int barFontSize = 17;
        private String barButtonColor = "#FFFFFF";
        private String barColor = "#1E88E5";
        /**
         * Defaults to 0; only 1 has a meaning given in the class comment.
         */
        private int barPosition;

        public String getBarTitle() {
            return barTitle;
        }

        public NavBar setBarTitle(String barTitle) {
            this.barTitle = barTitle;
            return this;
        }

        public String getBarTitleColor() {
            return barTitleColor;
        }

        public NavBar setBarTitleColor(String barTitleColor) {
            this.barTitleColor = barTitleColor;
            return this;
        }

        public int getBarFontSize() {
            return barFontSize;
        }

        public NavBar setBarFontSize(int barFontSize) {
            this.barFontSize = barFontSize;
            return this;
        }

        public String getBarButtonColor() {
            return barButtonColor;
        }

        public NavBar setBarButtonColor(String barButtonColor) {
            this.barButtonColor = barButtonColor;
            return this;
        }

        public String getBarColor() {
            return barColor;
        }

        public NavBar setBarColor(String barColor) {
            this.barColor = barColor;
            return this;
        }

        public int getBarPosition() {
            return barPosition;
        }

        public NavBar setBarPosition(int barPosition) {
            this.barPosition = barPosition;
            return this;
        }
    }

    /**
     * The refresh button: url (empty reloads the page; target 2 opens it outside), a title shown
     * as text (else the icon at iconPath).
     */
    public static class Refresh {
        private String url;
        /**
         * 0 unless set; 2 is the only value with a stated meaning, opening the url outside.
         */
        private int target;
        private String title;
        private String titleColor = "#FFFFFF";
        /**
         * 15 unless set, separate from NavBar's barFontSize.
         */
        private int fontSize = 15;
        private String iconPath;

        public String getUrl() {
            return url;
        }

        public Refresh setUrl(String url) {
            this.url = url;
            return this;
        }

        public int getTarget() {
            return target;
        }

        public Refresh setTarget(int target) {
            this.target = target;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Refresh setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getTitleColor() {
            return titleColor;
        }

        public Refresh setTitleColor(String titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public int getFontSize() {
            return fontSize;
        }

        public Refresh setFontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public String getIconPath() {
            return iconPath;
        }

        public Refresh setIconPath(String iconPath) {
            this.iconPath = iconPath;
            return this;
        }
    }

    /**
     * What sharing sends.
     */
    public static class Share {
        /**
         * All four share fields start null, and Gson omits them from the JSON until they are set.
         */
        private String webpageUrl;
        private String title;
        private String description;
        private String thumbUrl;

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public Share setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Share setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public Share setDescription(String description) {
            this.description = description;
            return this;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public Share setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }
    }

    /**
     * 0 because the parcel holds only a string, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, nested groups included, becomes one JSON string; a new Gson is built
        // on each call.
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * Android finds this public static field by name when unparcelling; being static, it is
     * skipped by Gson and never enters the JSON.
     */
    public static final Creator<WebConfig> CREATOR = new Creator<WebConfig>() {
        @Override
        public WebConfig createFromParcel(Parcel in) {
            // Reads the single string back; Gson builds WebConfig and its nested groups through
            // their implicit no-argument constructors, so initializers set defaults first and JSON
            // values then overwrite them.
            return new Gson().fromJson(in.readString(), WebConfig.class);
        }

        @Override
        public WebConfig[] newArray(int size) {
            // The array factory that Creator requires; every slot starts null.
            return new WebConfig[size];
        }
    };
}
