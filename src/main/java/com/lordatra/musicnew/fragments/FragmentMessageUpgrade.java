/*
 * Shows an upgrade message whose button opens a URL in whichever app handles ACTION_VIEW for it.
 * The URL travels as a fragment argument set by newInstance(String), is read in onCreateView, and
 * decides in onActivityCreated whether the button is shown at all; the no-argument newInstance
 * leaves it hidden.
 */
package com.lordatra.musicnew.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;

public class FragmentMessageUpgrade extends Fragment {

    private ActivityMain mActivity;
    /**
     * Bundle key under which newInstance(String) stores the URL.
     */
    private static final String ARGUMENT_URL = "ARGUMENT_URL";
    private String mUrl;
    private View mRootView;
    public Button mBtn;

    public FragmentMessageUpgrade() {
    }

    public static FragmentMessageUpgrade newInstance() {
        return new FragmentMessageUpgrade();
    }

    public static FragmentMessageUpgrade newInstance(String url) {
        FragmentMessageUpgrade fragment = new FragmentMessageUpgrade();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        mActivity = (ActivityMain) getActivity();

        // Without arguments, for example after the plain newInstance, mUrl stays null and the
        // button is hidden.
        mUrl = getArguments() == null ? null : getArguments().getString(ARGUMENT_URL);

        mRootView = inflater.inflate(R.layout.fragment_message_upgrade, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBtn = mRootView.findViewById(R.id.btn_try_again);
        // Without a link there is nothing to open
        mBtn.setVisibility(mUrl == null ? View.GONE : View.VISIBLE);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An implicit intent, so the system chooses the app that opens the link.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mUrl));
                mActivity.startActivity(i);
            }
        });
    }
}
