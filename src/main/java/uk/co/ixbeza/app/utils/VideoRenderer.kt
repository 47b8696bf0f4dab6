/*
 * Plays a video file on a loop into an OpenGL external texture that a GLSurfaceView renderer can
 * draw. The constructor queues texture creation onto the GL thread, then posts MediaPlayer setup
 * back to the view, and each decoded frame makes the view render again. Callers get the texture id
 * and video size through getTextureId, which answers at once or waits for preparation. On the GL
 * thread, updateFrame takes in the newest frame and its transform matrix, which
 * getTextureTransform then copies out.
 */
package uk.co.ixbeza.app.utils

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.opengl.EGL14
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.Log
import android.view.Surface
import java.io.IOException

class VideoRenderer(
    context: Context,
    private val videoPath: String,
    private val glView: GLSurfaceView
) :
    SurfaceTexture.OnFrameAvailableListener {

    /**
     * Stored by getTextureId while the video is unprepared and called from the prepared listener;
     * only the latest pending callback is kept.
     */
    private var onTextureReadyCallback: ((Int) -> Unit)? = null

    private val mediaPlayer = MediaPlayer()
    private lateinit var surfaceTexture: SurfaceTexture
    private var textureId = 0
    private val textureTransform = FloatArray(16)
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Set only after surfaceTexture exists, so updateFrame never touches the lateinit field before
     * it is created.
     */
    private var isGLContextReady = false

    init {
        // GL calls need the view's current context, so setup runs on its GL thread rather than in
        // the constructor.
        glView.queueEvent {
            initializeGLTextureAndMedia(context)
        }
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        // A new decoded frame only becomes visible after a render pass calls updateFrame.
        glView.requestRender()
    }

    private fun initializeGLTextureAndMedia(context: Context) {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]

        // SurfaceTexture output must be sampled through the external OES target, so every
        // parameter below targets that target rather than GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_LINEAR
        )
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR
        )
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE
        )
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE
        )

        surfaceTexture = SurfaceTexture(textureId)
        surfaceTexture.setOnFrameAvailableListener(this)
        isGLContextReady = true

        glView.post {
            // Wrapping the texture in a Surface makes the player decode straight into textureId.
            val videoSurface = Surface(surfaceTexture)
            mediaPlayer.setSurface(videoSurface)
            try {
                mediaPlayer.setDataSource(videoPath)
            } catch (e: IOException) {
                Log.e("VideoRenderer", "Unable to open video source", e)
                // On a bad path the player is never prepared, so a pending getTextureId callback
                // is never called.
                return@post
            }
            mediaPlayer.isLooping = true
            mediaPlayer.setOnPreparedListener { mp ->
                videoWidth = mp.videoWidth
                videoHeight = mp.videoHeight
                mp.start()
                // The size was stored just above, so the pending callback gets real dimensions,
                // not zeros.
                onTextureReadyCallback?.invoke(textureId)
            }
            mediaPlayer.prepareAsync()
        }
    }

    fun getTextureId(callback: (Int, Int, Int) -> Unit) {
        glView.queueEvent {
            // Width and height turn positive only in the prepared listener, so a zero size means
            // preparation has not finished yet.
            if (isGLContextReady && videoWidth > 0 && videoHeight > 0) {
                callback(textureId, videoWidth, videoHeight)
            } else {
                onTextureReadyCallback = { textureId ->
                    callback(textureId, videoWidth, videoHeight)
                }
            }
        }
    }

    fun updateFrame() {
        if (isGLContextReady && textureId != 0 && checkGLContext()) {
            synchronized(this) {
                // updateTexImage needs the context that owns the texture, which is why the checks
                // above run first.
                surfaceTexture.updateTexImage()
                surfaceTexture.getTransformMatrix(textureTransform)
            }
        } else {
            Log.d("VideoRenderer", "GL Context not ready, texture not initialized, or wrong GL context")
        }
    }
    @Synchronized
    fun getTextureTransform(transform: FloatArray) {
        // Copies all 16 floats, so the caller's array must hold at least 16.
        System.arraycopy(textureTransform, 0, transform, 0, 16)
    }

    private fun checkGlError(op: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("VideoRenderer", op + ": glError " + error)
            throw RuntimeException(op + " failed: glError " + error)
        }
    }

    private fun checkGLContext(): Boolean {
        val currentContext = EGL14.eglGetCurrentContext()
        return currentContext != EGL14.EGL_NO_CONTEXT
    }

    fun pause() {
        mediaPlayer.pause()
    }

    fun resume() {
        mediaPlayer.start()
    }

    fun release() {
        mediaPlayer.release()
        surfaceTexture.release()
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
    }
}
