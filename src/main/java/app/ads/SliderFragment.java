package app.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaldavex.maker.ui.home.HomeActivity;

import app.home.StoragePermissions;
import app.util.DisplayUtil;
import cover.maker.heart.crown.photo.editor.R;
import permissions.dispatcher.PermissionUtils;

/**
 * A page of the home slider: shows a template's thumbnail ("path"); a tap opens the template
 * ("link") in the editor once storage is granted.
 */
public class SliderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slider_fragment, container, false);
        ImageView imageView = view.findViewById(R.id.imvSlider);
        String path = getArguments().getString("path");
        String link = getArguments().getString("link");
        Glide.with(this).load(DisplayUtil.toFileUrl(path)).into(imageView);
        imageView.setOnClickListener(v -> {
            HomeActivity activity = (HomeActivity) getActivity();
            if (PermissionUtils.hasSelfPermissions(activity, StoragePermissions.storagePermissions3)) {
                activity.openEditor("334", link);
            } else {
                // Request 2 runs the stored action once the permissions are granted.
                StoragePermissions.pendingGrant = new StoragePermissions.WeakActivityStringAction(activity, "334", link);
                ActivityCompat.requestPermissions(activity, StoragePermissions.storagePermissions3, 2);
            }
        });
        return view;
    }
}
