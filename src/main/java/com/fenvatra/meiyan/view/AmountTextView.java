/*
 * Declares an empty public class with no members or behavior.
 */
package com.fenvatra.meiyan.view;

public class AmountTextView {}
