package net.lanranor.model;

/**
 * A category tag: its name and its colour ("#RRGGBB"; empty shows no tag).
 */
public class Category {

    private final String mName;
    private final String mColor;

    public Category(String name, String color) {
        mName = name == null ? "" : name;
        mColor = color == null ? "" : color;
    }

    public String getName() {
        return mName;
    }

    public String getColor() {
        return mColor;
    }
}
