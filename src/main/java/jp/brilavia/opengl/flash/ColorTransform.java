package jp.brilavia.opengl.flash;

/**
 * Colour transform term of a placed character; 256 stands for 1.0.
 */
public class ColorTransform {

    public int r;
    public int g;
    public int b;
    public int a;

    public ColorTransform(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
