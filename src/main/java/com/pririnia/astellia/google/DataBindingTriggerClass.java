/*
 * Empty class with no fields or methods, so nothing in it runs.
 */
package com.pririnia.astellia.google;

public class DataBindingTriggerClass {
}
