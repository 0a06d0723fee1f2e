/*
 * Records where and how one product's text and shape overlay sits: offsets, rotation, scale,
 * colour, gravity and font for each part. The object only stores values. SetProduct holds it
 * through its item field, and nothing in this class moves or draws a view.
 */
package model;

import android.graphics.Typeface;

public class ShapeTextProduct {
    Product product;
    String text;
    /**
     * Margins and rotations start at 0f, scales at 1 (the size GenerateSet places items at).
     */
    float  textMarginTop, textMarginLeft, textRotation, textScale = 1, shapeMarginTop , shapeMarginLeft , shapeRotation , shapeScale = 1;
    /**
     * Start at 0 until set. Under Android's ARGB packing a colour of 0 is fully transparent, and
     * gravity 0 is Gravity.NO_GRAVITY.
     */
    int textColor,shapeColor , textGravity;
    /**
     * Not saved with the draft: a Typeface can't be rebuilt from JSON.
     */
    transient Typeface textFont;

    public int getTextGravity() {
        return textGravity;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }

    /**
     * Can be null after the object is restored from saved data, because this field is not saved
     * with the rest. It must be set again before the font is used.
     */
    public Typeface getTextFont() {
        return textFont;
    }

    public void setTextFont(Typeface textFont) {
        this.textFont = textFont;
    }

    public int getShapeColor() {
        return shapeColor;
    }

    public void setShapeColor(int shapeColor) {
        this.shapeColor = shapeColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getShapeMarginLeft() {
        return shapeMarginLeft;
    }

    public void setShapeMarginLeft(float shapeMarginLeft) {
        this.shapeMarginLeft = shapeMarginLeft;
    }

    public float getShapeMarginTop() {
        return shapeMarginTop;
    }

    public void setShapeMarginTop(float shapeMarginTop) {
        this.shapeMarginTop = shapeMarginTop;
    }

    public float getShapeRotation() {
        return shapeRotation;
    }

    public void setShapeRotation(float shapeRotation) {
        this.shapeRotation = shapeRotation;
    }

    public float getShapeScale() {
        return shapeScale;
    }

    public void setShapeScale(float shapeScale) {
        this.shapeScale = shapeScale;
    }

    /**
     * Only product and text are set. Every placement field keeps its declared default, so a new
     * item sits unmoved and unrotated at scale 1.
     */
    public ShapeTextProduct(Product product, String text) {
        this.product = product;
        this.text = text;
    }

    public float getTextMarginLeft() {
        return textMarginLeft;
    }

    public void setTextMarginLeft(float textMarginLeft) {
        this.textMarginLeft = textMarginLeft;
    }

    public float getTextMarginTop() {
        return textMarginTop;
    }

    public void setTextMarginTop(float textMarginTop) {
        this.textMarginTop = textMarginTop;
    }

    public float getTextRotation() {
        return textRotation;
    }

    public void setTextRotation(float textRotation) {
        this.textRotation = textRotation;
    }

    public float getTextScale() {
        return textScale;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
