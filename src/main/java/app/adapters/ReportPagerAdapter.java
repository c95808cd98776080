package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m_2;
import androidx.fragment.app.u_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager whose pages are the fragments in the given list, in list order.
 */
public class ReportPagerAdapter extends u_2 {



        List<Fragment> fragments;
        private final List<String> pageTitles = new ArrayList<>();
        private final List<Fragment> cachedFragments = new ArrayList<>();

        public ReportPagerAdapter(m_2 fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        // page count
        @Override
        public int d() {
            return fragments.size();
        }

        // page title
        @Override
        public CharSequence f(int position) {
            // Every page title is an empty string.
            return "";
        }

        // fragment for a page
        @Override
        public Fragment q(int position) {
            // Returns the instance held in the list; no new fragment is created for a page.
            return fragments.get(position);
        }

}
