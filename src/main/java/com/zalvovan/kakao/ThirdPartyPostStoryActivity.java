/*
 * Builds its screen in code: a vertical stack of the image, the held message, and post and cancel
 * buttons. Each way out, whether post, cancel or back, goes through report, which sends one result
 * JSON to KakaoImplVer1 and then finishes the activity.
 */
package com.zalvovan.kakao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnomex.sknights.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The KakaoStory post screen that the Kakao SDK opens for KakaoImplVer1.postStory: it shows the
 * image that the SDK hands in ("image") with the message that KakaoImplVer1 holds, and reports
 * the post (response 0) or its cancel (131073) through KakaoImplVer1.onPostStory.
 */
public class ThirdPartyPostStoryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView image = new ImageView(this);
        // The bitmap comes from the launching intent; a missing extra gives null, and the image
        // then shows nothing.
        image.setImageBitmap((Bitmap) getIntent().getParcelableExtra("image"));
        layout.addView(image);

        TextView message = new TextView(this);
        message.setText(KakaoImplVer1.getInstance().getPostStoryMessage());
        layout.addView(message);

        Button post = new Button(this);
        post.setText(R.string.kakao_story_post);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(0);
            }
        });
        layout.addView(post);

        Button cancel = new Button(this);
        cancel.setText(R.string.kakao_story_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(131073);
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }

    /**
     * Does not call super, so back finishes the activity only through report, after the cancel has
     * been reported.
     */
    @Override
    public void onBackPressed() {
        report(131073);
    }

    private void report(int response) {
        KakaoImplVer1 kakao = KakaoImplVer1.getInstance();
        JSONObject result = new JSONObject();
        // A failed put is only printed; onPostStory still gets the object with whatever was put
        // before the failure.
        try {
            result.put("response", response);
            result.put("message", kakao.getPostStoryMessage());
            result.put("executeUrl", kakao.getPostStoryExecuteString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result goes out before finish(), while the activity is still open.
        kakao.onPostStory(result);
        finish();
    }
}
