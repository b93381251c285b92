/*
 * One tab of the share picker, listing either friends or groups. onCreateView builds the list and
 * starts LoadTask, which fills names and ids together on a background task. A tapped row's
 * position picks the id, and ShareTask posts the share using the extras on the host activity's
 * intent, then sets RESULT_OK and closes that activity. The tab kind lives in the fragment
 * arguments, which the framework keeps across recreation, and both tasks read it from there.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.util.MDKAuthType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享页的一个页签：从服务器列出好友或群组，点一项就把分享页的内容分享给它并结束分享页
 */
public class TabFragment extends Fragment {
    static final int TAB_FRIENDS = 0;
    static final int TAB_GROUPS = 1;
    private static final String KEY_TAB = "tab";

    private ListView listView = null;
    /**
     * Parallel to the adapter's rows. It stays empty until LoadTask finishes, and until then the
     * list has no rows to tap.
     */
    private List<String> ids = new ArrayList<String>();

    static TabFragment newInstance(int tab) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    private int getTab() {
        return getArguments().getInt(KEY_TAB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes ids because LoadTask appends each id and its display name
                // at the same time.
                new ShareTask(getActivity(), ids.get(position)).execute();
            }
        });
        new LoadTask(getActivity()).execute();
        return listView;
    }

    private class LoadTask extends ContextAsyncTask {
        private List<String> names = new ArrayList<String>();

        LoadTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Object doTask(Object... params) throws Exception {
            List<String> loaded = new ArrayList<String>();
            if (getTab() == TAB_FRIENDS) {
                for (MDKUser user : new MDKInfo().getFriendList(MDKAuthType.BOTH)) {
                    loaded.add(user.getUserId());
                    names.add(user.getName());
                }
            } else {
                JSONArray groups = new MDKInfo().getGroupList();
                // A null group array leaves both lists empty.
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    loaded.add(group.getString("gid"));
                    names.add(group.getString("name"));
                }
            }
            return loaded;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onTaskResult(Object result) {
            // ids is replaced here, next to setting the adapter, so the rows and the ids stay
            // aligned.
            ids = (List<String>) result;
            // The fragment may have been detached during the load; in that case no adapter is set.
            if (getActivity() != null) {
                listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
            }
        }
    }

    private class ShareTask extends ContextAsyncTask {
        private Activity activity;
        private String toId;

        ShareTask(Activity activity, String toId) {
            super(activity);
            this.activity = activity;
            this.toId = toId;
        }

        @Override
        protected Object doTask(Object... params) throws Exception {
            // The type is "user" on the friends tab and "group" otherwise. The share content comes
            // from the extras on the activity's intent.
            new MDKOperate().shareTo(getTab() == TAB_FRIENDS ? "user" : "group", toId, activity.getIntent());
            return null;
        }

        @Override
        protected void onTaskResult(Object result) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
