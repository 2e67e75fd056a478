/*
 * Builds the next-article panel entirely in code, as a vertical layout holding a small label line
 * above a title line. A click anywhere on the panel goes to the single listener set through
 * setNextArticleViewOnClickListener, and does nothing while none is set. Colours come from the
 * shared preferences manager's current template when the view is built. The panel does not observe
 * that manager, so a later template change shows only after applyCurrentTemplate is called again.
 */
package com.tornemex.adr.view.article;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornemex.adr.R;
import com.tornemex.adr.core.article.ADRArticle;
import com.tornemex.adr.core.preference.ADRPreferencesManager;
import com.tornemex.adr.core.preference.ADRTemplate;

/**
 * The panel at the bottom of an article that names the next article; a click on it asks for
 * that article. Its two lines are made in code and take the current template's colours.
 */
public class ADRNextArticleView extends LinearLayout {

    public interface ADRNextArticleViewOnClickListener {
        void onNextArticleViewClick();
    }

    private TextView labelView;
    private TextView titleView;
    private ADRNextArticleViewOnClickListener clickListener;

    public ADRNextArticleView(Context context) {
        super(context);
        init(context);
    }

    public ADRNextArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ADRNextArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here, so both text views exist before setArticle or
     * applyCurrentTemplate can touch them. applyCurrentTemplate runs last because it colours those
     * views.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 12dp to pixels, with the cast truncating, so a density of 3 gives 36 px on each
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        labelView = new TextView(context);
        labelView.setText(R.string.next_article);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Long titles are cut after two lines so the panel keeps a bounded height.
        titleView.setMaxLines(2);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onNextArticleViewClick();
                }
            }
        });
        applyCurrentTemplate();
    }

    /**
     * A null article clears the title but leaves the label showing.
     */
    public void setArticle(ADRArticle article) {
        titleView.setText(article != null ? article.getTitle() : "");
    }

    public void setNextArticleViewOnClickListener(ADRNextArticleViewOnClickListener listener) {
        this.clickListener = listener;
    }

    /** Takes the current template's colours: its text colour on a shade of its background. */
    public void applyCurrentTemplate() {
        ADRTemplate template = ADRPreferencesManager.Singleton.get().getCurrentTemplate();
        int background = template.getBackgroundColor();
        // The panel is set apart from the page by a slightly darker (or, on dark pages, lighter)
        // background.
        boolean dark = Color.red(background) + Color.green(background) + Color.blue(background) < 384;
        // The sum of the three channels runs from 0 to 765, and anything under 384 counts as dark.
        // The day template's white sums to 765, so it is blended towards black.
        setBackgroundColor(dark ? blend(background, Color.WHITE) : blend(background, Color.BLACK));
        labelView.setTextColor(template.getTextColor());
        titleView.setTextColor(template.getTextColor());
    }

    /**
     * Moves each channel 8% of the way towards the target and truncates. Alpha is dropped, because
     * Color.rgb gives an opaque colour. For example, white blended towards black gives (int)(255 ×
     * 0.92) = 234 per channel, which is #EAEAEA.
     */
    private static int blend(int color, int towards) {
        float part = 0.08f;
        return Color.rgb(
                (int) (Color.red(color) * (1 - part) + Color.red(towards) * part),
                (int) (Color.green(color) * (1 - part) + Color.green(towards) * part),
                (int) (Color.blue(color) * (1 - part) + Color.blue(towards) * part));
    }
}
