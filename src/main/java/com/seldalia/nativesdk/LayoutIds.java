/*
 * Copies of the SDK's R.layout ids for the confirm dialog, input dialog and support activity
 * layouts.
 */
package com.seldalia.nativesdk;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
  public static final int confirmDialog = R.layout.confirm_dialog;
  public static final int inputDialog = R.layout.input_dialog;
  public static final int activitySupport = R.layout.activity_support;
}
