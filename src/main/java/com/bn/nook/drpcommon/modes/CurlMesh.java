/*
 * Draws a two-sided page curl with OpenGL ES 2.0, blending vertex positions for a curl position
 * from a list of precomputed frames. It then draws twice, once per face, with a shared static
 * shader program that initShader() sets up before draw(). setBaseTransform() feeds
 * updateMatrices(), which builds the front and back matrices that draw() picks from. Methods
 * touching the shared matrices and buffers are synchronized on the mesh.
 */
package com.bn.nook.drpcommon.modes;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.drp.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class CurlMesh
{
    /**
     * Shader handles are static, so every mesh shares the one program that initShader() builds; -1
     * marks a handle not yet looked up.
     */
    private static int programId = -1;
    private static int projectionUniform = -1;
    private static int positionAttrib = -1;
    private static int texCoordAttrib = -1;
    private static int invertUniform = -1;
    private ArrayList frames;
    private FloatBuffer vertices;
    private FloatBuffer texCoords;
    private int vertexCount;
    private float currentMatrix[];
    private float backMatrix[];
    private float frontMatrix[];
    private float translateX;
    private float modelMatrix[];
    private boolean showFront;
    private float scaleX;
    private float scaleY;
    private float baseMatrix[];
    private int segments;
    private int index;
    private int nextIndex;
    private float blend;

    protected CurlMesh(Resources resources, String textureName, int pageCurveSegments)
    {
        frames = new ArrayList();
        currentMatrix = new float[16];
        backMatrix = new float[16];
        frontMatrix = new float[16];
        translateX = 0.0F;
        modelMatrix = new float[16];
        showFront = true;
        scaleX = 0.0F;
        scaleY = 0.0F;
        baseMatrix = new float[16];
        blend = 0.0F;
        segments = pageCurveSegments;
        Matrix.setIdentityM(baseMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
        if(vertices == null)
        {
            // GLES20.glVertexAttribPointer reads client arrays from direct buffers in native byte
            // order; three 4-byte floats per vertex give 12 bytes.
            ByteBuffer vbb = ByteBuffer.allocateDirect(vertexCount * 12);
            vbb.order(ByteOrder.nativeOrder());
            vertices = vbb.asFloatBuffer();
            vertices.position(0);
        }
        if(texCoords == null)
        {
            // Two 4-byte floats per vertex, in the same native order.
            ByteBuffer tbb = ByteBuffer.allocateDirect(vertexCount * 8);
            tbb.order(ByteOrder.nativeOrder());
            texCoords = tbb.asFloatBuffer();
            texCoords.position(0);
        }
    }

    // Blends the two precomputed curl frames nearest to the given position into the vertex buffer.
    private synchronized void interpolateFrames(float position)
    {
        // Position maps to time = |1 - |position||, capped at 1. Example with 11 segments and
        // position 0.25: time 0.75, scaled 7.5, so index 7, nextIndex 8 and blend 0.5.
        float time = Math.abs(Math.abs(position));
        time = Math.abs(1.0F - time);
        if(time > 1.0F)
            time = 1.0F;
        index = (int)(Math.abs(time) * (float)(segments - 1));
        nextIndex = 1 + index;
        blend = Math.abs(time * (float)(segments - 1) - (float)index);
        // clear() resets the limit to the capacity, so the loop below writes every float of the
        // buffer.
        vertices.clear();
        vertices.rewind();
        // Each float is a linear mix of the same float in the two neighbouring frames, weighted by
        // blend.
        for(int a = 0; a < vertices.limit(); a++)
            vertices.put(a, ((FloatBuffer)frames.get(index)).get(a) + blend * (((FloatBuffer)frames.get(nextIndex)).get(a) - ((FloatBuffer)frames.get(index)).get(a)));

        vertices.rewind();
    }

    protected static void initShader()
    {
        // The fragment shader adds 1 to the y texture coordinate, mirrors x when invert is
        // negative, and forces alpha to 1.
        programId = ShaderUtils.createProgram("uniform mat4 uProjectionM;\nattribute vec3 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uProjectionM * vec4(aPosition, 1.0);\n  vTextureCoord = aTextureCoord;\n}\n", "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;uniform float invert;\nvoid main() {\n  vec2 trueCoord = vTextureCoord;\n  trueCoord.y = 1.0 + trueCoord.y;\n  if(invert < 0.0) {         trueCoord.x  = 1.0 - trueCoord.x;  }\n  gl_FragColor = texture2D(sTexture, trueCoord);\n  gl_FragColor.a = 1.0;\n}\n");
        projectionUniform = GLES20.glGetUniformLocation(programId, "uProjectionM");
        positionAttrib = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordAttrib = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        invertUniform = GLES20.glGetUniformLocation(programId, "invert");
    }

    // Draws the front faces with one texture, then the back faces with the other, mirrored.
    protected synchronized void draw(float position, int frontTexture, int backTexture)
    {
        // A position of exactly zero keeps the face chosen on the previous draw.
        if(position > 0.0F)
            showFront = false;
        if(position < 0.0F)
            showFront = true;
        interpolateFrames(position);
        GLES20.glUseProgram(programId);
        if(!showFront)
        {
            currentMatrix = (float[])backMatrix.clone();
        } else
        {
            // When the front is shown the textures swap, so the first pass binds backTexture and
            // the second binds frontTexture.
            currentMatrix = (float[])frontMatrix.clone();
            int temp = frontTexture;
            frontTexture = backTexture;
            backTexture = temp;
        }
        GLES20.glUniformMatrix4fv(projectionUniform, 1, false, currentMatrix, 0);
        // GL constants used: 2929 depth test, 515 LEQUAL, 33984 texture unit 0, 3553 2D texture,
        // 5126 float, 3042 blend, 770/771 source alpha and one minus source alpha, 2884 face
        // culling, 1029 back, 1028 front, 4 triangles.
        GLES20.glEnable(2929);
        GLES20.glDepthFunc(515);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, frontTexture);
        GLES20.glVertexAttribPointer(positionAttrib, 3, 5126, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnable(3042);
        GLES20.glBlendFunc(770, 771);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, 5126, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glEnable(2884);
        GLES20.glCullFace(1029);
        // The first pass culls back faces; invert is -0, which is not below zero, so the texture
        // is sampled unmirrored.
        GLES20.glUniform1f(invertUniform, -0F);
        // The vertex count is the buffer capacity divided by the three floats per position.
        GLES20.glDrawArrays(4, 0, vertices.capacity() / 3);
        GLES20.glBindTexture(3553, backTexture);
        GLES20.glUniform1f(invertUniform, -1F);
        GLES20.glCullFace(1028);
        GLES20.glDrawArrays(4, 0, vertices.capacity() / 3);
        GLES20.glDisable(3042);
        GLES20.glDisable(2884);
        GLES20.glDisable(2929);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
    }

    /**
     * Back matrix = projection × modelView × base. Front matrix = projection × modelView ×
     * (translate by translateX, scale by -scaleX, -scaleY), which differs from base only by
     * mirroring x.
     */
    protected synchronized void updateMatrices(float modelViewMatrix[], float projectionMatrix[])
    {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.multiplyMM(modelMatrix, 0, modelViewMatrix, 0, baseMatrix, 0);
        Matrix.multiplyMM(backMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, translateX, 0.0F, 0.0F);
        Matrix.scaleM(modelMatrix, 0, -scaleX, -scaleY, 1.0F);
        float frontModelView[] = new float[16];
        Matrix.multiplyMM(frontModelView, 0, modelViewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(frontMatrix, 0, projectionMatrix, 0, frontModelView, 0);
    }

    /**
     * dz becomes the x translation and dx, dy the x and y scale, with y negated. Example: (2, 3,
     * 1) gives base translate(1,0,0)·scale(2,-3,1) and, on the next updateMatrices(), front model
     * translate(1,0,0)·scale(-2,-3,1).
     */
    protected synchronized void setBaseTransform(float dx, float dy, float dz)
    {
        Matrix.setIdentityM(baseMatrix, 0);
        translateX = dz;
        scaleX = dx;
        scaleY = dy;
        Matrix.translateM(baseMatrix, 0, dz, 0.0F, 0.0F);
        Matrix.scaleM(baseMatrix, 0, dx, -dy, 1.0F);
    }

}
