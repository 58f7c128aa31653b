/*
 * Thin point type that only forwards to the two Vector2D constructors and inherits all coordinate
 * and distance behaviour.
 */
package com.lantarex.android.util.geometry;

import com.lantarex.android.util.geometry.base.Vector2D;
import com.lantarex.android.util.math.ArithmeticProvider;

public class Point2<T extends Number> extends Vector2D<T>
{
    public Point2(T x, T y)
    {
        super(x, y);
    }

    public Point2(T x, T y, ArithmeticProvider<T> ifc)
    {
        super(x, y, ifc);
    }
}
