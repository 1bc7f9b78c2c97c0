// Stand-in for AndEngine (no engine or renderer here): a node of the entity tree with its position, size, scale, rotation, colour, children and modifiers.
package org.andengine.entity;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

/**
 * Declares only a small part of AndEngine's IEntity interface, so code that uses any other member
 * of that interface will not compile against this stub.
 */
public interface IEntity {
    float getX();

    float getY();

    void setPosition(float x, float y);

    float getWidth();

    float getHeight();

    void setScale(float scale);

    void setScaleX(float scaleX);

    void setScaleY(float scaleY);

    float getRotation();

    void setRotation(float degrees);

    float getAlpha();

    void setAlpha(float alpha);

    Color getColor();

    void setColor(Color color);

    int getZIndex();

    void setZIndex(int zIndex);

    int getTag();

    void setTag(int tag);

    IEntity getParent();

    void setParent(IEntity parent);

    void attachChild(IEntity child);

    boolean detachChild(IEntity child);

    void detachChildren();

    boolean detachSelf();

    int getChildCount();

    IEntity getChildByIndex(int index);

    void sortChildren();

    void registerEntityModifier(IEntityModifier modifier);

    void clearEntityModifiers();

    void onUpdate(float secs);

    float[] convertLocalToSceneCoordinates(float x, float y);

    float[] convertSceneToLocalCoordinates(float x, float y);

    boolean contains(float sceneX, float sceneY);

    void dispose();
}
