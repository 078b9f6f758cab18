/*
 * Holds a drawable resource id for a style preview and a free flag, both fixed at construction.
 */
package com.solvezo.callscreen.ios.item;

public class ItemStyle {
    private int image;
    private boolean free;


    public ItemStyle(int image, boolean free) {
        this.image = image;
        this.free = free;
    }

    public int getImage() {
        return image;
    }

    public boolean isFree() {
        return free;
    }
}
