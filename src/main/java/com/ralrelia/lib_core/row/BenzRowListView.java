/*
 * Row kind for list adapters; each row supplies its own view through getView.
 */
package com.ralrelia.lib_core.row;

import android.view.View;
import android.view.ViewGroup;

public abstract class BenzRowListView extends BenzRowBaseView {
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
