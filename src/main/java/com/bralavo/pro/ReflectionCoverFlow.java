/*
 * Turns each gallery child's horizontal distance from the gallery center into a 3D transform: the
 * child is shifted along the camera's z axis and, when a maximum angle is set, turned about the Y
 * axis, both scaled by how far off center it is. applyReflectionTransform computes that ratio,
 * scales the reflection effect strength with it, builds the matrix from the shared camera and
 * pivots it on the child. readStyleAttributes fills the four settings from XML, and the setters
 * let code change them afterwards.
 */
package com.bralavo.pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Transformation;

import com.bralavo.widget.layouts.ReflectionLayout;

public class ReflectionCoverFlow extends ReflectionGallery {

    public static final int ROTATION_AXIS_MODE_CENTER = 0;
    public static final int ROTATION_AXIS_MODE_EDGE = 1;

    private int cameraZ;
    private int maxRotationAngle;
    private float effectDistanceFactor;
    private int rotationAxisMode;

    public ReflectionCoverFlow(Context context) {
        super(context, null);
    }

    public ReflectionCoverFlow(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public ReflectionCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Signed distance from the gallery center in units of galleryCenterX times the distance
     * factor; with center 300 and factor 1, a child at 450 gives 0.5 and one at 0 gives -1.
     */
    protected float getCenterOffsetRatio(final int centerX) {
        int galleryCenterX = this.centerX;
        return (centerX - galleryCenterX) / (galleryCenterX * getEffectDistanceFactor());
    }

    /**
     * Zero counts as positive.
     */
    protected int sign(float number){
        return number < 0f ? -1 : 1;
    }

    @Override
    public void readStyleAttributes(Context context, AttributeSet attrs, int defStyle){

        super.readStyleAttributes(context, attrs, defStyle);

        final CoverFlowStyleable attr = InstanceCache.getInstance(CoverFlowStyleable.class);
        TypedArray array = context.obtainStyledAttributes(attrs, attr.getIndices(), defStyle, 0);

        // The four values, read in this order, become camera depth, maximum angle, distance factor
        // and axis mode.
        setCameraZ(attr.getStyle(array));
        setMaxRotationAngle(attr.getLayer(array));
        setEffectDistanceFactor(attr.getAlpha(array));
        setRotationAxisMode(attr.getDirection(array));

        // Recycled only after every value is read; the TypedArray must not be used after this.
        array.recycle();
    }

    @Override
    public void applyReflectionTransform(final ReflectionLayout layout, final Transformation transformation){

        float offsetRatio = getCenterOffsetRatio(ViewGeometry.getCenterX(layout));
        final Matrix matrix = transformation.getMatrix();

        layout.getHeight();
        float width = layout.getWidth();
        float reflectionHeight = layout.getReflectionTop();

        float halfWidth = width * 0.5f;
        float halfReflectionHeight = reflectionHeight * 0.5f;

        // Clamped so children beyond the effect distance get the same full effect as those at its
        // edge.
        offsetRatio = MathUtils.clampFloat(offsetRatio, -1, 1);
        float absOffsetRatio = Math.abs(offsetRatio);

        int effectType = getEffectType();
        layout.setEffectType(effectType);

        if(effectType != 0) {
            layout.setEffectStrength(getEffectStrength() * absOffsetRatio);
        }

        // The centered child gets no depth shift; one at ratio 0.5 with cameraZ 200 is shifted 100
        // along z.
        float cameraZ = getCameraZ() * absOffsetRatio;

        Camera camera = this.camera;
        // save and restore around the changes leave the shared camera unchanged for the next
        // child.
        camera.save();

        camera.translate(0, 0, cameraZ);

        if(hasRotation()) {
            int maxRotationAngle = getMaxRotationAngle();
            // E.g. ratio -0.5 with a 60 degree maximum gives -30; the int cast truncates toward
            // zero.
            int angle = (int) (sign(offsetRatio) * absOffsetRatio * maxRotationAngle);

            switch (rotationAxisMode) {

                case ROTATION_AXIS_MODE_CENTER:
                    camera.rotateY(angle);
                    break;

                case ROTATION_AXIS_MODE_EDGE:
                    // Shifting by half the width before rotating and back after moves the pivot to
                    // the child's left or right edge, chosen by the sign of the angle.
                    float translate = angle > 0 ? halfWidth :  -halfWidth;
                    camera.translate(translate, 0f, 0f);
                    camera.rotateY(angle);
                    camera.translate(-translate, 0f, 0f);
                    break;
            }
        }

        camera.getMatrix(matrix);
        camera.restore();

        // The pre- and post-translation move the origin to the horizontal center and half the
        // reflection top, so the camera transform pivots there instead of at the top-left corner.
        matrix.preTranslate(-halfWidth, -halfReflectionHeight);
        matrix.postTranslate(halfWidth, halfReflectionHeight);
    }

    /**
     * Negative angles also count as rotation.
     */
    boolean hasRotation() {
        return Math.abs(maxRotationAngle) > 0;
    }

    int getCameraZ() {
        return cameraZ;
    }

    public float getEffectDistanceFactor() {
        return effectDistanceFactor;
    }

    public int getMaxRotationAngle() {
        return maxRotationAngle;
    }

    public int getRotationAxisMode() {
        return rotationAxisMode;
    }

    protected void setCameraZ(int cameraZ) {
        this.cameraZ = cameraZ;
    }

    public void setEffectDistanceFactor(float effectDistanceFactor) {
        this.effectDistanceFactor = effectDistanceFactor;
    }

    public void setMaxRotationAngle(int maxRotationAngle) {
        this.maxRotationAngle = maxRotationAngle;
    }

    public void setRotationAxisMode(int rotationAxisMode) {
        this.rotationAxisMode = rotationAxisMode;
    }
}
