package app.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import d.b.k.h_2;
import d.m.a.j_2;
import d.m.a.r;

public class RemovableFragment extends Fragment {
    public h_2 host;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Host is cached here. removeSelf does nothing while it is null.
        host = (h_2) g();
    }

    public void removeSelf() {
        if (host != null) {
            d.m.a.a action = new d.m.a.a((j_2) host.f());
            j_2 manager = s;
            // Removal is committed only if the fragment is unattached or attached to this
            // transaction's manager. Otherwise it throws IllegalStateException.
            if (manager == null || manager == action.r) {
                action.a(new r.a(3, this));
                action.a();
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Cannot remove Fragment attached to a different FragmentManager. Fragment ");
            sb.append(toString());
            sb.append(" is already attached to a FragmentManager.");
            throw new IllegalStateException(sb.toString());
        }
    }
}
