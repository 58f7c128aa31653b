/*
 * Decides which video counts as current, preferring the uploader's active upload over the head of
 * the queue, and publishes it through a subject whose init-time subscriber prints each emitted
 * video's text form.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.model.IrisVideo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class CurrentVideoManager {

    fun doMethod2(){
    }

    val mObservable: Subject<IrisVideo> = PublishSubject.create()

    init {
        mObservable.map { irisVideo ->
            doMethod2()
            irisVideo.toString()

        }.subscribe(System.out::println)
    }

    private val uploader: IrisUploader = IrisUploader.getInstance()
    private val queue: IrisQueue = IrisQueue.getInstance()

    var currenVideoInProgress: IrisVideo? = null
        get() {
            val currentVideoUpload = uploader.currentVideoUpload
            // The getter ignores any assigned value; with no active upload and an empty queue it
            // yields null.
            return currentVideoUpload ?: (queue.allVideos.firstOrNull())
        }

    fun currentVideoChanged() {
        val currentVideo = currenVideoInProgress
        // Nothing is emitted when there is no current video, so subscribers only receive non-null
        // values.
        if(currentVideo != null)
                mObservable.onNext(currentVideo)
    }

    private fun canVideoBeCurrentOne(video: IrisVideo): Boolean = uploader.isUploading().not()
    companion object {
        private val instance = CurrentVideoManager()

        fun getInstance(): CurrentVideoManager {
            return instance
        }
    }
}
