/*
 * A fragment that keeps its activity, cast to AppCompatActivity in onCreate, and can remove itself
 * through that activity's fragment manager.
 */
package app.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

public class RemovableFragment extends Fragment {
    public AppCompatActivity host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (AppCompatActivity) getActivity();
    }

    /**
     * Before onCreate, host is null and this does nothing.
     */
    public void removeSelf() {
        if (host != null) {
            host.getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
