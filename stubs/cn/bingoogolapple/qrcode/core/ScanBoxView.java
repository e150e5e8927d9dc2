/*
 * Stand-in for the BGA QR code view's scan box (not served): holds its tip text.
 */
package cn.bingoogolapple.qrcode.core;

public class ScanBoxView {
    private String tipText;

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public String getTipText() {
        return tipText;
    }
}
