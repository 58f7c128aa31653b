/*
 * A CameraX SurfaceProcessor whose EGL and GLES work all runs on a private HandlerThread, set up
 * lazily by initGl on the first input or output surface. onInputSurface hands the camera a Surface
 * backed by an external OES texture. Each frame arriving there triggers onFrameAvailable, which
 * latches it and redraws it through the edge shader into the EGL window surface of every
 * registered output, stamped with the camera timestamp. The outputs map, changed by
 * onOutputSurface, the close callbacks and release, stays on one thread when CameraX is given
 * getGlExecutor. release posts teardown to that thread, and afterwards new surfaces are refused.
 */
package com.draronor.discoverykit.usecases.recording

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import androidx.camera.core.ProcessingException
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.SurfaceProcessor
import androidx.camera.core.SurfaceRequest
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executor

/**
 * The anonymising filter: a SurfaceProcessor that draws every camera frame as its edges only (a
 * Sobel filter on the brightness), on its own OpenGL thread, into each output (preview and video).
 */
class EdgeSurfaceCameraProcessor : SurfaceProcessor, SurfaceTexture.OnFrameAvailableListener {

    /**
     * EGL contexts are current per thread, so every GL call has to run on this one thread.
     */
    private val glThread = HandlerThread("EdgeSurfaceCameraProcessor").apply { start() }
    private val glHandler = Handler(glThread.looper)
    /**
     * Posting to the handler runs work in order on the GL thread; this executor is also passed for
     * surface callbacks.
     */
    private val glExecutor = Executor { glHandler.post(it) }

    private var eglDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext = EGL14.EGL_NO_CONTEXT
    private var eglConfig: EGLConfig? = null
    private var pbufferSurface = EGL14.EGL_NO_SURFACE
    private var program = 0

    private var inputTexture: SurfaceTexture? = null
    private var textureId = 0
    /**
     * Input size in pixels, starting at 1 so that uTexelSize (1 / size) never divides by zero
     * before a request arrives.
     */
    private var inputWidth = 1
    private var inputHeight = 1
    private val outputs = mutableMapOf<SurfaceOutput, EGLSurface>()
    private val textureMatrix = FloatArray(16)
    /**
     * textureMatrix is the SurfaceTexture's transform; outputMatrix is that transform combined
     * with one output's own, rewritten for each output before its draw.
     */
    private val outputMatrix = FloatArray(16)
    /**
     * Set on the GL thread by release and checked by every callback, so nothing new is created
     * after teardown.
     */
    private var released = false

    /**
     * A direct buffer in native order: 16 floats of 4 bytes is 64 bytes, the form client-side
     * vertex arrays need.
     */
    private val quad: ByteBuffer = ByteBuffer.allocateDirect(QUAD.size * 4).order(ByteOrder.nativeOrder()).apply {
        asFloatBuffer().put(QUAD)
    }

    /**
     * The executor of the OpenGL thread; CameraX calls the processor on it.
     */
    fun getGlExecutor(): Executor = glExecutor

