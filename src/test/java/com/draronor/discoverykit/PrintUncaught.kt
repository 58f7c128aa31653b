package com.draronor.discoverykit

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Prints the uncaught exceptions of background threads, from the start of the test run (surefire's `listener`,
 * android-app/pom.xml): Firebase's background work fails on the placeholder options, and Crashlytics' handler,
 * installed by each test's application, ends the JVM when it has no default handler to hand the exception on to.
 */
class PrintUncaught : RunListener() {
    override fun testRunStarted(description: Description?) = install()

    companion object {
        fun install() = Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.err.println("Uncaught in ${thread.name}: ${e.stackTraceToString()}")
        }
    }
}
