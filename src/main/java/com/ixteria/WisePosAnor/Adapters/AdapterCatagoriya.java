/*
 * Shows one item_catagoriya row per MenuListNote with its menu name. The tapped row's index in the
 * given list is reported through ItemClickListener, and the adapter keeps no other state.
 */
package com.ixteria.WisePosAnor.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.Notes.MenuListNote;
import com.ixteria.WisePosAnor.Notes.ProductNote;
import com.ixteria.WisePosAnor.R;

import java.util.List;

/**
 * Rows of the menu categories (their names). The product list its caller passes is not used.
 */
public class AdapterCatagoriya extends RecyclerView.Adapter<AdapterCatagoriya.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    List<MenuListNote> mData;
    ItemClickListener mClickListener;

    /**
     * Only the category list and the listener are kept. The list is used by reference, so its size
     * at bind time decides how many rows there are.
     */
    public AdapterCatagoriya(List<MenuListNote> data, ItemClickListener itemClickListener, List<ProductNote> products) {
        this.mData = data;
        this.mClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catagoriya, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows map one to one onto mData with no filtering, so a position is also an index into
        // the caller's list.
        holder.txt_nomi.setText(mData.get(position).getMenu_nomi());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_nomi;

        ViewHolder(View itemView) {
            super(itemView);
            txt_nomi = itemView.findViewById(R.id.txt_item_nomi);
            itemView.setOnClickListener(v -> {
                // Clicks on a holder with no current position, such as one being removed, are
                // ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    mClickListener.onItemClick(v, position);
            });
        }
    }
}
