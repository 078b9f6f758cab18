/*
 * Shows one page of a permission walkthrough picked by an int position. newInstance stores the
 * position in the arguments bundle, and onCreate reads it back. onViewCreated then fills an icon,
 * title, body and action label for that position. Tapping the action text passes the position to
 * the host activity, which must be an ActivityPerM.
 */
package com.solvezo.callscreen.ios.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solvezo.callscreen.ios.ActivityPerM;
import com.solvezo.callscreen.ios.R;

public class FragmentPer extends Fragment implements View.OnClickListener {
    /**
     * Bundle key that newInstance and onCreate must share for the position to come back.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Stays 0 when no arguments were set, so such a fragment shows the first page.
     */
    private int position;



    @Override
    public void onClick(View view) {
        // The cast throws ClassCastException if another activity type hosts this fragment; the
        // null check covers a click after the fragment is detached.
        ActivityPerM activityPerM = (ActivityPerM) getActivity();
        if (activityPerM != null) {
            activityPerM.action(position);
        }
    }



    /**
     * Passing the position through arguments rather than a constructor lets the framework rebuild
     * the fragment on the same page.
     */
    public static FragmentPer newInstance(int position) {
        FragmentPer fragment = new FragmentPer();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_per, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imTitle = view.findViewById(R.id.im_title);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvAction = view.findViewById(R.id.tv_action);

        // The fragment itself is the listener, so taps reach onClick.
        tvAction.setOnClickListener(this);

        // Positions 0 and 1 clear any icon tint, while 2 and every other value tint it with a
        // fixed grey. Any value outside 0 to 2, for example 3 or -1, takes the ic_sd branch, not
        // the contact one.
        if (position == 0) {
            imTitle.setImageResource(R.drawable.icon_app_d);
            imTitle.clearColorFilter();
            tvTitle.setText(getString(R.string.default_dialer));
            tvContent.setText(getString(R.string.title_default));
            tvAction.setText(getString(R.string.go_to_grant));
        } else if (position == 1) {
            imTitle.setImageResource(R.drawable.ic_call_pad);
            imTitle.clearColorFilter();
            tvTitle.setText(getString(R.string.per_call_log));
            tvContent.setText(getString(R.string.per_call_log_c));
            tvAction.setText(getString(R.string.grant));
        } else if (position != 2) {
            imTitle.setImageResource(R.drawable.ic_sd);
            imTitle.setColorFilter(Color.parseColor("#616161"));
            tvTitle.setText(getString(R.string.per_sd));
            tvContent.setText(getString(R.string.per_sd_c));
            tvAction.setText(getString(R.string.grant));
        } else {
            imTitle.setImageResource(R.drawable.ic_contact);
            imTitle.setColorFilter(Color.parseColor("#616161"));
            tvTitle.setText(getString(R.string.per_contact));
            tvContent.setText(getString(R.string.per_contact_c));
            tvAction.setText(getString(R.string.grant));
        }
    }
}