    override fun onInputSurface(request: SurfaceRequest) {
        // After release, the request is declined so CameraX does not wait for a surface.
        if (released) {
            request.willNotProvideSurface()
            return
        }
        // The texture must be generated while the EGL context is current, so GL is set up first.
        initGl()
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0])
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)

        val texture = SurfaceTexture(textures[0])
        texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
        // Frame callbacks arrive on glHandler, so onFrameAvailable runs on the GL thread.
        texture.setOnFrameAvailableListener(this, glHandler)
        val surface = Surface(texture)
        inputTexture = texture
        textureId = textures[0]
        inputWidth = request.resolution.width
        inputHeight = request.resolution.height

        // Runs once CameraX no longer uses the surface. inputTexture is cleared only if no newer
        // request has replaced it, so a later input keeps its frames.
        request.provideSurface(surface, glExecutor) {
            texture.setOnFrameAvailableListener(null)
            texture.release()
            surface.release()
            GLES20.glDeleteTextures(1, textures, 0)
            if (inputTexture === texture) inputTexture = null
        }
    }

    override fun onOutputSurface(output: SurfaceOutput) {
        if (released) {
            output.close()
            return
        }
        initGl()
        // The close callback drops the EGL surface before closing the output, so no more frames
        // are drawn into a surface that is going away.
        val surface = output.getSurface(glExecutor) {
            outputs.remove(output)?.let { EGL14.eglDestroySurface(eglDisplay, it) }
            output.close()
        }
        // Uses the recordable config from initGl, so video encoder surfaces accept it.
        outputs[output] = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, intArrayOf(EGL14.EGL_NONE), 0)
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        // Ignores frames from a texture that a newer input request has replaced.
        if (released || surfaceTexture !== inputTexture) return
        // updateTexImage needs a current context; the 1×1 pbuffer provides one even when there are
        // no outputs.
        EGL14.eglMakeCurrent(eglDisplay, pbufferSurface, pbufferSurface, eglContext)
        surfaceTexture.updateTexImage()
        surfaceTexture.getTransformMatrix(textureMatrix)
        for ((output, eglSurface) in outputs) {
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
            output.updateTransformMatrix(outputMatrix, textureMatrix)
            draw(output.size.width, output.size.height)
            // Gives the output the camera frame's time, so an encoder keeps the capture timing.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, surfaceTexture.timestamp)
            EGL14.eglSwapBuffers(eglDisplay, eglSurface)
        }
    }

    /**
     * Frees the OpenGL state and ends the thread; the processor takes no surfaces afterwards.
     */
    fun release() {
        // Posted so teardown runs after callbacks already queued, on the thread that owns the EGL
        // objects.
        glHandler.post {
            released = true
            outputs.forEach { (output, eglSurface) ->
                EGL14.eglDestroySurface(eglDisplay, eglSurface)
                output.close()
            }
            outputs.clear()
            inputTexture?.release()
            inputTexture = null
            // Skipped when initGl never ran, because then no display, context or program exists.
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                GLES20.glDeleteProgram(program)
                // Unbinds the context before destroying it and its pbuffer.
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                EGL14.eglDestroySurface(eglDisplay, pbufferSurface)
                EGL14.eglDestroyContext(eglDisplay, eglContext)
                EGL14.eglTerminate(eglDisplay)
                eglDisplay = EGL14.EGL_NO_DISPLAY
            }
            // quitSafely first runs the messages already due and then ends the thread; anything
            // posted later is not run.
            glThread.quitSafely()
        }
    }

    private fun initGl() {
        // eglDisplay is set only after the context and pbuffer are current, so it serves as the
        // done flag and later calls return at once.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) return
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        // version receives the major number at index 0 and the minor at index 1.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) throw ProcessingException()
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        // Asks for one RGBA 8888, GLES 2 config that works for both window and pbuffer surfaces
        // and is recordable.
        EGL14.eglChooseConfig(display, CONFIG_ATTRIBUTES, 0, configs, 0, 1, numConfigs, 0)
        // With no matching config, configs[0] stays null and CameraX receives a
        // ProcessingException.
        val config = configs[0] ?: throw ProcessingException()
        eglContext = EGL14.eglCreateContext(
            display, config, EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        pbufferSurface = EGL14.eglCreatePbufferSurface(
            display, config, intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0
        )
        EGL14.eglMakeCurrent(display, pbufferSurface, pbufferSurface, eglContext)
        eglDisplay = display
        eglConfig = config
        program = GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
            GLES20.glAttachShader(it, compileShader(GLES20.GL_FRAGMENT_SHADER, EDGE_FRAGMENT_SHADER))
            GLES20.glLinkProgram(it)
        }
    }

    private fun compileShader(type: Int, source: String): Int = GLES20.glCreateShader(type).also {
        GLES20.glShaderSource(it, source)
        GLES20.glCompileShader(it)
    }

    private fun draw(width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        // The sampler reads unit 0, where the texture was just bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, outputMatrix, 0)
        // One texel step per axis is the offset the shader's luma samples use; a 1920×1080 input
        // gives 1/1920 by 1/1080.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uTexelSize"), 1f / inputWidth, 1f / inputHeight)
        // Each vertex is x, y, s, t.
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val texCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
        // The stride of 16 bytes is four floats; positions start at byte 0 and texture coordinates
        // at byte 8.
        quad.position(0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        quad.position(8)
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(texCoord)
        // A strip of the four vertices draws two triangles that fill the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    companion object {
        /**
         * A full-screen quad in clip space with texture coordinates from 0 to 1, t = 0 at the
         * bottom, before uTexMatrix maps them.
         */
        private val QUAD = floatArrayOf(
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f
        )

        private val CONFIG_ATTRIBUTES = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT or EGL14.EGL_PBUFFER_BIT,
            EGLExt.EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
        )

        /**
         * aTexCoord is fed two floats, so GL fills z = 0 and w = 1 and the 4×4 transform's
         * translation applies.
         */
        private const val VERTEX_SHADER = """
            attribute vec4 aPosition;
            attribute vec4 aTexCoord;
            uniform mat4 uTexMatrix;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = aPosition;
                vTexCoord = (uTexMatrix * aTexCoord).xy;
            }
        """

        /**
         * A Sobel filter: gx is the right column minus the left and gy the row above minus the row
         * below, each weighted 1-2-1, on BT.601 luma. The gradient length, clamped to the range 0
         * to 1, is drawn as gray. For example, a black-to-white step across the pixel gives gx = 1
         * + 2 + 1 = 4, clamped to 1, which is white, while a flat area gives 0, which is black.
         */
        private const val EDGE_FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            uniform samplerExternalOES sTexture;
            uniform vec2 uTexelSize;
            varying vec2 vTexCoord;
            float luma(float x, float y) {
                return dot(texture2D(sTexture, vTexCoord + vec2(x, y) * uTexelSize).rgb, vec3(0.299, 0.587, 0.114));
            }
            void main() {
                float gx = luma(1.0, -1.0) + 2.0 * luma(1.0, 0.0) + luma(1.0, 1.0)
                    - luma(-1.0, -1.0) - 2.0 * luma(-1.0, 0.0) - luma(-1.0, 1.0);
                float gy = luma(-1.0, 1.0) + 2.0 * luma(0.0, 1.0) + luma(1.0, 1.0)
                    - luma(-1.0, -1.0) - 2.0 * luma(0.0, -1.0) - luma(1.0, -1.0);
                float edge = clamp(length(vec2(gx, gy)), 0.0, 1.0);
                gl_FragColor = vec4(vec3(edge), 1.0);
            }
        """
    }
}
