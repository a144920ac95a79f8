/*
 * Shows a centred dialog that asks for a name for an effect, with an optional colour-gradient
 * preview or animated GIF preview. After the dialog has been created, the caller may call
 * setColorPreview or showGif, and both need the views found in onCreate. Confirm requires a
 * non-empty name, dismisses the dialog and passes the name to the EffectListener. If a colour
 * preview was set, confirm also passes the preview image encoded as Base64. Cancel dismisses and
 * notifies the listener, and once either preview has been set, any dismiss also stops the GIF
 * frame animation.
 */
package com.garnorex.aichat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnorex.aichat.R;
import com.garnorex.aichat.util.ImageBase64Encoder;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.base.views.common.LDSTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class EffectFavoriteDialog  extends Dialog {
    private EffectListener listener;
    private ImageView colorImage;
    private GifFrameImageViewView gifView;
    private EditText nameEdit;
    private LDSTextView confirmButton;
    private LDSTextView cancelButton;
    /**
     * Set only by setColorPreview. It decides whether confirm sends the preview bitmap together
     * with the name or the name alone.
     */
    private boolean useBitmap;

    private ImageView clearButton;

    public EffectFavoriteDialog(Context context) {
        super(context, R.style.myDialogTheme2);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effect_favorite_dialog);
        // Back presses and outside touches are both disabled, so the user closes the dialog
        // through the confirm or cancel buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }
    
    private void initViews() {
        colorImage = findViewById(R.id.color_imageview);
        gifView = findViewById(R.id.gif_view);
        nameEdit = findViewById(R.id.effect_name_edittext);
        clearButton = findViewById(R.id.clear_text_iv);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
        
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        getWindow().setGravity(Gravity.CENTER);
        // The dialog takes 72% of the screen width; for example, a 1080 px wide screen gives 777
        // px once the int cast drops the fraction.
        int width = (int) (displayMetrics.widthPixels * 0.72f);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = width;
        getWindow().setAttributes(attributes);

    }
    
    private void onConfirmClick(View view) {
        // An empty name keeps the dialog open and only shows a toast, and the click is still
        // tracked. The text is not trimmed, so a name made only of spaces passes this check.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            ToastUtils2.showToastOnce(getContext(), "please input effectName");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        dismiss();

        if (listener != null) {
            // The bitmap is read back from the ImageView, which holds the BitmapDrawable created
            // when setColorPreview set the image.
            if(useBitmap) {
                listener.onConfirmWithBitmap(ImageBase64Encoder.bitmapToBase64(((BitmapDrawable)colorImage.getDrawable()).getBitmap()), nameEdit.getText().toString());
            }else {
                listener.onConfirm(nameEdit.getText().toString());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    
    private void onCancelClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Requires the dialog to have been created first, because gifView is only looked up in
     * onCreate.
     */
    public void showGif(String url) {
        gifView.setVisibility(View.VISIBLE);
        gifView.loadFrames(url);
        setOnDismissListener(dialog -> gifView.stopFrameAnimation());
    }

    public void setEffectListener(EffectListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty input leaves the dialog unchanged. Otherwise the colours are copied into an
     * int array and rendered into a 48 dp square gradient bitmap, which is shown, and the Base64
     * confirm path is turned on. Like showGif, this needs the dialog to have been created.
     */
    public void setColorPreview(List<Integer> color) {
        if (color == null || color.size() == 0) return;
        colorImage.setVisibility(View.VISIBLE);
        useBitmap = true;
        int[] colorsArray = new int[color.size()];
        if (color.size() > 0) {
            for (int i = 0; i < colorsArray.length; i++) {
                colorsArray[i] = color.get(i);
            }

        }
        Bitmap bitmap = BlurredBlobs.createGradientBackground(getContext(), colorsArray, DensityUtils.dpToPx(getContext(), 48f), DensityUtils.dpToPx(getContext(), 48f), 10f, colorsArray.length * 2);
        colorImage.setImageBitmap(bitmap);

        // Registered when a colour preview or a GIF is set. It replaces any earlier dismiss listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (gifView != null) {
                    gifView.stopFrameAnimation();
                }
            }
        });
    }

    public interface EffectListener {
        void onConfirm(String effectName);
        void onCancel();
        void onConfirmWithBitmap(String base64, String effectNameStr);
    }
    
    // 空实现的适配器类
    public static abstract class EffectListenerAdapter implements EffectListener {
        @Override
        public void onConfirm(String effectName) {}
        @Override
        public void onCancel() {}
        @Override
        public void onConfirmWithBitmap(String base64, String effectNameStr) {}
    }
}
