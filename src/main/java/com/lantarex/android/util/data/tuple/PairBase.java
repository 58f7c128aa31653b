/*
 * Holds an immutable pair whose equals and hashCode both come from the two values, so null members
 * are allowed and equal pairs hash alike.
 */
package com.lantarex.android.util.data.tuple;

import java.util.Objects;

/**
 * Two values with value equality.
 */
public class PairBase<A, B>
{
	private final A first;
	private final B second;

	public PairBase(A first, B second)
	{
		this.first = first;
		this.second = second;
	}

	public A getFirst() { return first; }
	public B getSecond() { return second; }

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof PairBase)) return false;
		PairBase<?, ?> other = (PairBase<?, ?>) obj;
		// Objects.equals treats two nulls as equal, so (null, 1) equals (null, 1).
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(first, second);
	}
}
