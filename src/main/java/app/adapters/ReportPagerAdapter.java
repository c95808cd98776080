/*
 * Pages through a fixed list of fragments supplied by the caller, taking page count and order
 * straight from that list and giving every page an empty title. As a FragmentStatePagerAdapter it
 * lets the fragment manager save and restore each page's state as pages leave and return.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReportPagerAdapter extends FragmentStatePagerAdapter {



        List<Fragment> fragments;
        private final List<String> pageTitles = new ArrayList<>();
        private final List<Fragment> cachedFragments = new ArrayList<>();

        public ReportPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        // page count
        @Override
        public int getCount() {
            return fragments.size();
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            // Always empty, so any tab strip attached to the pager shows no text.
            return "";
        }

        // fragment for a page
        @Override
        public Fragment getItem(int position) {
            // Returns the caller's own instance at that index rather than creating a new fragment.
            return fragments.get(position);
        }

}
