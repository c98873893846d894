/*
 * Stand-in for LoopView, the wheel picker, which no registry serves: a small working wheel with the
 * members that LiveSettingActivity calls.
 */
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
