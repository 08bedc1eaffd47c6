/*
 * Stand-in for VTM's org.oscim.renderer.GLMatrix. The served vtm jar has this class too, but its
 * matrix arithmetic is native (vtm-jni's alloc, mul, prj ...), a library that cannot load on the
 * JVM; this class, compiled into the app, comes before the jar on the class path and so replaces
 * it. The same 4x4 column-major matrix arithmetic in plain Java, with the members VTM's classes
 * call, so the map's viewport (positions, projections, screen/geo conversion) works;
 * setAsUniform (the upload to OpenGL) does nothing.
 */
package org.oscim.renderer;

public class GLMatrix {

    private static final String INVALID_INPUT = "Bad Array!";

    private final float[] m = new float[16];

    public GLMatrix() {
        setIdentity();
    }

    public void set(float[] mat) {
        if (mat == null || mat.length != 16)
            throw new IllegalArgumentException(INVALID_INPUT);
        System.arraycopy(mat, 0, m, 0, 16);
    }

    public void get(float[] mat) {
        if (mat == null || mat.length != 16)
            throw new IllegalArgumentException(INVALID_INPUT);
        System.arraycopy(m, 0, mat, 0, 16);
    }

    public void copy(GLMatrix mat) {
        System.arraycopy(mat.m, 0, m, 0, 16);
    }

    private static float[] project(float[] a, float x, float y, float z) {
        float w = 1f / (a[3] * x + a[7] * y + a[11] * z + a[15]);
        return new float[] {
                (a[0] * x + a[4] * y + a[8] * z + a[12]) * w,
                (a[1] * x + a[5] * y + a[9] * z + a[13]) * w,
                (a[2] * x + a[6] * y + a[10] * z + a[14]) * w };
    }

    public void prj(float[] vec3) {
        if (vec3 == null || vec3.length < 3)
            throw new IllegalArgumentException(INVALID_INPUT);
        float[] r = project(m, vec3[0], vec3[1], vec3[2]);
        System.arraycopy(r, 0, vec3, 0, 3);
    }

    public void prj2D(float[] vec2, int offset, int length) {
        prj2D(vec2, offset, vec2, offset, length);
    }

    public void prj2D(float[] src, int srcOffset, float[] dst, int dstOffset, int length) {
        if (srcOffset < 0 || (srcOffset + length) * 2 > src.length
                || dstOffset < 0 || (dstOffset + length) * 2 > dst.length)
            throw new IllegalArgumentException(INVALID_INPUT);
        for (int i = 0; i < length; i++) {
            int s = (srcOffset + i) * 2, d = (dstOffset + i) * 2;
            float[] r = project(m, src[s], src[s + 1], 0);
            dst[d] = r[0];
            dst[d + 1] = r[1];
        }
    }

    private static void mul(float[] out, float[] lhs, float[] rhs) {
        float[] r = new float[16];
        for (int c = 0; c < 4; c++) {
            for (int row = 0; row < 4; row++) {
                float s = 0;
                for (int k = 0; k < 4; k++)
                    s += lhs[k * 4 + row] * rhs[c * 4 + k];
                r[c * 4 + row] = s;
            }
        }
        System.arraycopy(r, 0, out, 0, 16);
    }

    public void multiplyRhs(GLMatrix rhs) {
        mul(m, m, rhs.m);
    }

