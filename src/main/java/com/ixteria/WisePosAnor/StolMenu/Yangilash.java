/*
 * Declares one no-argument callback, yangila, for implementers to run.
 */
package com.ixteria.WisePosAnor.StolMenu;

public interface Yangilash {

    void yangila();
}
