/*
 * Looks resources up by name in the host application's package, with one shortcut per resource
 * type.
 */
package cm.pass.sdk.utils;

import android.content.Context;

/** Resource ids by name, so the SDK needs no R class of its own. */
public class ResourceUtils {
	public static int getIdentifier(Context context, String name, String type) {
		// Resources.getIdentifier returns 0 when no resource has that name and type, so a missing
		// name gives 0 rather than an exception.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}
}
