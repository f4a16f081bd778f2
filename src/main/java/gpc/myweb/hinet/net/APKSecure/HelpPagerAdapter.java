/*
 * Supplies prebuilt help page views to a ViewPager. Each position adds or removes the same view
 * object from the pages list, and the page count follows the list's size.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class HelpPagerAdapter extends android.support.v4.view.PagerAdapter
{
	final Help help;
	
	/**
	 * A position indexes straight into this list, so pages must hold every view before the pager
	 * asks for one.
	 */
	List<View> pages = new ArrayList<View>();
	
	public HelpPagerAdapter (Help help)
	{
		super();
		this.help = help;
	}
	
	@Override
	public final void destroyItem (ViewGroup container, int position, Object object){ container.removeView (pages.get(position)); }
	
	@Override
	public final Object instantiateItem (ViewGroup container, int position)
	{
		// The page view itself is returned as the key, which is why isViewFromObject compares by
		// identity.
		container.addView (pages.get(position), 0);
		return pages.get(position);
	}
	
	@Override
	public final int getCount(){ return pages.size(); }
	
	@Override
	public final boolean isViewFromObject (View view, Object object){ return view == object; }
}
