/*
 * Base row kind; getViewType lets an adapter tell row kinds apart.
 */
package com.ralrelia.lib_core.row;

public abstract class BenzRowBaseView {
    public abstract int getViewType();
}
