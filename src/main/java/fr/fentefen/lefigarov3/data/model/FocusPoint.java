package fr.fentefen.lefigarov3.data.model;

/**
 * Point of an image to keep in view when it is cropped, relative to its size (0 to 1).
 */
public class FocusPoint {

    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
