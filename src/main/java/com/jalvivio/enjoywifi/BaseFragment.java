/*
 * Base fragment that holds an integer tag id and wraps fragment transactions on either the parent
 * or the child fragment manager. Each helper commits its transaction at once.
 */
package com.jalvivio.enjoywifi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class BaseFragment extends Fragment {

    /**
     * -1 means no tag id has been set yet.
     */
    private int mTag = -1;

    public void setTagId(int tag_id) {
        mTag = tag_id;
    }

    public int getTagId() {
        return mTag;
    }

    protected void replaceFragment(int container_id, Fragment fragment) {
        // Skipping a fragment that is already visible stops the same fragment from being swapped
        // in again and its animation from replaying.
        if (!fragment.isVisible()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.book_detail_collect_in,
                    R.anim.book_detail_collect_out);
            transaction.replace(container_id, fragment).commit();
        }
    }

    /**
     * Uses the child manager, so the container must lie inside this fragment's own view. No custom
     * animations are set here.
     */
    protected void replaceChildFragment(int container_id, Fragment fragment) {
        if (!fragment.isVisible()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(container_id, fragment).commit();
        }
    }

    /**
     * Unlike the replace helpers, this does no visibility check before adding.
     */
    protected void addFragment(int container_id, Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(container_id, fragment).commit();
    }

    protected void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

}
