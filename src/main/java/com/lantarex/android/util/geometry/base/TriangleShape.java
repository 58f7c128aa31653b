/*
 * Stores three copied 2D vertices as a triple and derives perimeter and incenter from side lengths
 * cached at construction. The constructor copies each vertex, takes the arithmetic from the first
 * one, and only then fills the side-length array, so the cache reflects the stored copies. The
 * lengths are computed once and not refreshed afterwards. The incenter is always produced in
 * float, whatever T is.
 */
package com.lantarex.android.util.geometry.base;

import com.lantarex.android.util.data.tuple.TripleBase;
import com.lantarex.android.util.geometry.Point2;
import com.lantarex.android.util.math.Arithmetic;
import com.lantarex.android.util.math.ArithmeticProvider;

public class TriangleShape<T extends Number> extends TripleBase<Point2<T>, Point2<T>, Point2<T>> implements ArithmeticProvider<T>
{
    @Override
    public Arithmetic<T> getArithmetic()
    {
        return arithmetic;
    }

    protected Arithmetic<T> arithmetic;
    /**
     * Index i holds the side opposite vertex i+1: [0] is second to third, [1] third to first, [2]
     * first to second, which is the layout the incenter weights rely on.
     */
    float[] sideLengths = new float[3];

    public TriangleShape(Vector2D<T> p1, Vector2D<T> p2, Vector2D<T> p3)
    {
        // Copying means later changes to the caller's vectors cannot make the cached side lengths
        // disagree with the stored vertices.
        super(p1.copy(), p2.copy(), p3.copy());
        this.arithmetic = p1.getArithmetic();
        // Must follow super(), since it reads the vertices back through the vertex accessors.
        computeSideLengths();
    }

    public Vector2D<T> firstVertex()
    {
        return getFirst();
    }

    public Vector2D<T> secondVertex()
    {
        return getSecond();
    }

    public Vector2D<T> thirdVertex()
    {
        return getThird();
    }

    public float perimeter()
    {
        return sideLengths[0] + sideLengths[1] + sideLengths[2];
    }

    /**
     * Averages the vertices, each weighted by the length of its opposite side, then divides by the
     * perimeter. Example: (0,0), (4,0), (0,3) give sides 5, 3, 4 and perimeter 12, so x =
     * (5*0+3*4+4*0)/12 = 1 and y = (5*0+3*0+4*3)/12 = 1.
     */
    public Point2<Float> incenter()
    {
        float p = perimeter();

        Arithmetic<Float> f = Arithmetic.forFloat();

        return new Point2<Float>
            (
                f.divide
                (
                    f.add
                    (
                        f.multiply(sideLengths[0], firstVertex().getX()),
                        f.add
                        (
                            f.multiply(sideLengths[1], secondVertex().getX()),
                            f.multiply(sideLengths[2], thirdVertex().getX())
                        )
                    ),
                p),

                f.divide
                (
                    f.add
                    (
                        f.multiply(sideLengths[0], firstVertex().getY()),
                        f.add
                        (
                            f.multiply(sideLengths[1], secondVertex().getY()),
                            f.multiply(sideLengths[2], thirdVertex().getY())
                        )
                    ),
                p),

                f
            );
    }

    private void computeSideLengths()
    {
        sideLengths[0] = (float)secondVertex().distance(thirdVertex());
        sideLengths[1] = (float)thirdVertex().distance(firstVertex());
        sideLengths[2] = (float)firstVertex().distance(secondVertex());
    }
}
