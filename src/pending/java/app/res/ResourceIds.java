/*
 * Holds one constant that aliases R's action_settings view id.
 */
package app.res;

import uk.co.valroro.odins.R;

public final class ResourceIds {

    public static final int viewId = R.id.action_settings;
}
