package com.zaldavex.maker.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.zaldavex.maker.model.Template;
import com.zaldavex.maker.ui.main.TemplateListActivity;

import cover.maker.heart.crown.photo.editor.R;

import com.zaldavex.maker.ui.topic.TopicFragment;

import java.util.List;

/**
 * Hosts TopicFragment on the config's link. TopicTemplateAdapter shows loadingDialog and
 * loadingView while a template opens in the editor.
 */
public class StyleTemplateActivity extends AppCompatActivity {
    public AlertDialog loadingDialog;
    public LottieAnimationView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.style_template_activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_loading, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        loadingView = dialogView.findViewById(R.id.animation_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setAnimation("loading.json");
        loadingDialog = builder.create();

        // "type" only tells HomeActivity that the config has arrived; the topics come from "link"
        // and "span". A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            TopicFragment fragment = new TopicFragment();
            Bundle args = new Bundle();
            args.putString("link", getIntent().getStringExtra("link"));
            args.putInt("span", getIntent().getIntExtra("span", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public void onTemplateOpened() {
        loadingDialog.dismiss();
        loadingView.pauseAnimation();
    }

    /**
     * A topic's "more": all its templates in a grid of span columns. The flag has no meaning its
     * caller gives it (it passes false).
     */
    public void showTemplates(List<Template> templates, int span, boolean flag) {
        // Template is not Serializable, so the list is handed over in a static field.
        TemplateListActivity.nextTemplates = templates;
        Intent intent = new Intent(this, TemplateListActivity.class);
        intent.putExtra("span", span);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the editor returns, the loading state is over.
        onTemplateOpened();
    }
}
