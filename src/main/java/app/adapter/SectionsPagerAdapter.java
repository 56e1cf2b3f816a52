package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import d.m.a.i_2;
import d.m.a.p;

import java.util.List;

public class SectionsPagerAdapter extends p {

    public List<Fragment> fragments;

    public SectionsPagerAdapter(@NonNull i_2 fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int a() {
        // The page count follows the list passed in, which must not be null.
        return fragments.size();
    }
}
