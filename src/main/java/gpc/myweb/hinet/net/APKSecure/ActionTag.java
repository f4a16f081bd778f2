/*
 * Holds one action row's label, target class name, icons and actionType code; the constructor
 * starts text empty and every number at 0.
 */
package gpc.myweb.hinet.net.APKSecure;

public final class ActionTag
{
	final AppItem2 parent;
	
	public String label;
	public String className;
	public int iconRes;
	public int secondIconRes;
	
	public int actionType;
	
	public ActionTag(AppItem2 parent)
	{
		this.parent = parent;
		this.label = "";
		this.className = "";
		this.iconRes = 0;
		this.secondIconRes = 0;
		this.actionType = 0;
	}
}
