/*
 * Keeps Help's six indicator dots in step with the pager. On each page selection, every dot is
 * reset to the small image, and then the dot for the current page gets the middle image. The
 * scroll callbacks do nothing.
 */
package gpc.myweb.hinet.net.APKSecure;

final class PageIndicatorListener implements android.support.v4.view.ViewPager.OnPageChangeListener
{
	final Help help;
	
	PageIndicatorListener (Help help)
	{
		this.help = help;
	}
	
	@Override
	public final void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) { }
	
	@Override
	public final void onPageSelected (int position)
	{
		// Reads the page from the pager rather than from the position argument.
		final int currentPage = help.pager.getCurrentItem();
    	
    	// Resetting all six dots first leaves only one of them highlighted afterwards.
    	help.dot1.setImageResource (R.drawable.homescreen_menu_page_focus_small);
    	help.dot2.setImageResource (R.drawable.homescreen_menu_page_focus_small);
    	help.dot3.setImageResource (R.drawable.homescreen_menu_page_focus_small);
    	help.dot4.setImageResource (R.drawable.homescreen_menu_page_focus_small);
    	help.dot5.setImageResource (R.drawable.homescreen_menu_page_focus_small);
    	help.dot6.setImageResource (R.drawable.homescreen_menu_page_focus_small);
    	
    	// Page 3, for example, highlights dot4; a page outside 0 to 5 matches no case, and all
    	// dots stay small.
    	switch (currentPage)
    	{
    		case 0: help.dot1.setImageResource (R.drawable.homescreen_menu_page_focus_middle); break;
    		case 1: help.dot2.setImageResource (R.drawable.homescreen_menu_page_focus_middle); break;
    		case 2: help.dot3.setImageResource (R.drawable.homescreen_menu_page_focus_middle); break;
    		case 3: help.dot4.setImageResource (R.drawable.homescreen_menu_page_focus_middle); break;
    		case 4: help.dot5.setImageResource (R.drawable.homescreen_menu_page_focus_middle); break;
    		case 5: help.dot6.setImageResource (R.drawable.homescreen_menu_page_focus_middle); break;
    	}
	}
	
	@Override
	public final void onPageScrollStateChanged (int state){ }
}
