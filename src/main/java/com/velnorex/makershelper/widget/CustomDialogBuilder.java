/*
 * Collects dialog settings through chained setters and turns them into a view tree only when fill
 * is called on a concrete dialog. The self type B lets each subclass's Builder return its own type
 * from the shared setters. fill adds views top to bottom in a fixed order (title, icon, message,
 * smaller message, info lines, button row), skipping empty parts. It reads the fields at call
 * time, so all setters must run before create, and info lines added earlier stay in the list for
 * later fills.
 */
package com.velnorex.makershelper.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared builder of the CustomDialog family: a white rounded card with an optional title, an
 * optional centre icon, a message, a smaller second message, optional info lines and one or two
 * buttons along the bottom. A button click calls its listener (if any) and then closes the dialog.
 */
public abstract class CustomDialogBuilder<B extends CustomDialogBuilder<B>> {

    protected final Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence messageLittle;
    private boolean showCenterImg;
    /**
     * Zero means no resource was set, and fill then uses its built-in default colour or shape.
     */
    private int titleColorRes;
    private int btnColorRes;
    private int positiveBgRes;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * One flag controls both closing with Back and closing by a tap outside the card; it defaults
     * to true.
     */
    private boolean cancelable = true;
    private final List<CharSequence> infoLines = new ArrayList<>();

    public CustomDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * The cast holds when a subclass passes itself as B, as each Builder here does with
     * CustomDialogBuilder<Builder>.
     */
    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setTitle(CharSequence title) {
        this.title = title;
        return self();
    }

    /**
     * The int overloads resolve a string resource with getText, which keeps any styling spans, and
     * then delegate to the CharSequence version.
     */
    public B setTitle(int title) {
        return setTitle(context.getText(title));
    }

    public B setMessage(CharSequence message) {
        this.message = message;
        return self();
    }

    public B setMessage(int message) {
        return setMessage(context.getText(message));
    }

    protected B setMessageLittleText(CharSequence messageLittle) {
        this.messageLittle = messageLittle;
        return self();
    }

    protected B setShowCenterImage(boolean show) {
        this.showCenterImg = show;
        return self();
    }

    protected B addInfoLine(CharSequence line) {
        infoLines.add(line);
        return self();
    }

    /** Colour resource of the title text. */
    public B setTitleColor(int colorRes) {
        this.titleColorRes = colorRes;
        return self();
    }

    /** Colour resource of the button texts. */
    public B setBtnColor(int colorRes) {
        this.btnColorRes = colorRes;
        return self();
    }

    /** Drawable resource used as the positive button's background. */
    public B setPositiveBackground(int drawableRes) {
        this.positiveBgRes = drawableRes;
        return self();
    }

    public B setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return self();
    }

    public B setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(text), listener);
    }

    public B setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return self();
    }

    public B setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(text), listener);
    }

    protected B setCancelableFlag(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    /**
     * Converts dp to pixels and truncates toward zero; at density 2.625, 8dp gives 21 pixels.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    private TextView text(CharSequence s, float sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setLineSpacing(dp(3), 1f);
        return tv;
    }

    /**
     * The radii array holds eight values, an x and y radius for each corner in the order top-left,
     * top-right, bottom-right, bottom-left.
     */
    private GradientDrawable shape(int color, float[] radii) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadii(radii);
        return d;
    }

    /** Builds the card into the given dialog and returns it. */
    protected <D extends Dialog> D fill(final D dialog) {
        // The title feature has to be requested before setContentView below, or the window rejects
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float r = dp(8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(shape(Color.WHITE, new float[]{r, r, r, r, r, r, r, r}));
        int pad = dp(20);

        // Title, message and the smaller message are added only when non-empty, so unset parts
        // take up no space in the card.
        if (!TextUtils.isEmpty(title)) {
            TextView tv = text(title, 18, titleColorRes != 0 ? context.getResources().getColor(titleColorRes) : 0xFF333333);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setPadding(pad, pad, pad, 0);
            root.addView(tv);
        }
        if (showCenterImg) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(R.drawable.icon_success);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(50), dp(50));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = dp(15);
            root.addView(iv, lp);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView tv = text(message, 16, 0xFF333333);
            tv.setPadding(pad, dp(15), pad, 0);
            root.addView(tv);
        }
        if (!TextUtils.isEmpty(messageLittle)) {
            TextView tv = text(messageLittle, 13, 0xFF999999);
            tv.setPadding(pad, dp(8), pad, 0);
            root.addView(tv);
        }
        // Info lines are left-aligned, unlike the centred texts above, and appear in the order
        // they were added.
        for (CharSequence line : infoLines) {
            TextView tv = text(line, 14, 0xFF666666);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding(pad, dp(6), pad, 0);
            root.addView(tv);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(45));
        blp.topMargin = pad;
        // With both buttons the negative one rounds only the bottom-left corner and the positive
        // one only the bottom-right; a lone button rounds both bottom corners to match the card.
        boolean both = negativeText != null && positiveText != null;
        int btnTextColor = btnColorRes != 0 ? context.getResources().getColor(btnColorRes) : Color.WHITE;
        if (negativeText != null) {
            TextView nb = text(negativeText, 16, btnTextColor);
            nb.setBackgroundDrawable(shape(0xFFB2B2B2, new float[]{0, 0, 0, 0, both ? 0 : r, both ? 0 : r, r, r}));
            nb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it still sees the dialog showing; the
                    // dialog closes whatever the listener does.
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
            // Zero width with weight 1 gives each button an equal share of the row.
            buttons.addView(nb, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (positiveText != null) {
            TextView pb = text(positiveText, 16, btnTextColor);
            // A custom background resource replaces the generated shape completely, so its corners
            // come from that resource.
            if (positiveBgRes != 0) {
                pb.setBackgroundResource(positiveBgRes);
            } else {
                pb.setBackgroundDrawable(shape(0xFFD00251, new float[]{0, 0, 0, 0, r, r, both ? 0 : r, both ? 0 : r}));
            }
            pb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            buttons.addView(pb, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Without buttons the card gets bottom padding so the last text does not sit on the card's
        // edge.
        if (buttons.getChildCount() > 0) {
            root.addView(buttons, blp);
        } else {
            root.setPadding(0, 0, 0, pad);
        }

        // The card is 80 percent of the screen width, for example 864 pixels on a 1080-pixel-wide
        // screen.
        int width = context.getResources().getDisplayMetrics().widthPixels * 8 / 10;
        dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the card's rounded corners show instead of the
            // window's own background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
