/*
 * Plain holder for one map category chip: id, image resource and title are fixed once the
 * constructor runs, and only the selected flag can change later, through setSelected.
 */
package com.norletra.pelak.model;

/**
 * A map category chip. selected is 1 for the chosen chip and 0 for the others.
 */
public class Category {
    private int id;
    private int imageResource;
    private int selected;
    private String title;

    public Category(int id, int imageResource, int selected, String title) {
        this.id = id;
        this.imageResource = imageResource;
        this.selected = selected;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * This changes only this chip, so a caller that moves the selection must also clear the chip
     * that was selected before.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }
}
