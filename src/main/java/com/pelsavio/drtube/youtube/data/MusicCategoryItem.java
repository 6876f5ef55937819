package com.pelsavio.drtube.youtube.data;

/**
 * One row of the music category list: its type, its shown name, and whether it is the selected
 * row.
 */
public class MusicCategoryItem {

    public enum Type {
        FAVORITE, YOUTUBE, HISTORY
    }

    private Type type;
    private String name;
    private boolean selected = false;

    public MusicCategoryItem(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "MusicCategoryItem{type=" + type + ", name=" + name + ", selected=" + selected + "}";
    }
}
