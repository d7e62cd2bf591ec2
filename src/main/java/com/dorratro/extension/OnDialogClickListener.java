/*
 * Single-method listener that receives the View which was clicked.
 */
package com.dorratro.extension;

import android.view.View;

public interface OnDialogClickListener
{
  public void onClick(View view);
}
