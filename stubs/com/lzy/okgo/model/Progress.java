/*
 * Stand-in for OkGo's Progress (OkGo is not served).
 */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
}
