/*
 * Default width and height, both 800, shared as public constants.
 */
package com.dradetro.sale.view;

public class Constant {
    public static final int DEFAULT_WIDTH = 800;
    public static final int DEFAULT_HEIGHT = 800;
}
