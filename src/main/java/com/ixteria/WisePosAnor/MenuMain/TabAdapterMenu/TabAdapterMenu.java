/*
 * Supplies the two pages of a ViewPager2: position 0 gets a new FragmentTaomMenu and the other
 * position gets a new FragmentKarzinka. When the pager attaches its inner RecyclerView, the
 * adapter registers a page-change callback that reports each selected page through the VisibleN
 * passed to the constructor.
 */
package com.ixteria.WisePosAnor.MenuMain.TabAdapterMenu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.ixteria.WisePosAnor.MenuMain.Buyurtmalar.FragmentTaomMenu;
import com.ixteria.WisePosAnor.MenuMain.Karzina.FragmentKarzinka;
import com.ixteria.WisePosAnor.MenuMain.VisibleN;

public class TabAdapterMenu extends FragmentStateAdapter {
    FragmentActivity activity;
    VisibleN visibleN;
    public TabAdapterMenu(@NonNull Fragment fragment, VisibleN n) {
        super(fragment);
        activity=fragment.requireActivity();
        visibleN=n;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // getItemCount returns 2, so only positions 0 and 1 reach here, and each call builds a
        // fresh fragment.
        switch (position) {
            case 0:
                return new FragmentTaomMenu();
            default:
                return  new FragmentKarzinka();
        }
    }

    /**
     * Each page the pager selects toggles visibleN: Invisble() for position 0 and Visible() for any
     * other position. A neighbouring page that is only bound or laid out toggles nothing.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The cast on the next line relies on the RecyclerView being a direct child of a
        // ViewPager2, which holds when this adapter is set on one; any other parent throws
        // ClassCastException. Each attach registers one more callback.
        super.onAttachedToRecyclerView(recyclerView);
        ((ViewPager2) recyclerView.getParent()).registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        visibleN.Invisble();
                        break;
                    default:
                        visibleN.Visible();
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
