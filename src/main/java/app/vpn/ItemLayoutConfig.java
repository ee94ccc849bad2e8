package app.vpn;

import android.content.Context;

/**
 * Implements item layout configuration.
 */

public class ItemLayoutConfig extends ItemLayoutBase {

    /**
     * Constructor for ItemLayoutConfig.
     *
     * @param context The context to instantiate the item layout for.
     */
    public ItemLayoutConfig(final Context context) {
        super(context);
    }

    @Override
    public int getItemDefaultMarginResId() {
        // Returns a dimension resource ID rather than a pixel size, so it must be resolved through
        // resources before use.
        return R.dimen.item_default_margin;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.item_layout;
    }
}
