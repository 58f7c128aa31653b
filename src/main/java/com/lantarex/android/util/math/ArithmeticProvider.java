/*
 * Supplies the Arithmetic used to compute with values of type T.
 */
package com.lantarex.android.util.math;

public interface ArithmeticProvider<T extends Number>
{
	Arithmetic<T> getArithmetic();
}
