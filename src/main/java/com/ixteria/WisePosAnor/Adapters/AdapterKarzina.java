/*
 * Shows each Zakaz_note of the cart as an item_karzina row, inflated with the Context passed in.
 * The tapped row's index in that list is reported through ItemClickListener. Name, count, price
 * and comment are read from the note each time a row is bound.
 */
package com.ixteria.WisePosAnor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.Decimal_formatter;
import com.ixteria.WisePosAnor.Notes.Zakaz_note;
import com.ixteria.WisePosAnor.R;

import java.util.List;

/**
 * Cart lines: product name, count x price, and the comment.
 */
public class AdapterKarzina extends RecyclerView.Adapter<AdapterKarzina.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Used both to inflate rows and to look up the som string.
     */
    Context context;
    List<Zakaz_note> mData;
    ItemClickListener mClickListener;

    public AdapterKarzina(Context context, List<Zakaz_note> data, ItemClickListener itemClickListener) {
        this.context = context;
        this.mData = data;
        this.mClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, while the parent still
        // supplies layout params because the row is not attached here.
        View view = LayoutInflater.from(context).inflate(R.layout.item_karzina, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Zakaz_note zakaz = mData.get(position);
        holder.txt_nomi.setText(zakaz.getNomi());
        // A line with count 2 and price "15000" reads "2 x 15 000", followed by the som string.
        holder.txt_soni_narxi.setText(zakaz.getSoni() + " x " + Decimal_formatter.getDecimalFormattedString(zakaz.getNarxi())
                + " " + context.getString(R.string.som));
        // Blanks around the comment are dropped, so a comment made only of spaces shows as empty.
        // The comment must not be null here.
        holder.txt_izox.setText(zakaz.getIzox().trim());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_nomi, txt_soni_narxi, txt_izox;

        ViewHolder(View itemView) {
            super(itemView);
            txt_nomi = itemView.findViewById(R.id.txt_item_nomi);
            txt_soni_narxi = itemView.findViewById(R.id.txt_item_soni_narxi);
            txt_izox = itemView.findViewById(R.id.txt_item_izox);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A holder without a current position ignores the click.
                if (position != RecyclerView.NO_POSITION)
                    mClickListener.onItemClick(v, position);
            });
        }
    }
}
