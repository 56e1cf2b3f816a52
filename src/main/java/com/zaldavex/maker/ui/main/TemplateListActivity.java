package com.zaldavex.maker.ui.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.model.Template;
import com.zaldavex.maker.ui.edit.EditActivity;

import cover.maker.heart.crown.photo.editor.R;

import app.adapter.TopicDetailsAdapter;
import app.template.TemplateItemClickListener;

import java.util.List;

/**
 * All templates of one topic in a grid; a tap opens the template in the editor.
 */
public class TemplateListActivity extends AppCompatActivity {
    /**
     * The templates the next TemplateListActivity shows, set by StyleTemplateActivity.showTemplates.
     */
    public static List<Template> nextTemplates;
    public List<Template> templates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_list_activity);
        templates = nextTemplates;

        TopicDetailsAdapter adapter = new TopicDetailsAdapter(templates);
        // The adapter hands over the tapped template's link; its position picks the template.
        adapter.listener = link -> {
            int position = 0;
            while (!templates.get(position).getLink().equals(link)) {
                position++;
            }
            new TemplateItemClickListener(this, position).openTemplate(position);
        };
        RecyclerView templateList = findViewById(R.id.reTemplates);
        templateList.setLayoutManager(new GridLayoutManager(this, getIntent().getIntExtra("span", 0)));
        templateList.setAdapter(adapter);
    }

    /**
     * Opens the editor on the template as TopicTemplateAdapter does: file "334", request 99.
     */
    public void loadTemplate(String link) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("file", "334");
        intent.putExtra("link", link);
        startActivityForResult(intent, 99);
    }
}
