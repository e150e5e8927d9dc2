/*
 * Holds a push channel's error code and message as final strings and, through Parcelable, lets
 * them travel in a Bundle or Intent.
 */
package com.zalrevio.library_push_base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel's registration error.
 */
public class ErrorInfo implements Parcelable {
    /**
     * A String, unlike BaseEvent's int codes.
     */
    private final String code;
    private final String message;

    public ErrorInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Reads in the order writeToParcel writes, code then message; swapping either side would swap
     * the two values.
     */
    protected ErrorInfo(Parcel in) {
        code = in.readString();
        message = in.readString();
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {
        @Override
        public ErrorInfo createFromParcel(Parcel in) {
            return new ErrorInfo(in);
        }

        @Override
        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };
}
