// Stand-in for ZBar's Image: a camera frame (Y800 grey, or NV21 whose first plane is the same).
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        // format ignored here; ZBar stores it.
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
