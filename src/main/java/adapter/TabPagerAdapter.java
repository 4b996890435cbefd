package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.calllog.CallHistoryFragment;
import app.calllog.ContactListFragment;
import app.calllog.DialpadFragment;

/** The main screen's three tabs: 0 contacts, 1 dial pad, 2 call history. */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"Contacts", "Dial pad", "History"};

    public TabPagerAdapter(FragmentManager fm) {
        // the dial pad relies on setUserVisibleHint and setMenuVisibility being called
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ContactListFragment();
            case 1:
                return new DialpadFragment();
            default:
                return new CallHistoryFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
