/*
 * Two-component numeric vector stored as a pair and carrying an Arithmetic for T, so squared
 * distance can be computed generically with subtract, multiply and add. Distance then takes the
 * square root in double. Midpoint always works in float, and copy returns a Point2 that shares
 * this vector's arithmetic.
 */
package com.lantarex.android.util.geometry.base;

import com.lantarex.android.util.data.tuple.PairBase;
import com.lantarex.android.util.geometry.Point2;
import com.lantarex.android.util.math.Arithmetic;
import com.lantarex.android.util.math.ArithmeticProvider;

public class Vector2D<T extends Number> extends PairBase<T, T> implements ArithmeticProvider<T>
{
    @Override
    public Arithmetic<T> getArithmetic()
    {
        return arithmetic;
    }

    protected Arithmetic<T> arithmetic;

    public Vector2D(T x, T y)
    {
        // The arithmetic is picked from the runtime class of x, so x must be non-null because
        // getClass() is called on it.
        this(x, y, Arithmetic.forClass((Class<T>) x.getClass()));
    }

    public Vector2D(T x, T y, ArithmeticProvider<T> ifc)
    {
        super(x, y);
        this.arithmetic = ifc.getArithmetic();
    }

    public Point2<Float> midpoint(Vector2D<T> p)
    {
        return new Point2<Float>((getX().floatValue() + p.getX().floatValue()) / 2.0f, (getY().floatValue() + p.getY().floatValue()) / 2.0f, Arithmetic.forFloat());
    }

    public Point2<T> copy()
    {
        return new Point2<T>(getX(), getY(), arithmetic);
    }

    public T getX()
    {
        return getFirst();
    }

    public T getY()
    {
        return getSecond();
    }

    /**
     * Example: from (1,2) to (4,6) gives dx 3 and dy 4, so the result is 9+16 = 25 and distance
     * returns 5.
     */
    public T squaredDistance(Vector2D<T> o)
    {
        Arithmetic<T> ifc = arithmetic;

        T dx = ifc.subtract(o.getX(), this.getX());
        T dy = ifc.subtract(o.getY(), this.getY());

        return ifc.add(ifc.multiply(dx, dx), ifc.multiply(dy, dy));
    }

    public double distance(Vector2D<T> o)
    {
        return Math.sqrt(squaredDistance(o).doubleValue());
    }
}
