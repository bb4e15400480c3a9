/*
 * Stand-in for MaterialStyledDialog of the MaterialStyledDialogs library, which no registry here
 * serves: only the Builder members this app calls. The dialog is built and shown by afollestad's
 * MaterialDialog.Builder: the header colour tints the title, the icon shows with HEADER_WITH_ICON,
 * and a custom view goes below the description.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * Stores every setting in the Builder and only builds an afollestad MaterialDialog in show, so
 * setters may be called in any order; only setCustomView uses the Context at once, to turn its dp
 * padding into pixels.
 */
public class MaterialStyledDialog {

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private Style style = Style.HEADER_WITH_TITLE;
        private int icon;
        private int headerColor;
        private boolean darkerOverlay;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private MaterialDialog.SingleButtonCallback onPositive;
        private MaterialDialog.SingleButtonCallback onNegative;
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        /** A drawable resource. */
        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        /** A colour resource. */
        public Builder setHeaderColor(int headerColor) {
            this.headerColor = headerColor;
            return this;
        }

        public Builder withDarkerOverlay(boolean darkerOverlay) {
            this.darkerOverlay = darkerOverlay;
            return this;
        }

        public Builder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /** The padding is in dp. */
        public Builder setCustomView(View customView, int left, int top, int right, int bottom) {
            float dp = context.getResources().getDisplayMetrics().density;
            customView.setPadding((int) (left * dp), (int) (top * dp), (int) (right * dp), (int) (bottom * dp));
            this.customView = customView;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title(title);
            if (headerColor != 0) {
                builder.titleColorRes(headerColor);
            }
            if (style == Style.HEADER_WITH_ICON && icon != 0) {
                builder.iconRes(icon);
            }
            // MaterialDialog takes either a content text or a custom view, so the description
            // goes into the custom view when there is one.
            if (customView == null) {
                builder.content(description);
            } else {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView text = new TextView(context);
                text.setText(description);
                layout.addView(text);
                layout.addView(customView);
                builder.customView(layout, false);
            }
            if (positiveText != null) {
                builder.positiveText(positiveText);
            }
            if (negativeText != null) {
                builder.negativeText(negativeText);
            }
            if (onPositive != null) {
                builder.onPositive(onPositive);
            }
            if (onNegative != null) {
                builder.onNegative(onNegative);
            }
            MaterialDialog dialog = builder.show();
            if (darkerOverlay && dialog.getWindow() != null) {
                // The library's withDarkerOverlay darkens the dialog's own header, but here it
                // dims the whole screen behind the dialog, to 0.8.
                dialog.getWindow().setDimAmount(0.8f);
            }
            return dialog;
        }
    }
}
