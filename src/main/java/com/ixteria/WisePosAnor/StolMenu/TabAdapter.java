/*
 * Supplies the three pages of FragmenStolMenu's pager. Because it is built from the host fragment,
 * the pages live in that fragment's child manager and lifecycle. createFragment returns a new
 * instance for each position asked for: 0 gives Fragmentband, 1 gives FragmentBosh, and any other
 * position gives FragmentVaqBand.
 */
package com.ixteria.WisePosAnor.StolMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixteria.WisePosAnor.StolMenu.StolBand.Fragmentband;
import com.ixteria.WisePosAnor.StolMenu.StolBosh.FragmentBosh;
import com.ixteria.WisePosAnor.StolMenu.StolVaqtincha.FragmentVaqBand;

public class TabAdapter extends FragmentStateAdapter {
    FragmentActivity activity;

    public TabAdapter(Fragment fragment) {
        super(fragment);
        this.activity = fragment.requireActivity();
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new Fragmentband();
            case 1:
                return new FragmentBosh();
            default:
                return new FragmentVaqBand();
        }
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the three tab titles set by FragmenStolMenu's mediator.
        return 3;
    }
}
