package com.valrovel.items;

/**
 * A tutorial picture page: text is the image, version the text resource id, weight the text
 * position and bold whether it is measured from the top.
 */
public class TextRecord extends BaseRecord {

    private String text;
    private int version;
    private float weight;
    private boolean bold;

    public TextRecord(String text, int version, float weight, boolean bold) {
        this.text = text;
        this.version = version;
        this.weight = weight;
        this.bold = bold;
    }

    public String getText() {
        return text;
    }

    public int getVersion() {
        return version;
    }

    public float getWeight() {
        return weight;
    }

    public boolean isBold() {
        return bold;
    }
}
