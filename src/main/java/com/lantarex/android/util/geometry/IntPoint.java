/*
 * Mutable integer pair that can be negated or added to in place; equals and hashCode look only at
 * dx and dy, so two instances holding equal values also hash alike.
 */
package com.lantarex.android.util.geometry;

public class IntPoint
{
    public int dx;
    public int dy;

    public IntPoint() {}

    public IntPoint(int x, int y)
    {
        this.dx = x;
        this.dy = y;
    }

    public void negate()
    {
        dx = -dx;
        dy = -dy;
    }

    public void add(IntPoint p)
    {
        dx += p.dx;
        dy += p.dy;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof IntPoint)) return false;
        if (this == obj) return true;
        IntPoint p = (IntPoint)obj;
        return matches(p.dx, p.dy);
    }

    @Override
    public int hashCode()
    {
        // Example: (1,2) hashes to 31*1+2 = 33, and (0,33) also gives 33, so distinct points can
        // share a hash.
        return 31 * dx + dy;
    }

    public boolean matches(int x, int y)
    {
        return ((dx == x) && (dy == y));
    }
}
