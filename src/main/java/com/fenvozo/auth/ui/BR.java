/*
 * The auth UI's data binding variable ids, the same numbers as the app's merged BR
 * (com.pririnia.astellia.google.BR).
 */
package com.fenvozo.auth.ui;

public class BR {
  public static final int data = 2;
}
