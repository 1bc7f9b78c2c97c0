// Stand-in for AndEngine (no engine or renderer here): marks a resolution policy; nothing is sized by it.
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
