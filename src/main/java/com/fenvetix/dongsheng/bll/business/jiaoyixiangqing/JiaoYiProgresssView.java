/*
 * Builds a fixed progress strip in code: a row of three step images joined by two gray lines, with
 * three equal text cells below. Callers light the steps and color the line through the public
 * fields; nothing here changes them after construction.
 */
package com.fenvetix.dongsheng.bll.business.jiaoyixiangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;

/**
 * 三步进度：提交、处理中、结果。A step is lit when its image is set to jiaoyi_progress_yes; the
 * line before step three turns blue when the result is in.
 */
public class JiaoYiProgresssView extends LinearLayout {
    public ImageView stepOneImage;
    public ImageView stepTwoImage;
    public ImageView stepThreeImage;
    public TextView tradeTypeText;
    public TextView resultText;
    public View progressLine;

    public JiaoYiProgresssView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout steps = new LinearLayout(context);
        steps.setGravity(Gravity.CENTER_VERTICAL);
        stepOneImage = step(steps);
        // The lines are 4 px tall and share equally the space left by the 40 px step images.
        steps.addView(line(), new LayoutParams(0, 4, 1));
        stepTwoImage = step(steps);
        // Unlike the first line, this one is kept in a field so its color can change when the
        // result arrives.
        progressLine = line();
        steps.addView(progressLine, new LayoutParams(0, 4, 1));
        stepThreeImage = step(steps);
        addView(steps);
        LinearLayout texts = new LinearLayout(context);
        tradeTypeText = text(texts, Gravity.LEFT);
        // The middle label is fixed here; only the outer two texts are exposed.
        TextView processing = text(texts, Gravity.CENTER);
        processing.setText("\u5904\u7406\u4e2d");
        resultText = text(texts, Gravity.RIGHT);
        addView(texts);
    }

    private ImageView step(LinearLayout parent) {
        ImageView image = new ImageView(getContext());
        // Every step starts unlit.
        image.setImageResource(R.drawable.jiaoyi_progress_no);
        parent.addView(image, new LayoutParams(40, 40));
        return image;
    }

    private View line() {
        View line = new View(getContext());
        line.setBackgroundResource(R.color.gray_cccccc);
        return line;
    }

    private TextView text(LinearLayout parent, int gravity) {
        TextView text = new TextView(getContext());
        text.setGravity(gravity);
        // Zero width with weight 1 splits the row into equal thirds.
        parent.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return text;
    }
}
