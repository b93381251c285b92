/*
 * Hosts a two-tab pager, friends and groups, in a layout looked up by name through ResourceLoader.
 * FragmentTabLoader fills a position-keyed fragment map that the activity and its FragmentsAdapter
 * share, and the adapter writes back each fragment it instantiates. Tab header clicks and page
 * swipes both bring the same three things into line: the pager's current item, the currentTab
 * field and which header is selected. The opening tab comes from the share_type intent extra.
 */
package com.talvetra.gamesdk.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvetra.gamesdk.util.MDKShareViewType;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择要分享的好友列表页
 * 
 *
 */
public class MDKShareActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * share_type is also read as the opening tab index in initViews.
     */
    public final static String KEY_SHARE_TYPE = "share_type";
    public final static String KEY_SHARE_SUMM = "summ";
    public final static String KEY_SHARE_CONTENT = "content";
    public final static String KEY_SHARE_IMAGE_URL = "imageUrl";
    public final static String KEY_SHARE_SCHEME = "scheme";
    public final static String KEY_SHARE_CALLBACK = "callback_id";
    public final static String USER_ID = "key_userid";
    public final static String ROMOTED_ID = "remoteId";
    
    private ScrollViewPager pager;
    private boolean touchScrollEnabled = true;
    private int currentTab = -1;
    /**
     * ViewPager raises any limit below 1 to 1, so one neighbouring page on each side is still
     * kept.
     */
    private int offscreenPageLimit = 0;
    private FragmentTabLoader tabLoader = null;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, TabFragment> fragments = new HashMap<Integer, TabFragment>();
    Log4Android logger = new Log4Android(this);
    private LinearLayout bothTabView = null;
    private LinearLayout groupTabView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLoader.getResourceId(this, "layout", "mdk_activity_share_tabs"));
        initViews();
        initEvents();
    }

    private void initViews() {
        pager = (ScrollViewPager) findViewById(ResourceLoader.getResourceId(this, "id", "pagertabcontent"));
        pager.setEnableTouchScroll(touchScrollEnabled);
        pager.setOffscreenPageLimit(offscreenPageLimit);

        // Tabs are loaded into the map before setAdapter, since getCount takes its size.
        tabLoader = new FragmentTabLoader(fragments);
        tabLoader.loadTabs();

        logger.info("fragments size = " + fragments.size());

        pager.setAdapter(new FragmentsAdapter(getSupportFragmentManager(), fragments));
        pager.setOnPageChangeListener(pageChangeListener);

        bothTabView = (LinearLayout) findViewById(ResourceLoader.getResourceId(this, "id", "contact_tab_both")); //好友列表
        groupTabView = (LinearLayout) findViewById(ResourceLoader.getResourceId(this, "id", "contact_tab_group")); //群组列表

        // With no share_type extra the value is -1 and the friends tab opens; a feed share type
        // also opens friends, and any other value is used directly as the page index.
        currentTab = getIntent().getIntExtra(KEY_SHARE_TYPE, -1);
        if (currentTab == -1 || currentTab == MDKShareViewType.MDKShareViewTypeFeed.getValue()) {
            setCurrentTab(TabFragment.TAB_FRIENDS);//默认显示好友列表
        } else {
            setCurrentTab(currentTab);
        }

    }
    
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Must run after initViews, which finds the header views and sets currentTab; a currentTab
     * matching neither tab constant leaves both headers unselected.
     */
    public void initEvents() {
        bothTabView.setOnClickListener(this);
        groupTabView.setOnClickListener(this);

        // 初始化tab的颜色
        this.updateTabState(currentTab);
    }

    class FragmentsAdapter extends FragmentPagerAdapter {

        private Map<Integer, TabFragment> fragments;

        public FragmentsAdapter(FragmentManager fm, Map<Integer, TabFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for an empty map; otherwise it looks the fragment up by position, which
            // gives null for a position the map lacks.
            if (this.fragments == null || this.fragments.size() == 0) {
                return null;
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments == null ? 0 : this.fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the FragmentManager can return an existing fragment without calling
            // getItem, so storing it keeps the map on the fragment actually shown.
            Object object = super.instantiateItem(container, position);
            fragments.put(position, (TabFragment) object);
            return object;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the pager's page under the key tab when the pager exists.
        if (pager != null) {
            outState.putInt("tab", pager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Moves the pager and records the tab but leaves the header selection alone; updateTabState
     * handles that.
     */
    public void setCurrentTab(int tab) {
        if (pager != null) {
            pager.setCurrentItem(tab);
        }
        currentTab = tab;
    }

    @Override
    public void onClick(View v) {
        // Sets the page, then selectTab sets it again and updates the header selection and title.
        if (v == bothTabView) {
            setCurrentTab(TabFragment.TAB_FRIENDS);
            selectTab(TabFragment.TAB_FRIENDS);
        } else if (v == groupTabView) {
            setCurrentTab(TabFragment.TAB_GROUPS);
            selectTab(TabFragment.TAB_GROUPS);
        }
    }

    private void updateTabState(int position) {
        // Only the two tab constants change anything: each selects its own header, deselects the
        // other and sets the activity title.
        switch (position) {
        case TabFragment.TAB_FRIENDS:
            bothTabView.setSelected(true);
            groupTabView.setSelected(false);
            setTitle("好友列表");
            break;
        case TabFragment.TAB_GROUPS:
            bothTabView.setSelected(false);
            groupTabView.setSelected(true);
            setTitle("群组列表");
            break;

        default:
            break;
        }
    }

    /**
     * Both cases end with the pager, currentTab and the headers on the chosen tab; other positions
     * are ignored.
     */
    private void selectTab(int position) {
        switch (position) {
        case TabFragment.TAB_FRIENDS:
            this.setCurrentTab(TabFragment.TAB_FRIENDS);
            this.updateTabState(TabFragment.TAB_FRIENDS);
            break;

        case TabFragment.TAB_GROUPS:
            this.updateTabState(TabFragment.TAB_GROUPS);
            this.setCurrentTab(TabFragment.TAB_GROUPS);
            break;

        default:
            break;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Fragment fragment = fragments.get(position);

            // A swipe updates the selection state only when the map holds a fragment for that
            // position.
            if (fragment != null) {
                MDKShareActivity.this.updateTabState(position);
                MDKShareActivity.this.currentTab = position;
            }
        }
    };
}
