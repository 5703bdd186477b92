/*
 * A DateTimeValue subtype whose private constructor passes null, so no other class can create one.
 */
package IxnoRen;

class DateValue extends DateTimeValue { private DateValue() { super(null); } }
