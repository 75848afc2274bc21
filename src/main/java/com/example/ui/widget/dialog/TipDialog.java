/*
 * Static factories for the app's dialogs. notice builds a one-button dialog and shows it at once,
 * while the create methods return new dialogs for the caller to show. Every builder factory
 * returns a new, empty Builder, so a factory's name adds no preset. The Builder keeps the title,
 * the message, two button texts, two listeners and the cancel flag in package-visible fields, and
 * build passes the whole builder to a ConfirmDialog.
 */
package com.example.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Factories of the app's dialogs. The builder factories all return the same fluent Builder; its
 * buttons call their listeners and do not dismiss by themselves (a button with no listener just
 * closes the dialog). Left is the negative button and right the positive one.
 */
public class TipDialog {

    /** The daily tip, shown only when needHint is true. */
    public static void show(Context context, boolean needHint) {
        if (needHint) {
            notice(context, "每日提醒", "今天也要坚持练习，记得按时完成作业！");
        }
    }

    public static void showNoNetDialog(Activity activity) {
        notice(activity, "网络连接不可用", "请检查网络设置后重试");
    }

    /**
     * The positive text goes straight into the field because setPositiveText only takes a resource
     * id. The dialog is shown here and not returned, so a caller has no handle to dismiss it.
     */
    private static void notice(Context context, String title, String message) {
        Builder builder = builder(context).setTitle(title).setMessage(message);
        builder.positiveText = "知道了";
        builder.build().show();
    }

    /** The cache (resource download) dialog. */
    public static ConfirmDialog createConfirmDialog(Context context) {
        // The declared return type is wider than the object it makes: callers get a CacheDialog,
        // seen as a ConfirmDialog.
        return createCacheDialog(context);
    }

    public static CacheDialog createCacheDialog(Context context) {
        return new CacheDialog(context);
    }

    public static LoadingDialog createLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }

    /**
     * loading is another name for createLoadingDialog, and each call makes a new dialog that is
     * not shown yet.
     */
    public static LoadingDialog loading(Context context) {
        return createLoadingDialog(context);
    }

    public static QuestionDialog createQuestionDialog(Context context) {
        return new QuestionDialog(context);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * This factory and the six below it only call builder, so each returns a blank Builder. Any
     * title, text or listener that the name suggests must still be set by the caller.
     */
    public static Builder exitBuilder(Context context) {
        return builder(context);
    }

    public static Builder messageBuilder(Context context) {
        return builder(context);
    }

    public static Builder noSpaceBuilder(Context context) {
        return builder(context);
    }

    public static Builder wifiBuilder(Context context) {
        return builder(context);
    }

    public static Builder confirmBuilder(Context context) {
        return builder(context);
    }

    public static Builder create(Context context) {
        return builder(context);
    }

    public static Builder createConfirm(Context context) {
        return builder(context);
    }

    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence message;
        CharSequence negativeText;
        CharSequence positiveText;
        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnClickListener positiveListener;
        /**
         * cancelable defaults to true, so a dialog closes on back or an outside tap unless
         * setCancelable(false) is called.
         */
        boolean cancelable = true;

        Builder(Context context) {
            this.context = context;
        }

        /** Cancelable: back or a tap outside closes the dialog. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The string is resolved at once through the builder's context. An unknown id makes
         * getString throw Resources.NotFoundException.
         */
        public Builder setTitleRes(int titleRes) {
            return setTitle(context.getString(titleRes));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Both setContent overloads only forward to setMessage; the int version resolves a string
         * resource first.
         */
        public Builder setContent(CharSequence content) {
            return setMessage(content);
        }

        public Builder setContent(int contentRes) {
            return setMessage(context.getString(contentRes));
        }

        /**
         * The button-text setters accept only resource ids and resolve them immediately. A
         * CharSequence text has to be written to the field, as notice does.
         */
        public Builder setNegativeText(int textRes) {
            negativeText = context.getString(textRes);
            return this;
        }

        public Builder setPositiveText(int textRes) {
            positiveText = context.getString(textRes);
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        /**
         * The Left and Right methods only forward to the Negative and Positive ones, so if both
         * names are used for one side, the later call wins.
         */
        public Builder setLeftText(int textRes) {
            return setNegativeText(textRes);
        }

        public Builder setRightText(int textRes) {
            return setPositiveText(textRes);
        }

        public Builder setLeftListener(DialogInterface.OnClickListener listener) {
            return setNegativeListener(listener);
        }

        public Builder setRightListener(DialogInterface.OnClickListener listener) {
            return setPositiveListener(listener);
        }

        /**
         * build can be called more than once, and each call makes a new ConfirmDialog around this
         * same builder object; create is an alias.
         */
        public ConfirmDialog build() {
            return new ConfirmDialog(context, this);
        }

        public ConfirmDialog create() {
            return build();
        }
    }
}
