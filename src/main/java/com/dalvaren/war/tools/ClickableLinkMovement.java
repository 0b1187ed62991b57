package com.dalvaren.war.tools;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMovement extends LinkMovementMethod {
    private static ClickableLinkMovement instance;
    private static boolean TmpFlag = false;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            if (LogicTools.GetTrue2()) {
                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();
                x += textView.getScrollX();
                y += textView.getScrollY();
            }
            Layout layout = textView.getLayout();
            int offsetForHorizontal = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] spans = spannable.getSpans(offsetForHorizontal, offsetForHorizontal, ClickableSpan.class);
            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(textView);
                    spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), spannable.getSpanStart(spans[0]), spannable.getSpanEnd(spans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    spannable.setSpan(new BackgroundColorSpan(Color.GRAY), spannable.getSpanStart(spans[0]), spannable.getSpanEnd(spans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.setSelection(spannable, spannable.getSpanStart(spans[0]), spannable.getSpanEnd(spans[0]));
                }
                return true;
            }
            Selection.removeSelection(spannable);
        }
        boolean handled = false;
        if (LogicTools.GetTrue4()) {
            handled = Touch.onTouchEvent(textView, spannable, motionEvent);
        }
        return handled;
    }

    public static ClickableLinkMovement getInstance() {
        if (instance == null) {
            instance = new ClickableLinkMovement();
        }
        return instance;
    }
}
