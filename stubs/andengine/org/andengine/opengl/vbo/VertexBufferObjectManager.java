// Stand-in for AndEngine (no engine or renderer here): the engine's vertex buffer manager, which keeps nothing.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
