package com.seldalia.nativesdk.admobext.exts;

import android.content.Context;

/// Holds a context and an ad unit id.
public final class AdConfig {
  /**
   * Stores the given context and ad unit id in final fields.
   */
  public AdConfig(Context context, String unitId) {
    this.context = context;
    this.unitId = unitId;
  }

  public final Context context;
  public final String unitId;
}
