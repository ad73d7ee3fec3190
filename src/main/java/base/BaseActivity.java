package base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import printer.ImagePopupView;

/**
 * Activity with a full-screen image preview (printer.ImagePopupView) over the screen's root layout.
 * A screen that sets no root gets the preview over its content view on first show.
 */
public class BaseActivity extends Activity {
    private ImagePopupView imagePreview;

    public void setupRootLayout(RelativeLayout root) {
        attachPreview(root);
    }

    private void attachPreview(ViewGroup root) {
        imagePreview = new ImagePopupView(this);
        imagePreview.setCloseOnClickListener(v -> hideImagePreview());
        root.addView(imagePreview);
    }

    public void showImagePreview(String url) {
        if (imagePreview == null) {
            attachPreview((ViewGroup) findViewById(android.R.id.content));
        }
        imagePreview.showImage(url);
        imagePreview.bringToFront();
    }

    public void hideImagePreview() {
        if (imagePreview != null) {
            imagePreview.hide();
        }
    }

    public boolean isZoomShowing() {
        return imagePreview != null && imagePreview.getVisibility() == View.VISIBLE;
    }

    public void hideKeyboard(ViewGroup root) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        root.clearFocus();
    }
}
