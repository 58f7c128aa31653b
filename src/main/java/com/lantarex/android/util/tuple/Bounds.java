package com.lantarex.android.util.tuple;

/**
 * Four values, such as a rectangle's x, y, width and height.
 */
public class Bounds<A, B, C, D>
{
	private final A first;
	private final B second;
	private final C third;
	private final D fourth;

	public Bounds(A first, B second, C third, D fourth)
	{
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	public A getFirst() { return first; }
	public B getSecond() { return second; }
	public C getThird() { return third; }
	public D getFourth() { return fourth; }
}
