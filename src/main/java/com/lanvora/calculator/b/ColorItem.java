/*
 * Holds one colour choice: an image resource id, a colour resource id that the adapter resolves to
 * text colour, and a display name.
 */
package com.lanvora.calculator.b;

public class ColorItem {
    private Integer imageResId;
    private Integer color;
    private String name;
    public Integer getImageResId() {
        return imageResId;
    }
    public void setImageResId(Integer imageResId) {
        this.imageResId = imageResId;
    }
    public Integer getColor() {
        return color;
    }
    public void setColor(Integer color) {
        this.color = color;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
