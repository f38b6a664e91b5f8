/*
 * Declares an empty model type with no fields or methods.
 */
package com.fenvatra.meiyan.model;

public class ConfirmOrder {

}
