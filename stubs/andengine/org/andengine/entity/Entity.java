// Stand-in for AndEngine (no engine or renderer here): keeps an entity's position, size, scale, rotation, colour, zIndex, tag, parent, children and modifiers.
package org.andengine.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public class Entity implements IEntity {
    // Children and modifiers change from worker and Timer threads while the main looper updates.
    private final List<IEntity> mChildren = new CopyOnWriteArrayList<>();
    private final List<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<>();

    private volatile IEntity mParent;
    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;
    private float mScaleX = 1;
    private float mScaleY = 1;
    private float mRotation;
    private float mRed = 1;
    private float mGreen = 1;
    private float mBlue = 1;
    private float mAlpha = 1;
    private int mZIndex;
    private int mTag;

    public Entity() {
        this(0, 0);
    }

    public Entity(float x, float y) {
        this(x, y, 0, 0);
    }

    public Entity(float x, float y, float width, float height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public float getX() {
        return mX;
    }

    @Override
    public float getY() {
        return mY;
    }

    /** Sets the top-left corner, in the parent's coordinates. */
    @Override
    public void setPosition(float x, float y) {
        mX = x;
        mY = y;
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }

    protected void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void setScale(float scale) {
        mScaleX = scale;
        mScaleY = scale;
    }

    @Override
    public void setScaleX(float scaleX) {
        mScaleX = scaleX;
    }

    @Override
    public void setScaleY(float scaleY) {
        mScaleY = scaleY;
    }

    @Override
    public float getRotation() {
        return mRotation;
    }

    /** Degrees, clockwise on screen, about the entity's centre. */
    @Override
    public void setRotation(float degrees) {
        mRotation = degrees;
    }

    @Override
    public float getAlpha() {
        return mAlpha;
    }

    @Override
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    /**
     * Builds a new Color from the four fields on every call, so changing the returned colour
     * leaves the entity unchanged; AndEngine's entity returns its own Color object instead.
     */
    @Override
    public Color getColor() {
        return new Color(mRed, mGreen, mBlue, mAlpha);
    }

    /** Takes red, green, blue and alpha from the colour. */
    @Override
    public void setColor(Color color) {
        mRed = color.getRed();
        mGreen = color.getGreen();
        mBlue = color.getBlue();
        mAlpha = color.getAlpha();
    }

    @Override
    public int getZIndex() {
        return mZIndex;
    }

    @Override
    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    @Override
    public int getTag() {
        return mTag;
    }

    @Override
    public void setTag(int tag) {
        mTag = tag;
    }

    @Override
    public IEntity getParent() {
        return mParent;
    }

    @Override
    public void setParent(IEntity parent) {
        mParent = parent;
    }

    @Override
    public void attachChild(IEntity child) {
        synchronized (child) {
            if (child.getParent() != null) {
                throw new IllegalStateException("The entity already has a parent: detach it first");
            }
            child.setParent(this);
        }
        mChildren.add(child);
    }

    @Override
    public boolean detachChild(IEntity child) {
        if (child == null || !mChildren.remove(child)) {
            return false;
        }
        child.setParent(null);
        return true;
    }

    @Override
    public void detachChildren() {
        for (IEntity child : mChildren) {
            detachChild(child);
        }
    }

    @Override
    public boolean detachSelf() {
        IEntity parent = mParent;
        return parent != null && parent.detachChild(this);
    }

    @Override
    public int getChildCount() {
        return mChildren.size();
    }

    @Override
    public IEntity getChildByIndex(int index) {
        return mChildren.get(index);
    }

    /** Orders the children by zIndex, lowest first, keeping the order of equal ones. */
    @Override
    public void sortChildren() {
        mChildren.sort((a, b) -> Integer.compare(a.getZIndex(), b.getZIndex()));
    }

    @Override
    public void registerEntityModifier(IEntityModifier modifier) {
        mEntityModifiers.add(modifier);
    }

    @Override
    public void clearEntityModifiers() {
        mEntityModifiers.clear();
    }

    /** The modifiers first (finished ones are dropped), then the children. */
    @Override
    public void onUpdate(float secs) {
        for (IEntityModifier modifier : mEntityModifiers) {
            if (!mEntityModifiers.contains(modifier)) {
                continue; // cleared by an earlier modifier's listener in this update
            }
            modifier.onUpdate(secs, this);
            if (modifier.isFinished()) {
                mEntityModifiers.remove(modifier);
            }
        }
        for (IEntity child : mChildren) {
            child.onUpdate(secs);
        }
    }

    /**
     * Both conversions here return a new array on every call, whereas AndEngine's two-argument
     * forms fill and return one shared array that the next conversion overwrites.
     */
    @Override
    public float[] convertLocalToSceneCoordinates(float x, float y) {
        float[] point = localToParent(x, y);
        IEntity parent = mParent;
        return parent == null ? point : parent.convertLocalToSceneCoordinates(point[0], point[1]);
    }

    @Override
    public float[] convertSceneToLocalCoordinates(float x, float y) {
        IEntity parent = mParent;
        float[] point = parent == null ? new float[] {x, y} : parent.convertSceneToLocalCoordinates(x, y);
        return parentToLocal(point[0], point[1]);
    }

    /** Whether the scene point lies on the entity: its local point is within 0..width, 0..height. */
    @Override
    public boolean contains(float sceneX, float sceneY) {
        float[] local = convertSceneToLocalCoordinates(sceneX, sceneY);
        return local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
    }

    /** Scales about the centre, rotates about the centre, then moves by (x, y). */
    private float[] localToParent(float x, float y) {
        float centerX = mWidth / 2;
        float centerY = mHeight / 2;
        float dx = (x - centerX) * mScaleX;
        float dy = (y - centerY) * mScaleY;
        double radians = Math.toRadians(mRotation);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        return new float[] {
            dx * cos - dy * sin + centerX + mX,
            dx * sin + dy * cos + centerY + mY
        };
    }

    private float[] parentToLocal(float x, float y) {
        float centerX = mWidth / 2;
        float centerY = mHeight / 2;
        float dx = x - mX - centerX;
        float dy = y - mY - centerY;
        double radians = Math.toRadians(mRotation);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float unrotatedX = dx * cos + dy * sin;
        float unrotatedY = -dx * sin + dy * cos;
        return new float[] {unrotatedX / mScaleX + centerX, unrotatedY / mScaleY + centerY};
    }

    /** Nothing to free here: the entity keeps working, and a second call is harmless. */
    @Override
    public void dispose() {
    }
}
