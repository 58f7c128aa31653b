/*
 * Draws annotation shapes over a captured bitmap and delivers the composite as frames. It keeps
 * three bitmaps: the base image, a transparent stroke layer that receives the shapes, and a result
 * that compositeBitmap rebuilds from base and strokes. Shapes are grouped into per-key actions:
 * beginAction selects a key, recordAction appends shapes tagged with that key's current action
 * number, endAction closes the action and draws it, and undo drops a key's latest action.
 * setBitmap must come before any drawing, and release recycles the bitmaps.
 */
package com.lantarex.android.scccommon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;

import com.lantarex.android.common.android.screensharing.ScreenTransform;
import com.lantarex.android.common.android.screensharing.capture.FrameCapturer;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.tuple.Bounds;

import java.util.LinkedList;
import java.util.TreeMap;

public class AnnotationProvider implements FrameCapturer {

    public enum ShapeType {
        POINT,
        LINE,
        ELLIPSE,
        RECTANGLE,
        ERASE
    }

    private Bitmap baseBitmap;
    private Bitmap strokeBitmap;
    private Bitmap resultBitmap;
    private Canvas strokeCanvas;
    private Canvas resultCanvas;
    /**
     * Records in drawing order, each holding the key, the action number within that key, the shape
     * and its coordinates.
     */
    private LinkedList<Bounds<ByteArray, Integer, ShapeType, Bundle>> history;
    /**
     * Counts the ended actions for each key; this count is also the number given to that key's
     * next action.
     */
    private TreeMap<ByteArray, Integer> keyCounts;
    private boolean initialized;
    private Paint paint;
    private ShapeType currentShape;
    private ByteArray currentKey;

    public AnnotationProvider() {
        history = new LinkedList<>();
        keyCounts = new TreeMap<>();
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
        // The stroke and result layers match the base bitmap's size and config, and the stroke
        // layer starts fully transparent.
        strokeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        strokeBitmap.eraseColor(Color.TRANSPARENT);
        strokeCanvas = new Canvas(strokeBitmap);
        resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        resultCanvas = new Canvas(resultBitmap);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        resultCanvas.drawBitmap(bitmap, 0, 0, paint);
        initialized = true;
    }

    public void beginAction(ByteArray id) {
        currentKey = id;
        // A key seen before keeps its count, so its new action is numbered after the earlier ones.
        if(keyCounts.get(currentKey) == null) {
            keyCounts.put(currentKey, 0);
        }
    }

    public void endAction() {
        // Must follow beginAction, because TreeMap rejects a null key and a key that was never
        // begun has no count to unbox.
        int count = keyCounts.get(currentKey);
        keyCounts.put(currentKey, ++count);
        currentKey = null;
        redraw(false);
    }

    public void recordAction(ShapeType shape, Bundle coords) {
        currentShape = shape;
        // Needs a current key from beginAction, since the count lookup rejects a null key.
        history.add(new Bounds<>(currentKey, keyCounts.get(currentKey), shape, coords));
    }

    public boolean undo(ByteArray seqNum) {
        if(keyCounts.get(seqNum) == null) {
            return false;
        }
        // find all events of this key's latest action
        // delete them.
        int nextId = keyCounts.get(seqNum) - 1;
        if(nextId < 0) {
            return false;
        }

        for(int i = 0; i < history.size(); i++) {
            if(history.get(i).getFirst().equals(seqNum) && history.get(i).getSecond() == nextId) {
                history.remove(i);
                // Removing shifts later records down, so i steps back to test the same index
                // again.
                i--;
            }
        }
        keyCounts.put(seqNum, nextId);
        // Returns true only when no records remain, and then skips the redraw; otherwise it
        // repaints and returns false even though records were removed.
        if(history.isEmpty()) {
            return true;
        } else {
            redraw(true);
            return false;
        }

    }

    public synchronized Bitmap compositeBitmap() {
        if(initialized) {
            // Draws the base first and the strokes on top; before setBitmap or after release this
            // returns resultBitmap as is, which is null.
            resultCanvas.drawBitmap(baseBitmap, 0, 0, null);
            resultCanvas.drawBitmap(strokeBitmap, 0, 0, null);
        }
        return resultBitmap;
    }

    public synchronized void redraw(boolean undo) {
        // A full repaint clears the stroke layer and replays every record; otherwise only the last
        // record is drawn over what is already there. currentShape is the shape from the most
        // recent recordAction.
        if(currentShape == ShapeType.LINE || undo) {
            strokeBitmap.eraseColor(Color.TRANSPARENT);
            for(Bounds<ByteArray, Integer, ShapeType, Bundle> mAction : history) {
                drawShape(mAction.getThird(), mAction.getFourth());
            }
        } else if(!history.isEmpty()) {
            drawShape(history.getLast().getThird(), history.getLast().getFourth());
        }

    }

    private void drawShape(ShapeType shape, Bundle coords) {
        // A missing weight or color defaults to 3 or black, and a missing coordinate reads as 0.
        paint.setStrokeWidth(coords.getInt("weight", 3));
        paint.setColor(coords.getInt("color", Color.BLACK));
        switch(shape) {
            case LINE:
                strokeCanvas.drawLine(coords.getInt("x1"), coords.getInt("y1"), coords
                        .getInt("x2"), coords.getInt("y2"), paint);
                break;
            case ELLIPSE:
                strokeCanvas.drawOval(new RectF(coords.getInt("x1"), coords.getInt("y1"),
                        coords.getInt("x2"), coords.getInt("y2")), paint);
                break;
            case POINT:
                strokeCanvas.drawPoint(coords.getInt("x"), coords.getInt("y"), paint);
                break;
            case RECTANGLE:
                strokeCanvas.drawRect(coords.getInt("x1"), coords.getInt("y1"),
                        coords.getInt("x2"), coords.getInt("y2"), paint);
                break;
            case ERASE:
                // The paint is shared, so erase switches it to a clearing fill for one rectangle
                // and then restores the stroke mode that the other shapes rely on.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setStyle(Paint.Style.FILL);
                strokeCanvas.drawRect(coords.getInt("x1"), coords.getInt("y1"),
                        coords.getInt("x2"), coords.getInt("y2"), paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                paint.setStyle(Paint.Style.STROKE);
                break;
        }
    }

    @Override
    public void deliverFrame(ScreenTransform outputTransform) {
        if(initialized) {
            Bitmap bitmap = compositeBitmap();
            outputTransform.setFrame(bitmap, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public boolean isPolling() {
        return false;
    }

    public synchronized void release() {
        if(!initialized) {
            // A second release only logs.
            BlogLogger.debug(this, "Annotation provider already freed.");
            return;
        }
        initialized = false;
        history.clear();
        keyCounts.clear();
        strokeCanvas.setBitmap(null);
        resultCanvas.setBitmap(null);
        // The bitmap given to setBitmap is recycled here, so the caller must not use it
        // afterwards; the result bitmap is dropped without being recycled.
        baseBitmap.recycle();
        baseBitmap = null;
        strokeBitmap.recycle();
        strokeBitmap = null;
        resultBitmap = null;
    }

    @Override
    public void releaseCapture() {

    }
}
