/*
 * Pair-backed numeric vector with x and y accessors. Its only constructor is protected, starts
 * both coordinates as null and leaves the arithmetic field unset.
 */
package com.lantarex.android.util.geometry.base;

import com.lantarex.android.util.data.tuple.PairBase;
import com.lantarex.android.util.math.Arithmetic;
import com.lantarex.android.util.math.ArithmeticProvider;

public class VectorBase<T extends Number> extends PairBase<T, T> implements ArithmeticProvider<T>
{
    @Override
    public Arithmetic<T> getArithmetic()
    {
        return arithmetic;
    }

    protected Arithmetic<T> arithmetic;

    protected VectorBase()
    {
        super(null, null);
    }

    public T getX()
    {
        return getFirst();
    }

    public T getY()
    {
        return getSecond();
    }
}
