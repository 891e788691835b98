package com.ixteria.WisePosAnor.MenuMain;

/**
 * Callback that TabAdapterMenu fires whenever the pager asks for an item id.
 */
public interface VisibleN {
  void Invisble();

  void Visible();
}
