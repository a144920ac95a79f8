/*
 * Abstract base for color schemes that holds a threshold, a name, fixed colors parsed once per
 * instance, and a list shared between threads. Subclasses override reset and replace the threshold
 * after this constructor returns.
 */
package com.garnorex.scheme;

import android.graphics.Color;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ColorScheme {
    /**
     * Stays 200 until a subclass constructor overwrites it after super() returns.
     */
    protected int threshold = 200;

    protected String name;
    int orange = Color.parseColor("#FFA500");
    int red = Color.parseColor("#ff0000");
    int green = Color.parseColor("#00ff00");
    int blue = Color.parseColor("#0000ff");
    int yellow = Color.parseColor("#ffff00");
    int cyan = Color.parseColor("#00ffff");
    int purple = Color.parseColor("#800080");
    int white = Color.parseColor("#ffffff");
    int pink = Color.parseColor("#ffc0cb");
    int lightGreen = Color.parseColor("#90ee90");
    int lightSkyBlue = Color.parseColor("#87cefa");
    int lightYellow = Color.parseColor("#ffff58");
    int plum = Color.parseColor("#dda0dd");

    /**
     * Copy-on-write list, so iteration walks a snapshot while other threads add or remove items.
     */
    protected CopyOnWriteArrayList items = new CopyOnWriteArrayList();

    public void reset(){

    }

    public String getName(){
        return this.name;
    }

    public ColorScheme(){
        init();
    }


    private void init(){

    }
}
