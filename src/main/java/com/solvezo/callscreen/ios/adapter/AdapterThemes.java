/*
 * Shows a list of ItemTheme entries as a grid of preview images, each with an action label. An
 * item with an empty thumb is previewed from its link and labelled apply. Any other item is
 * previewed from its thumb and labelled download. A tap on the image hands the item and the
 * label's current text to the ThemeResult callback, so the label text tells the receiver which
 * action to take.
 */
package com.solvezo.callscreen.ios.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvezo.callscreen.ios.R;
import com.solvezo.callscreen.ios.item.ItemTheme;

import java.util.ArrayList;

public class AdapterThemes extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ItemTheme> arr;
    private final ThemeResult themeResult;
    public AdapterThemes(ArrayList<ItemTheme> arr, ThemeResult themeResult) {
        this.arr = arr;
        this.themeResult = themeResult;
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder) holder;
        ItemTheme item = arr.get(position);
        // An empty thumb selects the apply state; getThumb must not return null here, or the bind
        // throws.
        if(item.getThumb().isEmpty()){
            h.applyText.setText(R.string.apply);
            h.applyText.setTextColor(h.applyText.getContext().getColor(R.color.c_selected));
            Glide.with(h.gifView.getContext()).load(item.getLink()).placeholder(R.drawable.ic_load_theme).into(h.gifView);
        }else{
            h.applyText.setText(R.string.download);
            h.applyText.setTextColor(h.applyText.getContext().getColor(R.color.c_red));
            Glide.with(h.gifView.getContext()).load(item.getThumb()).placeholder(R.drawable.ic_load_theme).into(h.gifView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gv, parent, false));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView gifView;
        TextView applyText;
        Holder(@NonNull View itemView) {
            super(itemView);
            gifView = itemView.findViewById(R.id.gif_view);
            applyText = itemView.findViewById(R.id.tv_apply);
            int padd = (int) itemView.getContext().getResources().getDimension(R.dimen.pa);
            // Three columns share the screen width after three paddings are taken off, for example
            // (1080 - 3 * 30) / 3 = 330 pixels.
            int sizeGv = (itemView.getContext().getResources().getDisplayMetrics().widthPixels - (padd * 3)) / 3;
            // The height keeps a 360 by 640 portrait ratio, so a 330 pixel cell is 330 * 640 / 360
            // = 586 pixels tall after integer division.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizeGv, sizeGv * 640 / 360);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, padd, 0, 0);
            gifView.setLayoutParams(layoutParams);
            gifView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // The action string is read from the label set during binding. Any exception ends
                // the click with no callback, for example a -1 position from a holder that is no
                // longer bound.
                themeResult.onApply(arr.get(getAdapterPosition()), applyText.getText().toString());
            }catch (Exception e){
            }
        }
    }

    public interface ThemeResult{
        void onApply(ItemTheme item, String action);
    }
}
