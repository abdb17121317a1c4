/*
 * Callback contract for a content menu: it reports when the menu closes, and when an item of a
 * given type and int value changes or is selected.
 */
package com.fendeno;

import com.valrovel.enumerator.ContentMenuType;

public interface ContentMenuListener
{

    public abstract void onMenuClosed();

    public abstract void onMenuItemChanged(ContentMenuType contentmenutype, int i);

    public abstract void onMenuItemSelected(ContentMenuType contentmenutype, int i);
}
