// Stand-in for Mojang's PoseStack: a stack of x/y translations (depth is ignored).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new float[] {0, 0});
    }

    /** pushPose */
    public void m_85836_() {
        stack.push(stack.peek().clone());
    }

    /** translate; z is ignored. */
    public void m_252880_(float x, float y, float z) {
        float[] top = stack.peek();
        top[0] += x;
        top[1] += y;
    }

    /** popPose */
    public void m_85849_() {
        if (stack.size() > 1) stack.pop();
    }

    public float x() {
        return stack.peek()[0];
    }

    public float y() {
        return stack.peek()[1];
    }
}
