/*
 * Models one expandable row of the detail list: a title, a subtitle, an icon given as either a
 * resource id or a drawable, an optional extraView shown when the row is expanded, and ActionTag
 * children that each point back to this item.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class AppItem2
{
	public String title, subtitle;
	public Drawable icon;
	public int iconResId;
	public boolean expanded;
	public LinearLayout extraView;
	public List<ActionTag> children;
	
	public AppItem2()
	{
		title = "";
		subtitle = "";
		icon = null;
		iconResId = 0;
		expanded = false;
		extraView = null;
		children = new ArrayList<ActionTag>();
	}
	
	/**
	 * This overload leaves actionType at 0, which ActionClickListener treats as no action.
	 */
	public final void addChild (String label, String className)
	{
		final ActionTag tag = new ActionTag(this);
		tag.label = label;
		tag.className = className;
		tag.iconRes = 0;
		tag.secondIconRes = 0;
		
		this.children.add (tag);
	}
	
	public final void addChild (String label, String className, int iconRes, int actionType)
	{
		final ActionTag tag = new ActionTag(this);
		tag.label = label;
		tag.className = className;
		tag.iconRes = iconRes;
		tag.secondIconRes = 0;
		tag.actionType = actionType;
		
		this.children.add (tag);
	}
}
