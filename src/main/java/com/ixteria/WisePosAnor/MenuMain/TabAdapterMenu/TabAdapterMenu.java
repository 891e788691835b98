package com.ixteria.WisePosAnor.MenuMain.TabAdapterMenu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixteria.WisePosAnor.MenuMain.Buyurtmalar.FragmentTaomMenu;
import com.ixteria.WisePosAnor.MenuMain.Karzina.FragmentKarzinka;
import com.ixteria.WisePosAnor.MenuMain.VisibleN;

/**
 * Two pages: position 0 is FragmentTaomMenu, and every other position is FragmentKarzinka.
 */
public class TabAdapterMenu extends FragmentStateAdapter {
    FragmentActivity activity;
    VisibleN visibleN;
    public TabAdapterMenu(@NonNull FragmentActivity fragmentActivity, VisibleN n) {
        super(fragmentActivity);
        activity=fragmentActivity;
        visibleN=n;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new FragmentTaomMenu();
            default:
                return  new FragmentKarzinka();
        }
    }

    /**
     * Each id request also toggles visibleN: Invisble() for position 0 and Visible() for any other
     * position. The returned id is the default one.
     */
    @Override
    public long getItemId(int position) {
        switch (position) {
            case 0:
                visibleN.Invisble();
                break;
            default:
                visibleN.Visible();
                break;
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
