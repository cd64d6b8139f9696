package app.chooser;

import android.content.Intent;
import android.view.View;

import app.camera.activity.CameraActivity;

/** The QR screen's buttons: kind 0 picks an image from the gallery, 1 toggles the flash, 2 leaves. */
public final class FileChooserClickListener implements View.OnClickListener {
    /** CameraActivity.onActivityResult reads the picked image under this request code. */
    public static final int PICK_IMAGE = 100;

    private final CameraActivity activity;
    private final int kind;

    public FileChooserClickListener(CameraActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Any kind other than 0 or 1 leaves the screen.
        switch (kind) {
            case 0:
                // Only openable images are offered. The pick comes back to CameraActivity under
                // PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, PICK_IMAGE);
                break;
            case 1:
                // Flipped first so that applyFlash reads the new state.
                activity.flashOn = !activity.flashOn;
                activity.applyFlash();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
