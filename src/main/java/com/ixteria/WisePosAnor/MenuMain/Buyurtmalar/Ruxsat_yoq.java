package com.ixteria.WisePosAnor.MenuMain.Buyurtmalar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixteria.WisePosAnor.R;

/**
 * Shown instead of the order screen when the user may not open another waiter's table. Its button
 * goes back like the back key.
 */
public class Ruxsat_yoq extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ruxsat_yoq, container, false);
        view.findViewById(R.id.btn_ruxsat_orqaga).setOnClickListener(v -> getActivity().onBackPressed());
        return view;
    }
}
