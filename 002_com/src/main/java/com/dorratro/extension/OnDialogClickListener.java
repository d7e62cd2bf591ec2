package com.dorratro.extension;

import android.view.View;

/**
 * Callback for a dialog click; receives the view that was clicked.
 */
public abstract interface OnDialogClickListener
{
  public abstract void onClick(View view);
}
