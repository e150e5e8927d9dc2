/*
 * Stand-in for the image editor's settings (the editor is not served): rotation in degrees
 * (a multiple of 90) and the JPEG quality of the saved image.
 */
package me.kareluo.imaging;

public class EditConfig {
    public int rotation;
    public int quality = 90;
}
