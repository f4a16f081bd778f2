/*
 * Plain holder for an app's label and icon; both stay null until ApkResourceLoader fills them.
 */
package obvario.appinfo;

import android.graphics.drawable.Drawable;

public final class LabelIcon
{
	public Drawable icon = null;
	public CharSequence label = null;
	
}
