/*
 * Pages the welcome dialog's fragments from a fixed list, whose size sets the page count. It
 * records the fragment instance actually attached at each position, because the base adapter may
 * reuse one the FragmentManager already holds. getItem returns that recorded instance first and
 * falls back to the list.
 */
package mic.app.gastosdiarios.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Custom adapter to display and manage welcome dialog information.
 */
public class AdapterWelcome extends FragmentPagerAdapter {

	// Kept fragments
	private Map<Integer, Fragment> retainedFragments = new HashMap<>();

	// Fragments to display
	private List<Fragment> fragments;

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return retainedFragments.containsKey(position) ? retainedFragments.get(position) : fragments.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Forget the retained fragment
		if (retainedFragments.containsKey(position)) retainedFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Get reference to fragments
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Stored on each instantiation so that later getItem calls reach the instance that is
		// actually attached.
		retainedFragments.put(position, fragment);
		return fragment;
	}

	public AdapterWelcome(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

}
