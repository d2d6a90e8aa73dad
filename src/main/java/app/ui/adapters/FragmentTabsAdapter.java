/*
 * Backs a ViewPager with fragments and tab titles that are added in pairs through addFragment. The
 * page count comes from the fragment list. The adapter never calls notifyDataSetChanged, so pages
 * added after the pager has read the adapter are not seen until the caller notifies it.
 */
package app.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabsAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public FragmentTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title){
        // Adding to both lists together keeps them the same length, and getPageTitle relies on
        // that when it indexes titles with the same position as the fragment.
        fragments.add(fragment);
        titles.add(title);
    }
}
