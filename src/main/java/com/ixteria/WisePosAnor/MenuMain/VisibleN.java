package com.ixteria.WisePosAnor.MenuMain;

/**
 * Callback that TabAdapterMenu fires whenever the pager selects a page.
 */
public interface VisibleN {
  void Invisble();

  void Visible();
}
