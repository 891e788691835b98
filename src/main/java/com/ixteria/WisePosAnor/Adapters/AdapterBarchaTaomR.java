/*
 * Shows each ProductNote of the given list as one item_barcha_taom row with its name and its
 * price. The price is grouped by Decimal_formatter and followed by the som string. The list is
 * held by reference and not copied, so a position passed to the ItemClickListener is an index into
 * the caller's own list.
 */
package com.ixteria.WisePosAnor.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.Decimal_formatter;
import com.ixteria.WisePosAnor.Notes.ProductNote;
import com.ixteria.WisePosAnor.R;

import java.util.List;

/**
 * Product rows of DialogBarchaTovar: name (with the stock, when tracked) and price.
 */
public class AdapterBarchaTaomR extends RecyclerView.Adapter<AdapterBarchaTaomR.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * This is the caller's list itself, so changes to it show only after the caller notifies this
     * adapter.
     */
    List<ProductNote> mData;
    ItemClickListener mClickListener;

    public AdapterBarchaTaomR(List<ProductNote> data, ItemClickListener itemClickListener) {
        this.mData = data;
        this.mClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies the layout params, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_barcha_taom, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductNote product = mData.get(position);
        holder.txt_nomi.setText(product.getTaom_nomi());
        // A price of "25000" reads "25 000", followed by a space and the som string.
        holder.txt_narxi.setText(Decimal_formatter.getDecimalFormattedString(product.getNarxi()) + " "
                + holder.itemView.getContext().getString(R.string.som));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_nomi, txt_narxi;

        ViewHolder(View itemView) {
            super(itemView);
            txt_nomi = itemView.findViewById(R.id.txt_item_nomi);
            txt_narxi = itemView.findViewById(R.id.txt_item_narxi);
            itemView.setOnClickListener(v -> {
                // A holder that is being removed or laid out again has no position, so such a
                // click is dropped instead of being passed on as NO_POSITION.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    mClickListener.onItemClick(v, position);
            });
        }
    }
}
