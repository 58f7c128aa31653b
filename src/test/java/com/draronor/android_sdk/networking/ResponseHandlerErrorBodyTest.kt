/*
 * Builds retrofit HttpExceptions from a status code and a JSON body and passes them to
 * ResponseHandler.handleException. Each test checks the Resource that comes back: its status, its
 * message and the parsed IrisError.
 */
package com.draronor.android_sdk.networking

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/** The three error-body forms the service sends, as ResponseHandler reads them. */
class ResponseHandlerErrorBodyTest {

    /**
     * Response.error makes an error response with the given code and body, and HttpException wraps
     * it the way a failed call would.
     */
    private fun handle(code: Int, body: String): Resource<Any> =
        ResponseHandler().handleException(HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType()))))

    @Test
    fun messageErrorAndErrorsBodiesGiveTheirCodes() {
        val message = handle(401, """{"message":"atlas-invalid_session"}""")
        assertEquals(Status.ERROR, message.status)
        // The 401 status gives the message text, while the body's message field gives the error
        // code.
        assertEquals("Unauthorised", message.message)
        assertEquals(IrisErrorMessage.INVALID_SESSION, message.irisError!!.errorMessage)

        // A top-level error field is read the same way as message.
        assertEquals(IrisErrorMessage.MAINTENANCE, handle(503, """{"error":"atlas-maintenance_mode"}""").irisError!!.errorMessage)

        val errors = """{"errors":[{"code":"atlas-invalid_login","login_error":{"invalid_login":{"remaining_attempts":2}}},{"code":"atlas-not_found"}]}"""
        // With an errors array, the first entry decides the code, here invalid_login. Its
        // login_error details are parsed, and text keeps the whole body.
        val first = handle(400, errors).irisError!!
        assertEquals(IrisErrorMessage.INVALID_LOGIN, first.errorMessage)
        assertEquals(2, first.loginError!!.invalidLogin!!.remainingAttemps)
        assertEquals(errors, first.text)
    }

    @Test
    fun emptyErrorsGiveNoErrorAndMalformedBodiesInternal() {
        // An empty errors array gives a generic message and no IrisError. A body that is not JSON
        // maps to INTERNAL.
        val empty = handle(500, """{"errors":[]}""")
        assertEquals("Something went wrong", empty.message)
        assertNull(empty.irisError)
        assertEquals(IrisErrorMessage.INTERNAL, handle(400, "{not json").irisError!!.errorMessage)
    }
}
