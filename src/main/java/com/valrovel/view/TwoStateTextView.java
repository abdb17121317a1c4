package com.valrovel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fendeno.R;

/**
 * TextView со значком, который зависит от того, содержит ли текст данные.
 * Пустой текст → значок «по умолчанию», непустой текст → другой значок.
 */
public class TwoStateTextView extends TextView {

    // ── Состояние ─────────────────────────────────────────────────────────────
    protected int defaultDrawableRes;   // значок, когда нет текста
    protected int textDrawableRes;      // значок, когда есть текст

    // ── Конструкторы ─────────────────────────────────────────────────────────
    // XML-инфлейтер вызывает двухаргументный конструктор.
    public TwoStateTextView(Context context) {
        // Both icons stay 0 here, and resource 0 means no icon.
        super(context);
    }

    public TwoStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public TwoStateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    // ── Чтение XML-атрибутов ─────────────────────────────────────────────────

    /**
     * Зачитывает ресурсы значков из набора атрибутов.
     *
     * @param attrs набор атрибутов из XML
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme()
                                   .obtainStyledAttributes(attrs, R.styleable.TwoStateTextView, 0, 0);
        // The default icon is the raw android:drawableLeft resource, or 0 when it is absent.
        defaultDrawableRes = attrs.getAttributeResourceValue(
            "http://schemas.android.com/apk/res/android", "drawableLeft", 0);
        // Without the custom attribute the text icon equals the default one.
        textDrawableRes    = a.getResourceId(0, defaultDrawableRes);
    }

    // ── Установка текста ─────────────────────────────────────────────────────

    /** Устанавливает текст и выбирает значок в зависимости от того, пуст ли текст. */
    public void setText(String str) {
        // This overloads setText(CharSequence) rather than overriding it, so text set through that
        // signature, including from XML, leaves the icon unchanged. Null or empty text picks the
        // default icon.
        super.setText(str);
        if (str != null && str.length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(textDrawableRes, 0, 0, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(defaultDrawableRes, 0, 0, 0);
        }
    }
}
