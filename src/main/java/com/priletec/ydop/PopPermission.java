/*
 * Full-screen popup that shows consent text with two tappable titles and accept/decline buttons.
 * The caller sets an IPopPermissionActionListener and then calls show. Button taps only forward to
 * that listener, leaving dismissal and navigation to the caller. initTvContent turns each
 * bracketed title in the permission_content string into a colored, non-underlined link that opens
 * a web page.
 */
package com.priletec.ydop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.priletec.glitter.coloring.book.cn.R;

public class PopPermission extends PopupWindow {
    private static final String URL_PRIVACY_POLICY = "http://file.cdn.example/glitter_coloring/Privacy_policy_cn.html";
    private static final String URL_TERM_OF_USE = "http://file.cdn.example/glitter_coloring/Terms_of_use_cn.html";
    /**
     * Used for inflation and for starting the browser intents from the link spans.
     */
    private final Context mContext;
    private IPopPermissionActionListener iPopPermissionActionListener;

    public PopPermission(Context context) {
        mContext = context;
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_permission, null);
        this.setContentView(contentView);
        // Disabling clipping lets the window extend past the screen bounds, so the MATCH_PARENT
        // popup can also cover areas such as the status bar.
        this.setClippingEnabled(false);
        TextView tv_content = contentView.findViewById(R.id.tv_content);
        initTvContent(mContext, tv_content);
        TextView tv_permission_access = contentView.findViewById(R.id.tv_permission_access);
        TextView tv_permission_deny = contentView.findViewById(R.id.tv_permission_deny);
        tv_permission_access.setOnClickListener(v -> {
            // With no listener set, a tap on either button does nothing.
            if (iPopPermissionActionListener != null) {
                iPopPermissionActionListener.onPermissionGrant();
            }
        });
        tv_permission_deny.setOnClickListener(v -> {
            if (iPopPermissionActionListener != null) {
                iPopPermissionActionListener.onPermissionDeny();
            }
        });
    }

    public void setPopPermissionActionListener(IPopPermissionActionListener listener) {
        iPopPermissionActionListener = listener;
    }

    public void show(View anchor) {
        // Places the popup at offset 0,0 of the anchor's window; the anchor only supplies the
        // window token.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    private void initTvContent(Context context, TextView tv_content) {
        SpannableStringBuilder tip = new SpannableStringBuilder();
        String content = context.getResources().getString(R.string.permission_content);

        // Both bracketed titles must appear in the string. Each span covers six characters from
        // the title's first occurrence, brackets included, so a title starting at index 10 gets
        // the span 10 to 16.
        int privacy_start_index = content.indexOf("《隐私政策》");
        int privacy_end_index = privacy_start_index + 6;
        int protocol_start_index = content.indexOf("《服务协议》");
        int protocol_end_index = protocol_start_index + 6;

        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(URL_PRIVACY_POLICY);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The catch covers a device with no app able to view the URL.
                    if (mContext != null) {
                        mContext.startActivity(intent);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacy_start_index, privacy_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#276DFC")), privacy_start_index, privacy_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(URL_TERM_OF_USE);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (mContext != null) {
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, protocol_start_index, protocol_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3F77FD")), protocol_start_index, protocol_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.append(spannableString);
        tv_content.setText(tip);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the links would be
        // drawn but would never respond.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Implemented by the host screen; grant and deny each correspond to one of the two buttons.
     */
    public interface IPopPermissionActionListener {
        void onPermissionGrant();

        void onPermissionDeny();
    }
}
