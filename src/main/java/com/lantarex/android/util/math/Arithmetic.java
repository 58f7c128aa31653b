/*
 * Keeps one shared, stateless instance per boxed type: Float, Double, Integer and Long. Each
 * operation converts both operands with the matching Number accessor, computes in that primitive
 * type and boxes the result. forClass picks the instance by exact class, and each instance acts as
 * its own ArithmeticProvider.
 */
package com.lantarex.android.util.math;

/**
 * The four basic operations in one boxed number type, so generic geometry can compute with it;
 * operands of any number type are converted to it.
 */
public abstract class Arithmetic<T extends Number> implements ArithmeticProvider<T>
{
	public abstract T add(Number a, Number b);
	public abstract T subtract(Number a, Number b);
	public abstract T multiply(Number a, Number b);
	public abstract T divide(Number a, Number b);

	/**
	 * An Arithmetic serves as its own provider, so code that takes a provider also accepts the
	 * Arithmetic directly.
	 */
	@Override
	public Arithmetic<T> getArithmetic()
	{
		return this;
	}

	private static final Arithmetic<Float> FLOAT = new Arithmetic<Float>()
	{
		public Float add(Number a, Number b) { return a.floatValue() + b.floatValue(); }
		public Float subtract(Number a, Number b) { return a.floatValue() - b.floatValue(); }
		public Float multiply(Number a, Number b) { return a.floatValue() * b.floatValue(); }
		public Float divide(Number a, Number b) { return a.floatValue() / b.floatValue(); }
	};

	private static final Arithmetic<Double> DOUBLE = new Arithmetic<Double>()
	{
		public Double add(Number a, Number b) { return a.doubleValue() + b.doubleValue(); }
		public Double subtract(Number a, Number b) { return a.doubleValue() - b.doubleValue(); }
		public Double multiply(Number a, Number b) { return a.doubleValue() * b.doubleValue(); }
		public Double divide(Number a, Number b) { return a.doubleValue() / b.doubleValue(); }
	};

	/**
	 * Operands are truncated by intValue first, so add(2.7, 1.6) gives 2 + 1 = 3; results wrap on
	 * overflow and dividing by zero throws ArithmeticException, while FLOAT and DOUBLE give
	 * infinity or NaN instead.
	 */
	private static final Arithmetic<Integer> INTEGER = new Arithmetic<Integer>()
	{
		public Integer add(Number a, Number b) { return a.intValue() + b.intValue(); }
		public Integer subtract(Number a, Number b) { return a.intValue() - b.intValue(); }
		public Integer multiply(Number a, Number b) { return a.intValue() * b.intValue(); }
		public Integer divide(Number a, Number b) { return a.intValue() / b.intValue(); }
	};

	private static final Arithmetic<Long> LONG = new Arithmetic<Long>()
	{
		public Long add(Number a, Number b) { return a.longValue() + b.longValue(); }
		public Long subtract(Number a, Number b) { return a.longValue() - b.longValue(); }
		public Long multiply(Number a, Number b) { return a.longValue() * b.longValue(); }
		public Long divide(Number a, Number b) { return a.longValue() / b.longValue(); }
	};

	public static Arithmetic<Float> forFloat()
	{
		return FLOAT;
	}

	/**
	 * Matches the exact boxed class only, so Short.class or int.class throws
	 * IllegalArgumentException; each cast holds because its branch returns the instance built for
	 * that very type.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Number> Arithmetic<T> forClass(Class<T> type)
	{
		if (type == Float.class) return (Arithmetic<T>) FLOAT;
		if (type == Double.class) return (Arithmetic<T>) DOUBLE;
		if (type == Integer.class) return (Arithmetic<T>) INTEGER;
		if (type == Long.class) return (Arithmetic<T>) LONG;
		throw new IllegalArgumentException("No arithmetic for " + type);
	}
}
