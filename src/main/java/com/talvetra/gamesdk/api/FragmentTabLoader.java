/*
 * Fills the caller's map with a new friends fragment and a new groups fragment under their tab
 * keys.
 */
package com.talvetra.gamesdk.api;

import java.util.Map;

/**
 * 分享页的页签：0 好友，1 群组
 */
class FragmentTabLoader {
    private Map<Integer, TabFragment> fragments;

    FragmentTabLoader(Map<Integer, TabFragment> fragments) {
        this.fragments = fragments;
    }

    void loadTabs() {
        // put replaces existing entries, so a second call drops the earlier fragments.
        fragments.put(TabFragment.TAB_FRIENDS, TabFragment.newInstance(TabFragment.TAB_FRIENDS));
        fragments.put(TabFragment.TAB_GROUPS, TabFragment.newInstance(TabFragment.TAB_GROUPS));
    }
}
