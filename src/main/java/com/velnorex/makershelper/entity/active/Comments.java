/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.velnorex.makershelper.entity.active;

public class Comments {
}
