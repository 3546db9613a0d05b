/*
 * Registered as a Retrofit CallAdapter.Factory, it turns service methods with plain return types
 * into blocking calls, while Call-returning methods keep Retrofit's built-in adapter.
 */
package network

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Adapts service methods that return their body directly (neither a Call nor an Rx type): the call
 * runs at once on the caller's thread, and an unsuccessful answer throws HttpException.
 */
class ApiCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null declines the type, so Retrofit asks its next factory.
        if (getRawType(returnType) == Call::class.java) return null
        return object : CallAdapter<Any, Any?> {
            /**
             * The declared return type is also the body type, so the converter parses straight
             * into it.
             */
            override fun responseType(): Type = returnType

            override fun adapt(call: Call<Any>): Any? {
                // execute blocks the calling thread until the answer arrives or the call fails.
                val response = call.execute()
                if (!response.isSuccessful) throw HttpException(response)
                // A successful answer without a body, such as a 204, returns null.
                return response.body()
            }
        }
    }
}
