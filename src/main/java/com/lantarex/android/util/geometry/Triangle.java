/*
 * Public triangle type whose constructor hands its three vertices to TriangleShape, which copies
 * them and caches side lengths.
 */
package com.lantarex.android.util.geometry;

import com.lantarex.android.util.geometry.base.TriangleShape;
import com.lantarex.android.util.geometry.base.Vector2D;

public class Triangle<T extends Number> extends TriangleShape<T>
{
    public Triangle(Vector2D<T> p1, Vector2D<T> p2, Vector2D<T> p3)
    {
        super(p1, p2, p3);
    }
}
