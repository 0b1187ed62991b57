package com.dalvaren.war.tools;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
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
        if (action == 1 || action == 0) {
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
                if (action == 1) {
                    spans[0].onClick(textView);
                    spannable.setSpan(new BackgroundColorSpan(0), spannable.getSpanStart(spans[0]), spannable.getSpanEnd(spans[0]), 33);
                } else if (action == 0) {
                    spannable.setSpan(new BackgroundColorSpan(-7829368), spannable.getSpanStart(spans[0]), spannable.getSpanEnd(spans[0]), 33);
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
