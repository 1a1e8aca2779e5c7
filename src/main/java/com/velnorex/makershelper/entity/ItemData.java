/*
 * Pairs an image string with a thumbnail string; neither is derived from the other.
 */
package com.velnorex.makershelper.entity;

public class ItemData {
    public String image;
    public String imageThumb;
}
