/*
 * Binds a list of ItemStyle images to item_style rows and shows a check mark on the row whose
 * position equals the style saved in MyShare. A tap passes the row's adapter position to
 * StyleResult, and the caller decides what to save and refresh.
 */
package com.solvezo.callscreen.ios.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvezo.callscreen.ios.R;
import com.solvezo.callscreen.ios.item.ItemStyle;
import com.solvezo.callscreen.ios.until.MyShare;

import java.util.ArrayList;

/**
 * Shows each call-screen style and marks the saved one; a tap reports the position.
 */
public class AdapterStyle extends RecyclerView.Adapter<AdapterStyle.Holder> {
    private final ArrayList<ItemStyle> arr;
    private final StyleResult styleResult;

    public AdapterStyle(ArrayList<ItemStyle> arr, StyleResult styleResult) {
        this.arr = arr;
        this.styleResult = styleResult;
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_style, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.imStyle.setImageResource(arr.get(position).getImage());
        // The mark is read from MyShare on every bind, so after the saved style changes the caller
        // must notify the adapter to move it; a saved style of 0 marks the first row.
        boolean selected = position == MyShare.getStyle(holder.itemView.getContext());
        holder.imSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imStyle;
        ImageView imSelected;

        Holder(@NonNull View itemView) {
            super(itemView);
            imStyle = itemView.findViewById(R.id.imStyle);
            imSelected = itemView.findViewById(R.id.imSelected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while the row is being removed or before a pending
            // update lays it out; such taps are dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                styleResult.onItemStyleClick(getAdapterPosition());
            }
        }
    }

    public interface StyleResult {
        void onItemStyleClick(int position);
    }
}
