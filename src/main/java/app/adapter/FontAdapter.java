/*
 * Lists font names, drawing each name in its own typeface so the row previews the font. The
 * typeface comes from the assets fonts folder. When no such asset exists, it comes from a font
 * file under the app's data directory, and the file name is reformatted for display. Taps go to
 * OnFontClickListener as adapter positions. selectFont picks a row by file name, scrolls to it
 * through the optional layoutManager, and redraws the old and new rows; the selected row uses the
 * selected_text colour and every other row is white.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DisplayUtil;
import app.util.StringUtil;

import cover.maker.heart.crown.photo.editor.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

//View Adapter for Fonts
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {
    public List<String> fonts;
    public OnFontClickListener listener;
    public int selectedPosition = -1;
    public int previousPosition = -1;
    public Context context;
    /**
     * Optional. When it is null, selectFont still moves the highlight but does not scroll.
     */
    public LinearLayoutManager layoutManager;


    public class FontHolder extends RecyclerView.ViewHolder {
        public TextView fontName;

        public FontHolder(View itemView) {
            super(itemView);
            fontName = itemView.findViewById(R.id.textFont);
            fontName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFontSelected(getAdapterPosition());
                }
            });

        }
    }


    public FontAdapter(List<String> fonts) {
        this.fonts = fonts;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }


    @Override
    public void onBindViewHolder(FontHolder holder, final int position) {
        Typeface typeface = null;
        try {
            // Opening and closing the asset only tests that it exists. A missing asset throws
            // IOException, which switches to the file fallback before createFromAsset runs.
            context.getAssets().open("fonts/" + fonts.get(position)).close();
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts.get(position));
        } catch (IOException e) {
            File fontFile = new File(StringUtil.stringBuilder("/data/data/cover.maker.heart.crown.photo.editor/file/edited/font/").append(fonts.get(position)).toString());
            // If neither source has the font, typeface stays null and the row is drawn without a
            // custom typeface.
            if (fontFile.exists())
                typeface = Typeface.createFromFile(fontFile);
            else
                typeface = null;
        }

        // Display name: file extension dropped, words split on separators (and capitals unless all upper case)
        String name = fonts.get(position);
        if (!DisplayUtil.isEmpty(name)) {
            int dotIndex = name.lastIndexOf(".");
            // Requiring dotIndex > 0 keeps a name that starts with a dot, such as ".hidden",
            // whole.
            if (dotIndex > 0) {
                name = name.substring(0, dotIndex);
            }
            // An all-capitals name splits only on hyphens, underscores and spaces, so
            // "ABC_DEF.otf" displays as "ABC DEF". Any other name also splits before each capital,
            // so "OpenSans-Bold.ttf" splits into "Open", "Sans", "", "Bold".
            String[] words = name.split(name.equals(name.toUpperCase()) ? "-|_| " : "-|_| |(?=[A-Z])");
            String formatted = "";
            for (int i = 0; i < words.length; i++) {
                // Empty pieces, such as the one after the hyphen in the example above, are
                // skipped. Each kept word gets an upper-case first letter and a trailing space,
                // which gives "Open Sans Bold " before trimming.
                if (!words[i].isEmpty()) {
                    formatted = StringUtil.stringBuilder(formatted).append(words[i].substring(0, 1).toUpperCase())
                            .append(words[i].substring(1)).append(" ").toString();
                }
            }
            // If every piece was empty, for example a name made only of separators, the
            // unformatted name is kept.
            if (!DisplayUtil.isEmpty(formatted)) {
                name = formatted.trim();
            }
        }
        holder.fontName.setText(name);
        holder.fontName.setTypeface(typeface);
        // context comes from onCreateViewHolder, which must have run before any row is bound.
        holder.fontName.setTextColor(position == selectedPosition ? context.getResources().getColor(R.color.selected_text) : Color.WHITE);
    }

    /**
     * Only the first matching entry is selected. A name that matches nothing leaves the selection
     * unchanged and posts nothing.
     */
    public void selectFont(String fontName) {
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i).equals(fontName)) {
                previousPosition = selectedPosition;
                selectedPosition = i;
                // The scroll and redraws are posted to the main looper, so they run on the UI
                // thread after the current message even when selectFont is called from another
                // thread. They read selectedPosition when they run, not when they are posted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (layoutManager != null) {
                            // The 10 dp offset places the selected row slightly in from the start
                            // edge of the list rather than flush against it.
                            layoutManager.scrollToPositionWithOffset(selectedPosition, (int) DisplayUtil.dpToPx(context, 10));
                        }
                        notifyItemChanged(selectedPosition);
                        notifyItemChanged(previousPosition);
                    }
                });
                break;
            }
        }
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.font_item, parent, false);
        return new FontHolder(view);
    }

    public interface OnFontClickListener {
        void onFontSelected(int position);
    }
}
