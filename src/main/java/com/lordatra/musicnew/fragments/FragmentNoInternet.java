/*
 * Shows an offline screen whose try-again button stays hidden until the static showButton is
 * called; a click then replaces the main layout with a new FragmentHome. The button lives in a
 * static field so that showButton can reach it without an instance, which means showButton only
 * works after onActivityCreated has assigned that field.
 */
package com.lordatra.musicnew.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.extras.Config;

public class FragmentNoInternet extends Fragment {

    /**
     * Static so showButton can reach it; it holds the button from the most recently created
     * instance.
     */
    public static Button mTryAgain;
    private ActivityMain mActivity;

    public FragmentNoInternet() {
    }

    public static FragmentNoInternet newInstance() {
        return new FragmentNoInternet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        mActivity = (ActivityMain) getActivity();

        View rootView = inflater.inflate(R.layout.fragment_no_internet, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks the offline screen as active in the shared Config field.
        Config.CURRENT_FRAGMENT = "NO_INTERNET";
        mActivity.showToolbar(View.VISIBLE);
        mActivity.setNavIconHome();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.app_name));

        mActivity.showAnimatedToolbar();

        mActivity.showFavoriteItem(false);
        // Found through the activity rather than this fragment's root view.
        mTryAgain = mActivity.findViewById(R.id.btn_try_again);
        mTryAgain.setVisibility(View.GONE);
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                Fragment fragment = new FragmentHome();

                // Not added to the back stack, so Back does not return to the offline screen.
                fragmentManager.beginTransaction()
                        .replace(R.id.main_layout, fragment)
                        .commit();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static void showButton() {
            // Needs mTryAgain to have been assigned in onActivityCreated first.
            mTryAgain.setVisibility(View.VISIBLE);
    }
}
