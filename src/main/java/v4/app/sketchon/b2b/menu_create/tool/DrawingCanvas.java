/*
 * Keeps a background bitmap stretched to the view and a transparent drawing layer that touches
 * paint into. Pen and eraser draw lines between successive touch points, and fill recolours a
 * connected region of one colour. Each gesture first snapshots the layer for undo. The operation,
 * pen mode and last point are static, so every instance and other classes share them.
 */
package v4.app.sketchon.b2b.menu_create.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayDeque;

import db.CanvasState;
import v4.app.sketchon.b2b.menu_create.Create;

/**
 * The Create drawing surface: a background bitmap under a drawing layer. Operation 0 draws with the
 * pen, 1 erases, 2 fills the touched area; other operations (text, import, template) leave touches
 * to the views above. Each stroke or fill can be undone and redone.
 */
public class DrawingCanvas extends View {
    public static int operationId;
    public static float lastX, lastY;
    /**
     * 0 pen, 1 eraser, 2 fill; any value above 2 makes onTouchEvent leave touches alone.
     */
    public static int currentOperation;
    public static int penMode = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Newest snapshot at the head; at most ten are kept, the oldest dropped from the tail.
     */
    private final ArrayDeque<Bitmap> undoStack = new ArrayDeque<>();
    private final ArrayDeque<Bitmap> redoStack = new ArrayDeque<>();
    private Bitmap layer;
    private Canvas layerCanvas;
    private Bitmap background;
    private int color = Color.BLACK;
    private int brushThickness = 10;
    private int eraserSize = 30;

    public DrawingCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The old layer is copied unscaled at the top-left, so a resize keeps the drawing and cuts
        // off whatever falls outside the new size.
        Bitmap old = layer;
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        if (old != null) {
            layerCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No layer exists before the first size change; returning false leaves the gesture
        // unconsumed.
        if (layer == null || currentOperation > 2) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // One snapshot per gesture, taken before any change, so a whole stroke undoes at once.
            saveUndo();
            if (currentOperation == 2) {
                fill((int) x, (int) y);
            } else {
                lastX = x;
                lastY = y;
                // A line from the touch point to itself, drawn with the round cap, leaves a dot on
                // a plain tap.
                drawSegment(x, y);
            }
            CanvasState.dirty = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && currentOperation != 2) {
            drawSegment(x, y);
        }
        invalidate();
        return true;
    }

    private void drawSegment(float x, float y) {
        boolean erase = currentOperation == 1;
        // CLEAR turns erased pixels transparent, so the background shows through.
        paint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        paint.setColor(color);
        // Pen 2 is a translucent marker.
        paint.setAlpha(penMode == 2 ? 128 : 255);
        paint.setStrokeWidth(erase ? eraserSize : brushThickness);
        layerCanvas.drawLine(lastX, lastY, x, y, paint);
        lastX = x;
        lastY = y;
    }

    private void fill(int x, int y) {
        int w = layer.getWidth();
        int h = layer.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        int[] pixels = new int[w * h];
        layer.getPixels(pixels, 0, w, 0, 0, w, h);
        // Only the layer is compared, so lines in the background image do not bound the region.
        int target = pixels[y * w + x];
        // With equal colours every recoloured pixel would still match the target and be queued
        // again without end.
        if (target == color) {
            return;
        }
        // Breadth-first 4-neighbour fill over the flat array, where p = y*w + x; with w = 4, h =
        // 3, p = 5 is (1,1) and queues 4, 6, 1 and 9. A pixel queued twice is skipped by the check
        // on poll once it has been recoloured.
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * w + x);
        while (!queue.isEmpty()) {
            int p = queue.poll();
            if (pixels[p] != target) {
                continue;
            }
            pixels[p] = color;
            int px = p % w;
            if (px > 0) queue.add(p - 1);
            if (px < w - 1) queue.add(p + 1);
            if (p >= w) queue.add(p - w);
            if (p < w * (h - 1)) queue.add(p + w);
        }
        layer.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private void saveUndo() {
        if (layer == null) {
            return;
        }
        undoStack.push(layer.copy(Bitmap.Config.ARGB_8888, true));
        if (undoStack.size() > 10) {
            undoStack.removeLast();
        }
        // A new edit drops any redo history.
        redoStack.clear();
    }

    private void restore(Bitmap state) {
        layer = state;
        layerCanvas = new Canvas(layer);
        invalidate();
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            // The current bitmap itself moves to the other stack and the popped one becomes the
            // layer, so no copies are made.
            redoStack.push(layer);
            restore(undoStack.pop());
        }
    }

    public void redo() {
        if (!redoStack.isEmpty()) {
            undoStack.push(layer);
            restore(redoStack.pop());
        }
    }

    public void clearCanvas() {
        // Only the layer is snapshotted, so undo brings back the strokes but not the removed
        // background.
        saveUndo();
        if (layer != null) {
            layer.eraseColor(Color.TRANSPARENT);
        }
        background = null;
        invalidate();
    }

    /**
     * Puts down what is being placed over the canvas, the shown text box and imported image, into
     * the drawing layer where they show; each can be undone as a stroke can. The imported image
     * leaves its panel, so a later import does not put it down again.
     */
    public void clearSelection() {
        for (ViewGroup placed : new ViewGroup[]{Create.editTextPanel, Create.editImagePanel}) {
            if (layer != null && placed != null && placed.getVisibility() == VISIBLE && placed.getChildCount() > 0) {
                saveUndo();
                layerCanvas.save();
                // Shifting by the panel's left and top minus the canvas's own places the panel's
                // drawing at its spot over the canvas; restore removes the shift before the next
                // panel.
                layerCanvas.translate(placed.getLeft() - getLeft(), placed.getTop() - getTop());
                placed.draw(layerCanvas);
                layerCanvas.restore();
            }
        }
        if (Create.editImagePanel != null) {
            // Only the image panel is emptied; the text panel keeps its children.
            Create.editImagePanel.removeAllViews();
        }
        invalidate();
    }

    public void setCanvasBackground(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    /**
     * Restores the snapshot Create.onDestroy saved, as the drawing layer, at its place.
     */
    public void loadState() {
        File file = new File(getContext().getFilesDir() + "spen_last_img.png");
        Bitmap saved = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        // A missing or undecodable file leaves the layer as it is; a found image is drawn unscaled
        // at the top-left.
        if (saved != null && layer != null) {
            layerCanvas.drawBitmap(saved, 0, 0, null);
            invalidate();
        }
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it does not recognise, and
        // the old colour stays.
        this.color = Color.parseColor(color);
    }

    public void setCurrentOperation(int operation) {
        currentOperation = operation;
    }

    public void setPenMode(int mode) {
        penMode = mode;
    }

    public void setBrushThickness(int thickness) {
        brushThickness = thickness;
    }

    public void setEraserSize(int size) {
        eraserSize = size;
    }
}
