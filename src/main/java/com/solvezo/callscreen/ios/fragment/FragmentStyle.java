/*
 * Lets the user pick a style from a two-column grid of preview images and saves the choice through
 * MyShare. onCreate builds the fixed style list once. onViewCreated wires the adapter, optional ad
 * loading and the back button, and onResume syncs ad container visibility in the host activity.
 * The selected index is read and written only through MyShare, so the adapter is redrawn after
 * each change.
 */
package com.solvezo.callscreen.ios.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvezo.callscreen.ios.Constants;
import com.solvezo.callscreen.ios.R;
import com.solvezo.callscreen.ios.adapter.AdapterStyle;
import com.solvezo.callscreen.ios.item.ItemStyle;
import com.solvezo.callscreen.ios.until.AdConstants;
import com.solvezo.callscreen.ios.until.GoogleMobileAdsConsentManager;
import com.solvezo.callscreen.ios.until.MyShare;

import java.util.ArrayList;

public class FragmentStyle extends Fragment {


    /**
     * Set in onViewCreated; its consent flag decides whether ads are loaded.
     */
    GoogleMobileAdsConsentManager consentManager;


    private ArrayList<ItemStyle> arrStyle;
    private AdapterStyle adapterStyle;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so the list outlives view recreation; every entry is marked free.
        arrStyle = new ArrayList<>();
        arrStyle.add(new ItemStyle(R.drawable.img_01, true));
        arrStyle.add(new ItemStyle(R.drawable.img_02, true));
        arrStyle.add(new ItemStyle(R.drawable.img_04, true));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_style, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // These ad views belong to the host activity, not this fragment's layout, so they are
        // looked up through getActivity.
        if (!Constants.INSTANCE.isShowOpenAds()) {
            getActivity().findViewById(R.id.bannerAdsStyle).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.bannerAdsStyle).setVisibility(View.INVISIBLE);
        }

        // Must run after bannerAdsStyle is set, so that both containers copy its new visibility.
        getActivity().findViewById(R.id.layoutNativeBannerStyle).setVisibility(getActivity().findViewById(R.id.bannerAdsStyle).getVisibility());

        getActivity().findViewById(R.id.layoutBannerAdsStyle).setVisibility(getActivity().findViewById(R.id.bannerAdsStyle).getVisibility());



    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        consentManager = GoogleMobileAdsConsentManager.Companion.getInstance(getActivity());

        if (MyShare.getDark(getContext())) {
            TextView tvTitleLag = view.findViewById(R.id.tv_title_lag);
            tvTitleLag.setTextColor(Color.WHITE);
        }
        RecyclerView rv = view.findViewById(R.id.rv);
        // A new adapter is made on each view creation, but it reuses the same arrStyle list.
        adapterStyle = new AdapterStyle(arrStyle, new AdapterStyle.StyleResult() {
            @Override
            public void onItemStyleClick(int position) {
                // Drops clicks that arrive after the fragment is detached from its context.
                if (getContext() == null) return;
                // Tapping the current style does nothing. A new index is saved, confirmed with a
                // toast, and every cell is redrawn to reflect the stored style.
                if (position != MyShare.getStyle(getContext())) {
                    MyShare.putStyle(getContext(), position);
                    Toast.makeText(getContext(), "Done", Toast.LENGTH_SHORT).show();
                    adapterStyle.notifyDataSetChanged();
                }
            }
        });
        rv.setAdapter(adapterStyle);
        // Two columns, vertical scroll, normal item order.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        gridLayoutManager.setReverseLayout(false);
        rv.setLayoutManager(gridLayoutManager);

        // Ads load only when consent allows requests.
        if (consentManager.getCanRequestAds()) {
            FragmentStyleExKt.loadAds(this);
        }

        // Any exception while wiring the back button is swallowed, leaving it without a listener.
        try {
            getActivity().findViewById(R.id.ivBackStyle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag works once: it is cleared before leaving through the activity's
                    // back handling. Otherwise navigation pops this destination.
                    if (AdConstants.isSetting) {
                        AdConstants.isSetting = Boolean.FALSE;
                        getActivity().onBackPressed();
                    } else {
                        Navigation.findNavController(view).popBackStack();
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }
}
