package com.draronor.discoverykit.managers.ble

import android.util.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * A queue that holds the requested messages and processes them one by one
 * until there is nothing left.
 * All messages will be processed on the message thread scope (scope and dispatcher).
 */
class BleMessagesQueue(val scope: CoroutineScope, private val dispatcher: CoroutineDispatcher, val dispatchMessage: suspend (message: BleMessage) -> Unit) {
    private var messages = mutableListOf<QueueMessage>()

    private val TAG = "BleMessagesQueue"

    fun addMessage(bleMessage: BleMessage, delay: Long = 0): Job {
        return runBlocking {
            scope.launch(dispatcher) {
                try {
                    Log.d(TAG, "AddMessage $bleMessage pending messages: ${numOfMessages}")
                    val message = QueueMessage(bleMessage, delay)

                    addMessageQueue(message)
                    // Only start processing when nothing else is being handled
                    if (numOfMessages <= 1) {
                        // The new message is already counted, so a size of 1 means the queue was
                        // idle. Otherwise the running handleMessage chain will reach it.
                        handleMessage(message)
                    }
                }
                catch (e: Exception) {
                    // Any failure clears every pending message, not only this one.
                    Log.d(TAG, "Exception $e")
                    release()
                }
            }
        }
    }

    fun addMessageQueue(message: QueueMessage): Boolean {
        return runBlocking {
            messages.add(message)
        }
    }

    private fun removeMessageQueue(message: QueueMessage): Boolean {
        return runBlocking {
            messages.remove(message)
        }
    }

    private fun firstMessage(): QueueMessage? {
        return runBlocking {
            messages.firstOrNull()
        }
    }

    val numOfMessages: Int
        get() = runBlocking {
            messages.size
        }

    suspend fun handleMessage(message: QueueMessage) {
        // The delay is in milliseconds. It also holds back every message queued behind this one.
        if (message.delay > 0) {
            delay(message.delay)
        }

        dispatchMessage(message.bleMessage)

        // Removed only after dispatch, so the count stays above 1 while dispatching and a new
        // addMessage does not start a second chain.
        removeMessageQueue(message)

        // The oldest pending message runs next, so messages go out in the order they were added.
        val nextMessage = firstMessage()
        if (nextMessage != null) {
            handleMessage(nextMessage)
        }
    }

    fun release() {
        runBlocking {
            Log.d(TAG, "Release ${messages.size}")
            messages.clear()
        }
    }

    data class QueueMessage(val bleMessage: BleMessage, val delay: Long)
}
