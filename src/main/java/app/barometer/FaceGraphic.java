package app.barometer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.fragment.app.Fragment;

import com.caldalia.customViews.CameraOverlay;
import com.google.android.gms.vision.face.Face;

/**
 * The frame drawn around a tracked face on the face test's camera overlay, with the face's id.
 */
public class FaceGraphic extends CameraOverlay.OverlayDrawable {
    private final Paint boxPaint = new Paint();
    private final Paint idPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CameraOverlay overlay;
    private volatile Face face;
    private int id;

    /** Drawn for the face test screen, over its overlay. */
    public FaceGraphic(CameraOverlay overlay, Fragment screen) {
        super(overlay);
        this.overlay = overlay;
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5f);
        idPaint.setColor(Color.GREEN);
        idPaint.setTextSize(40f);
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Moves the frame to where the face is now. */
    public void updateFace(Face face) {
        this.face = face;
        overlay.postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Face face = this.face;
        if (face == null) {
            return;
        }
        float left = scaleX(face.getPosition().x);
        float top = scaleY(face.getPosition().y);
        canvas.drawRect(left, top, left + scaleX(face.getWidth()), top + scaleY(face.getHeight()), boxPaint);
        canvas.drawText("id: " + id, left, top - 10f, idPaint);
    }
}
