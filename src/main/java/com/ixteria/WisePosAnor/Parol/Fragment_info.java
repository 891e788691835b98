/*
 * Shows the program info layout and pops itself through the activity's back handling when
 * btn_exit_info is tapped, which returns to the settings screen that added it to the back stack.
 */
package com.ixteria.WisePosAnor.Parol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ixteria.WisePosAnor.R;

public class Fragment_info extends Fragment {

    CardView btn_exit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_prog_fragment, container, false);

        btn_exit = view.findViewById(R.id.btn_exit_info);

        btn_exit.setOnClickListener(v->{
            getActivity().onBackPressed();
        });

        return view;
    }
}
