/*
 * Turns a vertex and a fragment shader source into one linked GL program. createProgram compiles
 * each stage through loadShader, attaches both to a new program, links it and checks the link
 * status. Every failure path frees what it made and returns 0, so callers must test for 0. All
 * calls need a current GL context on the calling thread.
 */
package app.render.opengl;

import android.opengl.GLES20;

import com.bn.nook.cloud.iface.Log;

/** Builds the GL programs of the book reader's curl renderer from their shader sources. */
public final class GlShaderUtils {

    private GlShaderUtils() {
    }

    /** Compiles both shaders and links them; 0 when either fails to compile or the link fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            // One of the two may be a valid shader, and deleting both frees it; GL silently
            // ignores a delete of 0.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Once attached, deleting the shaders only flags them. GL frees them when the program is
        // deleted, so the linked program keeps working.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("GlShaderUtils", "link failed: " + GLES20.glGetProgramInfoLog(program));
            // Deleting the program also frees the two shaders flagged above.
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("GlShaderUtils", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
