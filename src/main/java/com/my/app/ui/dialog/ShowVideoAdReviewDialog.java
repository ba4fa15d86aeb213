/*
 * Shows a full-screen dialog that plays a video bundled as a raw resource. Tapping the video opens
 * a web page in H5Activity; tapping the jump text closes the dialog and notifies the listener.
 * Static fields hold the current player and its position so onStop and onStart can pause and
 * resume it from outside; they track only the most recently shown dialog.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.my.app.R;
import com.my.app.ui.activity.h5.H5Activity;

public class ShowVideoAdReviewDialog {

    /**
     * Static so the lifecycle hooks below can reach the player; each show replaces it and the jump
     * text clears it.
     */
    private static VideoView videoView;
    /**
     * Milliseconds saved by onStop and restored by onStart; a new show does not reset it.
     */
    private static int videoPosition = 0;

    public static void show(Context context, Listener listener) {
        View view = View.inflate(context, R.layout.dialog_show_video_ad_review, null);

        Dialog dialog = new Dialog(context, R.style.AppDiaLogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Set after the outside-touch option, this means back presses and outside taps do not
        // close the dialog; only the jump text does.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();

        TextView _jumpTextV = view.findViewById(R.id.jumpTextV);
        _jumpTextV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The closed dialog's player, and with it the activity, is no longer held.
                videoView = null;
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        videoView = view.findViewById(R.id.videoView);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens H5Activity with an empty title and a fixed review-page URL; the dialog
                // stays open behind it.
                Intent intent = new Intent(context, H5Activity.class);
                intent.putExtra("_title", "");
                intent.putExtra("_url", "https://landing.example/site/review-page");
                context.startActivity(intent);
            }
        });
        // The android.resource scheme with the package name and raw id points the player at the
        // bundled show_video_ad_review file.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.show_video_ad_review);

        videoView.setVideoURI(uri);
        videoView.start();

        // Runs after show and replaces the theme's window background with a transparent one.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    /**
     * Does nothing once the jump text has cleared videoView; otherwise records how far playback
     * reached and pauses.
     */
    public static void onStop() {
        if (videoView != null) {
            videoPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /**
     * Seeks to the saved position before restarting, e.g. resuming at 12000 ms if onStop saved
     * that; does nothing when no player is held.
     */
    public static void onStart() {
        if (videoView != null) {
            videoView.seekTo(videoPosition);
            videoView.start();
        }
    }

    public interface Listener {
        void onClose();
    }
}
