// Stand-in for AndEngine (no engine or renderer here): the surface would keep this width-to-height ratio; nothing is kept.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
    public RatioResolutionPolicy(float width, float height) {
    }
}