    public void multiplyLhs(GLMatrix lhs) {
        mul(m, lhs.m, m);
    }

    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        mul(m, lhs.m, rhs.m);
    }

    public void setRotation(float a, float x, float y, float z) {
        setIdentity();
        double rad = Math.toRadians(a);
        float s = (float) Math.sin(rad);
        float c = (float) Math.cos(rad);
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len != 1f && len != 0f) {
            x /= len;
            y /= len;
            z /= len;
        }
        float nc = 1f - c;
        m[0] = x * x * nc + c;
        m[4] = x * y * nc - z * s;
        m[8] = x * z * nc + y * s;
        m[1] = y * x * nc + z * s;
        m[5] = y * y * nc + c;
        m[9] = y * z * nc - x * s;
        m[2] = x * z * nc - y * s;
        m[6] = y * z * nc + x * s;
        m[10] = z * z * nc + c;
    }

    public void setTranslation(float x, float y, float z) {
        setIdentity();
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    public void setScale(float x, float y, float z) {
        setIdentity();
        m[0] = x;
        m[5] = y;
        m[10] = z;
    }

    public void setTransScale(float tx, float ty, float scale) {
        setIdentity();
        m[0] = scale;
        m[5] = scale;
        m[12] = tx;
        m[13] = ty;
    }

    /** Uploads to OpenGL in VTM; there is no GL here. */
    public void setAsUniform(int location) {
    }

    public void setValue(int pos, float value) {
        if (pos < 0 || pos > 15)
            throw new IllegalArgumentException(INVALID_INPUT);
        m[pos] = value;
    }

    public void addDepthOffset(int delta) {
        m[10] *= 1f + 0.01f * delta;
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++)
            m[i] = (i % 5 == 0) ? 1 : 0;
    }

    public static void frustumM(float[] m, int offset, float left, float right, float bottom,
                                float top, float near, float far) {
        float rw = 1f / (right - left);
        float rh = 1f / (top - bottom);
        float rd = 1f / (near - far);
        for (int i = 0; i < 16; i++)
            m[offset + i] = 0;
        m[offset] = 2f * near * rw;
        m[offset + 5] = 2f * near * rh;
        m[offset + 8] = (right + left) * rw;
        m[offset + 9] = (top + bottom) * rh;
        m[offset + 10] = (far + near) * rd;
        m[offset + 11] = -1f;
        m[offset + 14] = 2f * far * near * rd;
    }

    public static void orthoM(float[] m, int offset, float left, float right, float bottom,
                              float top, float near, float far) {
        float rw = 1f / (right - left);
        float rh = 1f / (top - bottom);
        float rd = 1f / (far - near);
        for (int i = 0; i < 16; i++)
            m[offset + i] = 0;
        m[offset] = 2f * rw;
        m[offset + 5] = 2f * rh;
        m[offset + 10] = -2f * rd;
        m[offset + 12] = -(right + left) * rw;
        m[offset + 13] = -(top + bottom) * rh;
        m[offset + 14] = -(far + near) * rd;
        m[offset + 15] = 1f;
    }

    public static boolean invertM(float[] mInv, int mInvOffset, float[] m, int mOffset) {
        double[] a = new double[16];
        for (int i = 0; i < 16; i++)
            a[i] = m[mOffset + i];
        double[] inv = new double[16];
        inv[0] = a[5] * a[10] * a[15] - a[5] * a[11] * a[14] - a[9] * a[6] * a[15] + a[9] * a[7] * a[14] + a[13] * a[6] * a[11] - a[13] * a[7] * a[10];
        inv[4] = -a[4] * a[10] * a[15] + a[4] * a[11] * a[14] + a[8] * a[6] * a[15] - a[8] * a[7] * a[14] - a[12] * a[6] * a[11] + a[12] * a[7] * a[10];
        inv[8] = a[4] * a[9] * a[15] - a[4] * a[11] * a[13] - a[8] * a[5] * a[15] + a[8] * a[7] * a[13] + a[12] * a[5] * a[11] - a[12] * a[7] * a[9];
        inv[12] = -a[4] * a[9] * a[14] + a[4] * a[10] * a[13] + a[8] * a[5] * a[14] - a[8] * a[6] * a[13] - a[12] * a[5] * a[10] + a[12] * a[6] * a[9];
        inv[1] = -a[1] * a[10] * a[15] + a[1] * a[11] * a[14] + a[9] * a[2] * a[15] - a[9] * a[3] * a[14] - a[13] * a[2] * a[11] + a[13] * a[3] * a[10];
        inv[5] = a[0] * a[10] * a[15] - a[0] * a[11] * a[14] - a[8] * a[2] * a[15] + a[8] * a[3] * a[14] + a[12] * a[2] * a[11] - a[12] * a[3] * a[10];
        inv[9] = -a[0] * a[9] * a[15] + a[0] * a[11] * a[13] + a[8] * a[1] * a[15] - a[8] * a[3] * a[13] - a[12] * a[1] * a[11] + a[12] * a[3] * a[9];
        inv[13] = a[0] * a[9] * a[14] - a[0] * a[10] * a[13] - a[8] * a[1] * a[14] + a[8] * a[2] * a[13] + a[12] * a[1] * a[10] - a[12] * a[2] * a[9];
        inv[2] = a[1] * a[6] * a[15] - a[1] * a[7] * a[14] - a[5] * a[2] * a[15] + a[5] * a[3] * a[14] + a[13] * a[2] * a[7] - a[13] * a[3] * a[6];
        inv[6] = -a[0] * a[6] * a[15] + a[0] * a[7] * a[14] + a[4] * a[2] * a[15] - a[4] * a[3] * a[14] - a[12] * a[2] * a[7] + a[12] * a[3] * a[6];
        inv[10] = a[0] * a[5] * a[15] - a[0] * a[7] * a[13] - a[4] * a[1] * a[15] + a[4] * a[3] * a[13] + a[12] * a[1] * a[7] - a[12] * a[3] * a[5];
        inv[14] = -a[0] * a[5] * a[14] + a[0] * a[6] * a[13] + a[4] * a[1] * a[14] - a[4] * a[2] * a[13] - a[12] * a[1] * a[6] + a[12] * a[2] * a[5];
        inv[3] = -a[1] * a[6] * a[11] + a[1] * a[7] * a[10] + a[5] * a[2] * a[11] - a[5] * a[3] * a[10] - a[9] * a[2] * a[7] + a[9] * a[3] * a[6];
        inv[7] = a[0] * a[6] * a[11] - a[0] * a[7] * a[10] - a[4] * a[2] * a[11] + a[4] * a[3] * a[10] + a[8] * a[2] * a[7] - a[8] * a[3] * a[6];
        inv[11] = -a[0] * a[5] * a[11] + a[0] * a[7] * a[9] + a[4] * a[1] * a[11] - a[4] * a[3] * a[9] - a[8] * a[1] * a[7] + a[8] * a[3] * a[5];
        inv[15] = a[0] * a[5] * a[10] - a[0] * a[6] * a[9] - a[4] * a[1] * a[10] + a[4] * a[2] * a[9] + a[8] * a[1] * a[6] - a[8] * a[2] * a[5];
        double det = a[0] * inv[0] + a[1] * inv[4] + a[2] * inv[8] + a[3] * inv[12];
        if (det == 0)
            return false;
        for (int i = 0; i < 16; i++)
            mInv[mInvOffset + i] = (float) (inv[i] / det);
        return true;
    }
}
