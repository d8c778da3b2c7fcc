/*
 * Checked exception with no message; ParamSource throws it when a source has no usable value.
 */
package com.pribetra.plugin.b;

public class PaymentException extends Exception {
}
