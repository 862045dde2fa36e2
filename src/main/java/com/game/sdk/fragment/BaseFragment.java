/*
 * Fragment base that looks up layout, view and drawable IDs by name in the host package and shows
 * toasts. Every helper needs an attached activity.
 */
package com.game.sdk.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 按名称查找资源的Fragment基类
 */
public class BaseFragment extends Fragment {

    protected int getLayoutId(String name) {
        // Returns 0 when no resource of that name and type exists.
        return getResources().getIdentifier(name, "layout", getActivity().getPackageName());
    }

    protected int getViewId(String name) {
        return getResources().getIdentifier(name, "id", getActivity().getPackageName());
    }

    protected int getDrawableId(String name) {
        return getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
    }

    protected void makeToastShort(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void makeToastLong(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }
}
