// Stand-in for AndEngine (no engine or renderer here): the engine's font manager, which keeps nothing.
package org.andengine.opengl.font;

public class FontManager {
}
