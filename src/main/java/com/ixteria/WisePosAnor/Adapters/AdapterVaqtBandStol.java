/*
 * Shows each StolLis of the given list as an item_vaqt_band_stol row with four text fields. The
 * tapped row's index in that list is reported through ItemClickListener. The only formatting is
 * the prefix on the check number.
 */
package com.ixteria.WisePosAnor.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.Notes.StolLis;
import com.ixteria.WisePosAnor.R;

import java.util.List;

/**
 * Rows of the temporarily held tables: table name, check number, waiter and time.
 */
public class AdapterVaqtBandStol extends RecyclerView.Adapter<AdapterVaqtBandStol.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    List<StolLis> mData;
    ItemClickListener mClickListener;

    public AdapterVaqtBandStol(List<StolLis> data, ItemClickListener itemClickListener) {
        this.mData = data;
        this.mClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vaqt_band_stol, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions map directly onto mData, with no filtering.
        StolLis stol = mData.get(position);
        holder.txt_stol_nomi.setText(stol.getStol_nomi());
        // The check number follows the numero sign and a space, so check 15 reads "№ 15".
        holder.txt_shot.setText("\u2116 " + stol.getShot_nomer());
        holder.txt_fio.setText(stol.getFio());
        // The time is shown as the note stores it, with no parsing or formatting.
        holder.txt_vaqti.setText(stol.getVaqti());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_stol_nomi, txt_shot, txt_fio, txt_vaqti;

        ViewHolder(View itemView) {
            super(itemView);
            txt_stol_nomi = itemView.findViewById(R.id.txt_item_stol_nomi);
            txt_shot = itemView.findViewById(R.id.txt_item_shot);
            txt_fio = itemView.findViewById(R.id.txt_item_fio);
            txt_vaqti = itemView.findViewById(R.id.txt_item_vaqti);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A holder with no current position ignores the click.
                if (position != RecyclerView.NO_POSITION)
                    mClickListener.onItemClick(v, position);
            });
        }
    }
}
