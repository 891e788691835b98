package com.ixteria.WisePosAnor.Adapters;

import androidx.annotation.NonNull;

import com.ixteria.WisePosAnor.Decimal_formatter;
import com.ixteria.WisePosAnor.Notes.StolLis;
import com.ixteria.WisePosAnor.R;

import java.util.List;

/**
 * Grid cells of the busy tables: table name, waiter and order sum, with the list, filter and clicks
 * of AdapterBoshStol.
 */
public class AdapterBandStol extends AdapterBoshStol {

    public interface ItemClickListener extends AdapterBoshStol.ItemClickListener {
    }

    public AdapterBandStol(List<StolLis> data, ItemClickListener itemClickListener) {
        super(data, itemClickListener);
        layout = R.layout.item_band_stol;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StolLis stol = mData.get(korinadi().get(position));
        holder.txt_stol_nomi.setText(stol.getStol_nomi());
        holder.txt_fio.setText(stol.getFio());
        holder.txt_summa.setText(stol.getSumma().equals("") ? "" : Decimal_formatter.getDecimalFormattedString(stol.getSumma()));
    }
}
