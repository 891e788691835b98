package com.ixteria.WisePosAnor.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.Notes.StolLis;
import com.ixteria.WisePosAnor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of the free tables (the table name). It shows the list it was given, so refilling that
 * list and calling notifyDataSetChanged shows the new rows. getFilter() narrows the cells by table
 * name, and onItemClick still reports the index in the given list.
 */
public class AdapterBoshStol extends RecyclerView.Adapter<AdapterBoshStol.ViewHolder> implements Filterable {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    List<StolLis> mData;
    ItemClickListener mClickListener;
    String qidiruv = "";
    int layout = R.layout.item_bosh_stol;

    public AdapterBoshStol(List<StolLis> data, ItemClickListener itemClickListener) {
        this.mData = data;
        this.mClickListener = itemClickListener;
    }

    // Indices in mData of the tables whose name contains the search text.
    List<Integer> korinadi() {
        List<Integer> natija = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getStol_nomi().toUpperCase().contains(qidiruv))
                natija.add(i);
        }
        return natija;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.txt_stol_nomi.setText(mData.get(korinadi().get(position)).getStol_nomi());
    }

    @Override
    public int getItemCount() {
        return korinadi().size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                qidiruv = constraint == null ? "" : constraint.toString().trim().toUpperCase();
                notifyDataSetChanged();
            }
        };
    }

    // txt_fio and txt_summa are in the busy tables' cells only (AdapterBandStol).
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_stol_nomi, txt_fio, txt_summa;

        ViewHolder(View itemView) {
            super(itemView);
            txt_stol_nomi = itemView.findViewById(R.id.txt_item_stol_nomi);
            txt_fio = itemView.findViewById(R.id.txt_item_fio);
            txt_summa = itemView.findViewById(R.id.txt_item_summa);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    mClickListener.onItemClick(v, korinadi().get(position));
            });
        }
    }
}
