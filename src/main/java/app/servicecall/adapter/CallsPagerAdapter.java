/*
 * Supplies a three-page pager of call lists: positions 0, 1 and 2 each get a new AllCallsFragment
 * built with the filter "PENDING", "RESOLVED" or "ALL". getPageTitle maps the same positions to
 * titles looked up by key with the stored context.
 */
package app.servicecall.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.dashboard.AllCallsFragment;

import com.renvenix.vdcs.utils.GlobalContext;

public class CallsPagerAdapter extends FragmentPagerAdapter {
    Context context;

    /**
     * The context is kept only for the localized title lookups in getPageTitle.
     */
    public CallsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must match the cases in getPageTitle and getItem; any position past 2 would get a null
        // title and a null fragment.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence pageTitle = null;

        switch (position) {
            case 0:
                pageTitle = GlobalContext.getLocalizedString("pending",context);
                break;
            case 1:
                pageTitle = GlobalContext.getLocalizedString("resolved",context);
                break;
            case 2:
                pageTitle = GlobalContext.getLocalizedString("all",context);
                break;
        }
        return pageTitle;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        switch (position) {
            case 0:
                f = new AllCallsFragment("PENDING");
                break;
            case 1:
                f = new AllCallsFragment("RESOLVED");
                break;
            case 2:
                f = new AllCallsFragment("ALL");
                break;
        }
        return f;
    }
}
