/*
 * Callback that receives the index ListBrowserView holds after each tap.
 */
package com.zaltabex.dmlib.widget;

public interface ListBrowserViewInt {
   public void onListBrowserIdSelectedChanged(int id);
}
